/*
 * The title and message travel in the fragment arguments set by newInstance, so they are read
 * again whenever the dialog is rebuilt. The OK action is a plain field set through
 * setOnOkButtonClickListener and is not in the arguments, so a re-created fragment has no OK
 * action until the listener is set again. Cancel passes a null listener and only closes the
 * dialog.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog

import jp.beldania.kagurazaka.inyourcircles.R

/**
 * A confirmation dialog: title, message, OK (runs the listener) and Cancel.
 */
class AlertDialogFragment : DialogFragment() {

    /**
     * While this is null, OK only closes the dialog.
     */
    private var okListener: (() -> Unit)? = null

    fun setOnOkButtonClickListener(listener: () -> Unit) {
        okListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // arguments must come from newInstance; a fragment built with the bare constructor has
        // none and fails here.
        return AlertDialog.Builder(activity)
                .setTitle(arguments.getString(ARG_TITLE))
                .setMessage(arguments.getString(ARG_CONTENT))
                .setPositiveButton(R.string.ok) { _, _ -> okListener?.invoke() }
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    fun show(manager: FragmentManager) {
        // Always the same tag, so findFragmentByTag with TAG finds the dialog that is showing.
        show(manager, TAG)
    }

    companion object {
        private val TAG = toString() + ".TAG"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_CONTENT = "arg_content"

        /**
         * Both strings go into the arguments so the dialog can be rebuilt after re-creation.
         */
        fun newInstance(title: String, content: String): AlertDialogFragment {
            val fragment = AlertDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_CONTENT, content)
            fragment.arguments = args
            return fragment
        }
    }
}
