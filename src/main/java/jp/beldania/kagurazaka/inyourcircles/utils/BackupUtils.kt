/*
 * Wraps a blocking copy of the app database to or from one fixed Dropbox path in RxJava
 * Observables. Nothing runs until subscription, and each subscriber triggers its own transfer on
 * the subscribing thread unless a scheduler is applied. Both streams emit the manager's Boolean
 * result once and complete, or pass any exception to onError.
 */
package jp.beldania.kagurazaka.inyourcircles.utils

import android.content.Context

import jp.beldania.kagurazaka.inyourcircles.Constants
import jp.beldania.kagurazaka.inyourcircles.database.DatabaseUtils
import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager

import rx.Observable
import rx.Subscriber

object BackupUtils {
    fun backupToDropbox(context: Context, manager: DropboxManager): Observable<Boolean> {
        return Observable.create<Boolean> { subscriber: Subscriber<in Boolean> ->
            try {
                val db = DatabaseUtils.getDatabasePath(context)
                // Backup and restore share this path, so a restore reads what the last backup
                // wrote.
                val result = manager.forceUpload(db, Constants.DROPBOX_BACKUP_FILE_PATH)
                subscriber.onNext(result)
                subscriber.onCompleted()
            } catch(e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    fun restoreFromDropbox(context: Context, manager: DropboxManager): Observable<Boolean> {
        return Observable.create<Boolean> { subscriber: Subscriber<in Boolean> ->
            try {
                val db = DatabaseUtils.getDatabasePath(context)
                val result = manager.forceDownload(db, Constants.DROPBOX_BACKUP_FILE_PATH)
                subscriber.onNext(result)
                subscriber.onCompleted()
            } catch(e: Exception) {
                subscriber.onError(e)
            }
        }
    }
}
