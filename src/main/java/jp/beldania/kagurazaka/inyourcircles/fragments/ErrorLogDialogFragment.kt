/*
 * Shows an error log in an editable text field, layered over the activity's content view.
 * newInstance puts the log in the arguments bundle, onViewCreated copies it into the field, and
 * show adds the fragment in a back-stack transaction, so popping the stack, as the OK button does,
 * removes it. The manager field is held only from show until onDestroy.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import butterknife.bindView
import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment

class ErrorLogDialogFragment : RxFragment() {

    val text: EditText by bindView(R.id.log_edit_text)
    val okButton: Button by bindView(R.id.ok_button)

    var manager: FragmentManager? = null

    companion object {
        private const val ARG_LOG = "arg_log"
        /**
         * Built from the companion object's string form, so every instance gets the same tag
         * within one run.
         */
        private val TAG: String = this.toString() + ".TAG"

        /**
         * The log travels in the arguments bundle, which the framework restores when it recreates
         * the fragment.
         */
        fun newInstance(log: String): ErrorLogDialogFragment {
            val fragment = ErrorLogDialogFragment()
            val args = Bundle()
            args.putString(ARG_LOG, log)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_error_log, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expects creation through newInstance, the only place shown that sets the arguments.
        text.setText(arguments.getString(ARG_LOG))
        okButton.setOnClickListener {
            // The fragment's own manager, which a recreated fragment has too.
            fragmentManager?.popBackStack()
        }
    }

    override fun onDestroyView() {
        // The listener lambda reads the manager through this fragment, so the button would
        // otherwise keep it reachable.
        okButton.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        manager = null
        super.onDestroy()
        // Let the leak watcher verify this fragment gets collected.
        App.getRefWatcher(activity).watch(this)
    }

    fun show(manager: FragmentManager) {
        this.manager = manager
        // The transaction goes on the back stack, so one popBackStack reverses exactly this add.
        manager.beginTransaction()
                .add(android.R.id.content, this, TAG)
                .addToBackStack(null)
                .commit()
    }
}
