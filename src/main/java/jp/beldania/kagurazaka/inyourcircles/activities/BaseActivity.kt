/*
 * Gives every subclass activity a Calligraphy-wrapped base context and injects its dependencies
 * from the App component during onCreate.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.content.Context
import android.os.Bundle

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.rx.RxActivity

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity : RxActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injected fields are set only here, so subclasses may use them only after calling
        // super.onCreate.
        App.getComponent(applicationContext).inject(this)
    }
}
