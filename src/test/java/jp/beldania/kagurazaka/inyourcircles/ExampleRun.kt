/*
 * Follows the app's startup chain under Robolectric. Each activity is built and set up, and the
 * activity it started next becomes the next step, until one starts nothing. The visible texts of
 * the last activity are then printed by walking its view tree depth first.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: plays the host's part only (a Google account on the device, the
 * launcher intent from the manifest, starting the activities the app asks for) and prints the
 * texts that the screen shows. Excluded from the test run.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(AccountManager.get(context)).addAccount(Account("you@example.com", "com.google"))
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        // activity!! below needs at least one pass through the loop; if there is no launch intent,
        // activity stays null.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            println("Started ${activity.javaClass.simpleName}")
            intent = shadowOf(activity).nextStartedActivity
        }
        printTexts(activity!!.window.decorView)
    }

    private fun printTexts(view: View) {
        // A view that is not visible cuts off its whole subtree, so text inside hidden containers
        // is never printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("[${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
