/*
 * Binds each stored fetch to one row whose button shows the fetch time. Tapping the button posts
 * an OnHistoryClickEvent on RxBus carrying that fetch's iycId, so the adapter does no navigation
 * itself and whoever listens on the bus decides what follows. The list is used as given and is
 * never changed here.
 */
package jp.beldania.kagurazaka.inyourcircles.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import butterknife.bindView
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.models.HistoryWithStringDate
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus

/**
 * The history list: one button per fetch; a tap posts [OnHistoryClickEvent] with the fetch's id.
 */
class HistoryAdapter(val list: List<HistoryWithStringDate>) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    data class OnHistoryClickEvent(val id: Long)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val history = list[position]
        holder.button.text = history.fetchedTime
        // The listener is set again on every bind, so a recycled row always posts the id of the
        // item it now shows.
        holder.button.setOnClickListener { RxBus.send(OnHistoryClickEvent(history.iycId)) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button by bindView(R.id.history_button)
    }
}
