/*
 * Shows a thanks screen by adding itself over the activity's content view as a back-stack entry,
 * and removes it again when OK is tapped. show() stores the FragmentManager that the OK click
 * later pops. onDestroy clears that reference and passes the fragment to the app's leak watcher.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import butterknife.bindView
import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment

class ThanksDialogFragment : RxFragment() {
    companion object {
        /**
         * Tag under which show() adds the fragment, built from the companion object's toString().
         */
        private val TAG = toString() + ".TAG"
    }

    val okButton by bindView<Button>(R.id.ok_button)

    /**
     * Set only by show(). While it is null, tapping OK does nothing.
     */
    var manager: FragmentManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_thanks, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Popping the back stack undoes the add transaction that show() committed, which removes
        // this fragment.
        okButton.setOnClickListener { manager?.popBackStack() }
    }

    override fun onDestroyView() {
        // Removes the click lambda, which captures this fragment, before the view is torn down.
        okButton.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Drops the manager reference before the leak watcher starts checking this fragment.
        manager = null

        super.onDestroy()
        App.getRefWatcher(activity).watch(this)
    }

    fun show(manager: FragmentManager) {
        this.manager = manager
        // Because of addToBackStack(null), both the OK button and the system back key can remove
        // the fragment.
        manager.beginTransaction()
                .add(android.R.id.content, this, TAG)
                .addToBackStack(null)
                .commit()
    }
}
