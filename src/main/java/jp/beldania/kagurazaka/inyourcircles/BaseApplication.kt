/*
 * The component is built on the first component() call with an AndroidModule holding this
 * application; Kotlin's default lazy is synchronized, so concurrent first calls still build one.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.app.Application

/**
 * Builds the Dagger component once and hands the same one out to every caller.
 */
public open class BaseApplication : Application() {

    private val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder().androidModule(AndroidModule(this)).build()
    }

    public fun component(): ApplicationComponent = component
}
