/*
 * Posts and cancels the fetch notifications through the system NotificationManager, giving each
 * Mode its own notification id. The FETCHING notification is ongoing and stays until clear is
 * called for it, while the success and failure notifications are cancelled automatically when
 * tapped.
 */
package jp.beldania.kagurazaka.inyourcircles.utils

import android.app.NotificationManager
import android.content.Context
import android.support.v4.app.NotificationCompat

import jp.beldania.kagurazaka.inyourcircles.R

/**
 * The notifications of a fetch: one while fetching, then one for its success or failure.
 */
object NotificationUtils {

    enum class Mode(val titleResId: Int, val textResId: Int) {
        FETCHING(R.string.notification_fetching_title, R.string.notification_fetching_text),
        FETCH_SUCCESS(R.string.notification_success_title, R.string.notification_success_text),
        FETCH_FAILED(R.string.notification_failed_title, R.string.notification_failed_text)
    }

    fun send(context: Context, mode: Mode) {
        val notification = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(mode.titleResId))
                .setContentText(context.getString(mode.textResId))
                .setOngoing(mode == Mode.FETCHING)
                .setAutoCancel(mode != Mode.FETCHING)
                .build()
        // The ids are 1, 2 and 3 for FETCHING, FETCH_SUCCESS and FETCH_FAILED, taken from the enum
        // order. Reordering the enum therefore changes every id, and clear must be given the same
        // mode to cancel the same notification.
        manager(context).notify(mode.ordinal + 1, notification)
    }

    fun clear(context: Context, mode: Mode) {
        manager(context).cancel(mode.ordinal + 1)
    }

    private fun manager(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
