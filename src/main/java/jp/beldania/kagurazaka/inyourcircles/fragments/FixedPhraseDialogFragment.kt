/*
 * Shows an editor for one stored phrase over the whole activity content. When the view is created,
 * the field is filled from SettingsUtils; OK writes the field back, while Cancel drops any edits.
 * Both buttons hide the soft keyboard and then pop the back stack, so the fragment must be added
 * through show().
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import butterknife.bindView

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils

class FixedPhraseDialogFragment : RxFragment() {

    companion object {
        private val TAG = toString() + ".TAG"
    }

    val inputArea: EditText by bindView(R.id.fixed_phrase_edit)

    val okButton: Button by bindView(R.id.ok_button)

    val cancelButton: Button by bindView(R.id.cancel_button)

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fixed_phrase, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The application context is taken once and shared by both click listeners, so they don't
        // hold the Activity.
        val context = activity!!.applicationContext
        inputArea.setText(SettingsUtils.getFixedPhrase(context))
        okButton.setOnClickListener {
            save()
            // Saving comes before popping, while inputArea is still attached and readable.
            hideKeyboard(context, okButton)
            fragmentManager!!.popBackStack()
        }
        cancelButton.setOnClickListener {
            hideKeyboard(context, cancelButton)
            fragmentManager!!.popBackStack()
        }
    }

    override fun onDestroyView() {
        // The listener lambdas capture this fragment, so clearing them keeps the buttons from
        // holding it after the view is gone.
        okButton.setOnClickListener(null)
        cancelButton.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Hands the destroyed fragment to App's watcher, which can flag it if it is still
        // referenced later.
        App.getRefWatcher(activity).watch(this)
    }

    fun show(manager: FragmentManager) {
        // The back-stack entry is what popBackStack() in the click handlers removes.
        manager.beginTransaction()
                .add(android.R.id.content, this, TAG)
                .addToBackStack(null)
                .commit()
    }

    fun save() {
        SettingsUtils.setFixedPhrase(activity!!.applicationContext, inputArea.text.toString())
    }

    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
