/*
 * Click handler that opens a FixedPhraseDialogFragment through the fragment manager given at
 * construction; the clicked view is not used, and a new dialog object is built on every click.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.support.v4.app.FragmentManager
import android.view.View

import jp.beldania.kagurazaka.inyourcircles.fragments.FixedPhraseDialogFragment

/**
 * Each click opens a new fixed-phrase dialog through the given fragment manager.
 */
class FixedPhraseClickListener(private val fm: FragmentManager) : View.OnClickListener {
    override fun onClick(view: View) {
        FixedPhraseDialogFragment().show(fm)
    }
}
