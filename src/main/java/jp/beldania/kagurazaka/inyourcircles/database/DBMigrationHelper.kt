/*
 * Copies data from the version-1 database into the current database inside an Observable that only
 * signals completion or an error. migrate first checks that only the old database exists and then
 * injects both DAOs. It registers the device's users, looks up the user by email, and copies that
 * user's migiue list into the new database. Finally it renames the old file to a backup, and any
 * exception goes to onError instead of being thrown.
 */
package jp.beldania.kagurazaka.inyourcircles.database

import android.content.Context
import javax.inject.Inject
import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.utils.Utils
import jp.beldania.kagurazaka.inyourcircles.utils.execute
import jp.beldania.kagurazaka.inyourcircles.utils.getNow
import kotlin.properties.Delegates
import rx.Observable

/**
 * アプリケーションのデータベースをバージョン1の形式から現行の形式へマイグレーションするためのクラス。
 */
class DBMigrationHelper {

    @set:Inject
    var oldDB by Delegates.notNull<IV1DatabaseUtils>()

    @set:Inject
    var newDB by Delegates.notNull<MigiueDao>()

    companion object {

        fun canBeMigrated(context: Context) = V1DatabaseUtils.exists() && !DatabaseUtils.exists(context)

    }

    fun migrate(context: Context, email: String): Observable<Unit> =
            Observable.create {
                try {
                    if (!canBeMigrated(context)) {
                        throw IllegalStateException()
                    }

                    // Both DAO properties are filled here, so reading them before this line throws
                    // from Delegates.notNull.
                    App.getComponent(context).inject(this)

                    newDB.registerUsers(Utils.getUsersFromDevice(context)).execute()
                    val user = newDB.findUserByEmail(email).getNow() ?: throw IllegalStateException()
                    val migiue = oldDB.getAllMigiueList(user)
                    newDB.registerMigiue(migiue).execute()

                    // The rename runs only after both registrations, so a failure earlier leaves
                    // the old file where it was.
                    V1DatabaseUtils.renameToBackup()

                    it.onCompleted()
                } catch (e: Exception) {
                    it.onError(e)
                }
            }
}
