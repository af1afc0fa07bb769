/*
 * A caution page in the announce flow: shouldDisplay stays true until SettingsUtils records
 * acceptance. Once its view exists it listens on RxBus for the announce screen's positive-button
 * event, saves acceptance and calls doNext, so the page is not shown again.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.activities.AnnounceActivity
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils

/**
 * The caution page, shown until it is accepted with the positive button.
 */
class CautionFragment : AnnounceFragment() {

    override fun shouldDisplay(context: Context): Boolean {
        return !SettingsUtils.isCautionAccepted(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_caution, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every bus event reaches this handler; only the positive-button event acts, and any other
        // event leaves the page as it is.
        subscribe(RxBus.asObservable()) {
            if (it is AnnounceActivity.OnPositiveButtonClickedEvent) {
                // Acceptance is saved before doNext, so a shouldDisplay check made after moving on
                // already sees it.
                SettingsUtils.acceptCaution(activity!!.applicationContext)
                doNext()
            }
        }
    }
}
