/*
 * Click handler that works on any view: the view argument is ignored, and a new event object is
 * built for each click.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.view.View

import jp.beldania.kagurazaka.inyourcircles.rx.RxBus

import kotlin.Unit

/**
 * Click only posts StartBackupEvent to RxBus; the work happens in its subscribers.
 */
private object StartBackupClickAction : (View) -> Unit {
    override fun invoke(view: View) {
        RxBus.send(SettingsActivity.StartBackupEvent())
    }
}
