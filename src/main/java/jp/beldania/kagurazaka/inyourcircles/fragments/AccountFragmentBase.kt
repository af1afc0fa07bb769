/*
 * Lists the device's Google accounts as radio buttons, stores the checked account's name and
 * relays the host activity's dialog button events to subclasses. The positive button is disabled
 * on view creation and enabled once any account is checked. Clicks arrive over the event bus and
 * are forwarded to the two abstract handlers.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.accounts.AccountManager
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.activities.AnnounceActivity
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus

abstract class AccountFragmentBase : AnnounceFragment() {

    var selectedAccount = ""
    var radioGroup: RadioGroup? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accounts = AccountManager.get(activity).getAccountsByType("com.google")
        radioGroup = view?.findViewById(R.id.announce_account_list) as RadioGroup
        // Clears buttons left from an earlier view creation so accounts are not listed twice.
        radioGroup?.removeAllViews()
        for (user in accounts) {
            val radioButton = RadioButton(activity)
            radioButton.text = user.name
            radioGroup?.addView(radioButton)
        }
        // The checked id resolves to its button, whose text (the account name) becomes
        // selectedAccount.
        radioGroup?.setOnCheckedChangeListener { group: RadioGroup, id: Int ->
            selectedAccount = (group.findViewById(id) as RadioButton).text.toString()
            RxBus.send(AnnounceActivity.SetPositiveButtonEnabledEvent(true))
        }
        // Stays disabled until a check, since selectedAccount starts empty.
        RxBus.send(AnnounceActivity.SetPositiveButtonEnabledEvent(false))

        subscribe(RxBus.asObservable()) {
            if (it is AnnounceActivity.OnPositiveButtonClickedEvent) {
                onPositiveButtonClicked()
            } else if (it is AnnounceActivity.OnNegativeButtonClickedEvent) {
                onNegativeButtonClicked()
            }
        }
    }

    override fun onDestroy() {
        // Dropping the buttons and listener releases the lambda that captures this fragment.
        radioGroup?.removeAllViews()
        radioGroup?.setOnCheckedChangeListener(null)
        super.onDestroy()
    }

    abstract fun onPositiveButtonClicked()
    abstract fun onNegativeButtonClicked()
}
