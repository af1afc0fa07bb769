/*
 * Sets up crash reporting, default fonts, leak watching and Goreinu.install when the process
 * starts. The static helpers reach the application object through any Context's
 * applicationContext.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.evbezo.goreinu.Goreinu
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher

import io.fabric.sdk.android.Fabric

import kotlin.properties.Delegates

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

public class App : BaseApplication() {

    companion object {
        @JvmStatic
        public fun getComponent(context: Context): ApplicationComponent
                = (context.applicationContext as BaseApplication).component()

        /**
         * Casts to App, so it throws ClassCastException if the application is another
         * BaseApplication subclass.
         */
        @JvmStatic
        public fun getRefWatcher(context: Context): RefWatcher
                = (context.applicationContext as App).refWatcher

        @JvmStatic
        public fun isDebug(): Boolean = BuildConfig.DEBUG
    }

    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it.
     */
    public var refWatcher: RefWatcher by Delegates.notNull()

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        setupCalligraphy()
        refWatcher = LeakCanary.install(this)
        Goreinu.install(this)
    }

    public fun setupCalligraphy() {
        // Views read their font path from the fontPath attribute unless they set one themselves.
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build())
    }
}
