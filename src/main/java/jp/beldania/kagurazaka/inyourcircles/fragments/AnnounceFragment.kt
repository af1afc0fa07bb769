/*
 * Base for announcement fragments: subclasses decide via shouldDisplay whether to show, may
 * override the button label resources and negative-button visibility (hidden by default), and call
 * doNext to continue.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.content.Context
import android.content.Intent
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment

abstract class AnnounceFragment : RxFragment(){

    abstract fun shouldDisplay(context: Context) : Boolean

    open fun getPositiveButtonTextStringId() : Int {
        return R.string.ok
    }

    open fun getNegativeButtonTextStringId() : Int {
        return R.string.cancel
    }

    open fun isNegativeButtonVisible() : Boolean {
        return false
    }

    /**
     * Launches MainActivity, then finishes the host activity so going back does not return to the
     * announcement.
     */
    protected fun doNext() {
        val activity = activity
        val intent = Intent(activity.applicationContext, MainActivity::class.java)
        startActivity(intent)
        activity.finish()
    }

}
