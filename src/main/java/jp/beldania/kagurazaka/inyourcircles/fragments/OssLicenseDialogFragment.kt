/*
 * Shows a bundled HTML license page in a fragment placed over the activity's content. A caller
 * passes a FragmentManager to show, which stores it and commits an add onto the back stack. The OK
 * button later pops that back stack through the stored manager, which onDestroy clears.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button

import butterknife.bindView

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment

class OssLicenseDialogFragment : RxFragment() {

    companion object {
        private val TAG = toString() + ".TAG"
    }

    var manager: FragmentManager? = null

    val licenseView: WebView by bindView(R.id.license_html)

    val okButton: Button by bindView(R.id.ok_button)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_oss_license, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page is loaded from the app's assets folder, so no network is needed.
        licenseView.loadUrl("file:///android_asset/licenses.html")
        okButton.setOnClickListener {
            // This does nothing if show was never called, because manager then stays null.
            manager?.run {
                popBackStack()
            }
        }
    }

    override fun onDestroyView() {
        // The listener is removed because its lambda captures this fragment.
        okButton.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        manager = null
        super.onDestroy()
        App.getRefWatcher(activity).watch(this)
    }

    fun show(manager: FragmentManager) {
        this.manager = manager
        // The fragment is added to the activity's root content container. addToBackStack lets the
        // back key or popBackStack remove it.
        manager.beginTransaction()
                .add(android.R.id.content, this, TAG)
                .addToBackStack(null)
                .commit()
    }
}
