/*
 * Shows history entries as checkable rows and collects the ids of the checked ones. Each row's
 * button shows the fetched time, and tapping it toggles the row's checkbox. A long press opens a
 * context menu whose item ids encode the row's position and a direction; the host must pass the
 * chosen item to handleOnContextMenuClick to check a range. Check state lives in the Item
 * wrappers, not in the views, so it survives recycling.
 */
package jp.beldania.kagurazaka.inyourcircles.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import butterknife.bindView
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.models.HistoryWithStringDate

class HistoryEditAdapter(baseList: List<HistoryWithStringDate>) : RecyclerView.Adapter<HistoryEditAdapter.ViewHolder>() {

    data class Item(var checked: Boolean, val history: HistoryWithStringDate)

    /**
     * Each entry starts unchecked, and this adapter-owned list is what every method and holder
     * reads and writes.
     */
    val list = ArrayList(baseList.map { Item(false, it) })

    /**
     * Ids come back in list order, and the result is empty when nothing is checked.
     */
    fun getCheckedIdList(): List<Long> = list.filter { it.checked }
            .map { it.history.iycId }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder? {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_history_edit_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.setItem(position)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Listeners are detached so a pooled view keeps none tied to its old position.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.button.setOnClickListener(null)
        holder.button.setOnCreateContextMenuListener(null)
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun checkAll() {
        list.forEach { it.checked = true }
        notifyDataSetChanged()
    }

    fun uncheckAll() {
        list.forEach { it.checked = false }
        notifyDataSetChanged()
    }

    // A positive id checks the item at (id - 1) and every later one,
    // a negative id checks every item up to and including (-id - 1).
    fun handleOnContextMenuClick(menuItem: MenuItem) {
        val id = menuItem.itemId
        // This guard stops indexing past the end. An id of 0 never arrives, because positions are
        // offset by one.
        if (Math.abs(id) > itemCount)
            return
        if (id > 0) {
            // For example, with 5 items, "older" on position 2 gives id 3, which checks indices 2
            // to 4. "Newer" gives -3, which checks indices 0 to 2.
            for (i in (id - 1)..(itemCount - 1)) {
                list[i].checked = true
            }
        } else {
            for (i in 0..(-id - 1)) {
                list[i].checked = true
            }
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val checkbox: CheckBox by bindView(R.id.delete_checkbox)

        val button: Button by bindView(R.id.history_button)

        fun setItem(position: Int) {
            val item = list[position]
            // The listener is set before isChecked, so restoring the state fires it with the
            // stored value and writes that same value back.
            checkbox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                list[position].checked = isChecked
            }
            checkbox.isChecked = item.checked
            button.text = item.history.fetchedTime
            button.setOnClickListener {
                checkbox.isChecked = !checkbox.isChecked
            }
            button.setOnCreateContextMenuListener { menu: ContextMenu, _: View, _: ContextMenu.ContextMenuInfo? ->
                menu.add(Menu.NONE, -(position + 1), Menu.NONE, R.string.check_newer)
                menu.add(Menu.NONE, position + 1, Menu.NONE, R.string.check_older)
            }
        }
    }
}
