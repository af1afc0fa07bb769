/*
 * Offers a one-time database migration step in an account-based announcement flow, shown only when
 * it has not been declined and the helper reports that migration is possible. Confirming disables
 * both buttons, shows a progress dialog and runs the helper's migration for the selected account
 * on a new thread. Success dismisses the dialog and advances, while failure logs the error and
 * shows a snackbar. Declining saves that choice and advances. Dependencies are injected in
 * onAttach and must not be read before it runs.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import javax.inject.Inject

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.activities.AnnounceActivity
import jp.beldania.kagurazaka.inyourcircles.database.DBMigrationHelper
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.rx.ShowSnackbarEvent
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils

import kotlin.properties.Delegates

import rx.schedulers.Schedulers

class DBMigrationFragment : AccountFragmentBase() {
    @set:Inject
    var errorLogUtils: ErrorLogUtils by Delegates.notNull()
    @set:Inject
    var helper: DBMigrationHelper by Delegates.notNull()

    override fun shouldDisplay(context: Context): Boolean {
        // Once the user declines, this returns false for as long as that setting holds, so the
        // step is skipped.
        return (!SettingsUtils.isDBMigrationDeclined(context) && DBMigrationHelper.canBeMigrated(context))
    }

    override fun getNegativeButtonTextStringId(): Int {
        return R.string.no_thanks
    }

    override fun isNegativeButtonVisible(): Boolean {
        return true
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Fills both notNull delegates; reading errorLogUtils or helper before this point throws.
        App.getComponent(activity!!).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_db_migration, container, false)

    override fun onDestroy() {
        super.onDestroy()
        App.getRefWatcher(activity!!).watch(this)
    }

    override fun onPositiveButtonClicked() {
        // Both buttons are disabled so the user cannot start a second migration or skip while one
        // is running.
        RxBus.send(AnnounceActivity.SetPositiveButtonEnabledEvent(false))
        RxBus.send(AnnounceActivity.SetNegativeButtonEnabledEvent(false))
        val applicationContext = activity!!.applicationContext
        val migratingMessage = resources.getString(R.string.migrating)
        val dialogFragment = BubbleProgressDialogFragment.newInstance(migratingMessage)
        dialogFragment.show(activity!!.supportFragmentManager, BubbleProgressDialogFragment.TAG)
        // subscribeOn keeps the migration work off the main thread. Emitted items are ignored, and
        // only the error or completion matters.
        val source = helper.migrate(applicationContext, selectedAccount)
                .subscribeOn(Schedulers.newThread())
        subscribe(source, {
            // nothing to do per emitted item
        }, { error ->
            errorLogUtils.writeErrorLog(error)
            dialogFragment.dismiss()
            // Only the negative button is re-enabled, so after a failure the user can decline but
            // not retry.
            RxBus.send(AnnounceActivity.SetNegativeButtonEnabledEvent(true))
            RxBus.send(ShowSnackbarEvent(R.string.migration_failed))
        }, {
            dialogFragment.dismiss()
            doNext()
        })
    }

    override fun onNegativeButtonClicked() {
        val applicationContext = activity!!.applicationContext
        // Saving the decline makes shouldDisplay return false on later checks.
        SettingsUtils.declineDBMigration(applicationContext)
        doNext()
    }
}
