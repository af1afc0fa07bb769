/*
 * Base for fragments whose layout contains R.id.toolbar. Once the view exists, it gives the
 * toolbar a menu icon, and tapping that icon posts an OpenDrawerEvent on RxBus. Subclasses also
 * get helpers for long toasts and snackbars built from string resource ids. A layout without that
 * toolbar id fails when onViewCreated resolves the bound view.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Toast
import butterknife.bindView
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.rx.RxFragment

abstract class ToolbarFragment : RxFragment() {
    val _toolbar by bindView<Toolbar>(R.id.toolbar)

    /**
     * Read-only access to the bound toolbar for subclasses, usable only while the view exists.
     */
    protected val toolbar: Toolbar
        get() = _toolbar

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp)
        _toolbar.setNavigationOnClickListener { RxBus.send(MainActivity.OpenDrawerEvent()) }
    }

    protected fun showToast(id: Int) {
        // The id is passed as a resource id, so it must be a string resource.
        Toast.makeText(activity.applicationContext, id, Toast.LENGTH_LONG).show()
    }

    protected fun showSnackbar(layout: View, id: Int) {
        Snackbar.make(layout, id, Snackbar.LENGTH_LONG).show()
    }
}
