// Stand-in for Kotterknife-style view binding (butterknife.bindView / bindViews), which no registry
// serves: each property finds its view by id in the current view tree whenever it is read.
package butterknife

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = binder(id) { it.findViewById<View>(id) }

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> = binder(id) { it.view?.findViewById<View>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        binder(id) { it.itemView.findViewById<View>(id) }

fun <V : View> Fragment.bindViews(vararg ids: Int): ReadOnlyProperty<Fragment, List<V>> =
        ReadOnlyProperty { thisRef, property -> ids.map { id -> found(thisRef.view?.findViewById<View>(id), id, property) } }

/**
 * Looks the view up again on every read, unlike Kotterknife, which keeps the view it found first.
 */
private fun <T, V : View> binder(id: Int, find: (T) -> View?) = ReadOnlyProperty<T, V> { thisRef, property -> found(find(thisRef), id, property) }

@Suppress("UNCHECKED_CAST")
private fun <V : View> found(view: View?, id: Int, property: KProperty<*>): V =
        (view ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")) as V
