/*
 * The email is read on each invoke, not at construction, so the reset applies to whichever account
 * is current when it runs; the context is held for the object's whole life.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.content.Context

import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils

/**
 * Runs after a restore and writes -1 for the account returned by getLastSignedInEmail.
 */
class ResetLastFetchTimeAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        // 最終取得時刻をリセットする
        SettingsUtils.setLastFetchTime(context,
                SettingsUtils.getLastSignedInEmail(context), -1)
    }
}
