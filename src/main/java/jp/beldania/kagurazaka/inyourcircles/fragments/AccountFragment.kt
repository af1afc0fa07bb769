/*
 * An onboarding page that is shown only when settings report no available account. Confirming it
 * disables the positive button over RxBus, shows a progress dialog and registers the device's
 * users through userDao on a new thread. On completion it stores selectedAccount as the last
 * signed-in email, dismisses the dialog and calls doNext. On failure it logs the error, re-enables
 * the button, dismisses the dialog and posts a snackbar event.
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
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.rx.ShowSnackbarEvent
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.Utils

import kotlin.properties.Delegates

import rx.schedulers.Schedulers

class AccountFragment : AccountFragmentBase() {
    /**
     * Delegates.notNull throws if either field is read before injection in onAttach sets it.
     */
    @set:Inject var errorLogUtils: ErrorLogUtils by Delegates.notNull<ErrorLogUtils>()
    @set:Inject var userDao: MigiueDao by Delegates.notNull<MigiueDao>()

    override fun shouldDisplay(context: Context): Boolean {
        return !SettingsUtils.hasAvailableAccount(context)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        App.getComponent(activity!!).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getRefWatcher(activity!!).watch(this)
    }

    override fun onPositiveButtonClicked() {
        // The button is disabled before the work starts so further taps cannot start a second
        // registration. Only the error path turns it back on.
        RxBus.send(AnnounceActivity.SetPositiveButtonEnabledEvent(false))
        val context = activity!!.applicationContext

        val message = resources.getString(R.string.preparing)
        val dialog = BubbleProgressDialogFragment.newInstance(message)
        dialog.show(activity!!.supportFragmentManager, BubbleProgressDialogFragment.TAG)

        val users = Utils.getUsersFromDevice(context)
        val observable = userDao.registerUsers(users)
                .subscribeOn(Schedulers.newThread())

        // Emitted values are ignored, so only completion or error changes the UI. On success the
        // button stays disabled while doNext runs.
        subscribe(observable,
                onNext = {  },
                onError = {
                    errorLogUtils.writeErrorLog(it)
                    RxBus.send(AnnounceActivity.SetPositiveButtonEnabledEvent(true))
                    dialog.dismiss()
                    RxBus.send(ShowSnackbarEvent(R.string.failed_register_users))
                },
                onComplete = {
                    SettingsUtils.setLastSignedInEmail(context, selectedAccount)
                    dialog.dismiss()
                    doNext()
                }
        )
    }

    /**
     * The negative button does nothing on this page.
     */
    override fun onNegativeButtonClicked() { }
}
