/*
 * Shows search results as a list with one name label per row, filled from the inherited items
 * list. A tap on a row is passed to the inherited item click listener.
 */
package com.norsatra.frontier.activity.portrait

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norsatra.frontier.R
import com.norsatra.frontier.activity.SearchActivity

class DeviceSearchRecycleViewAdapter(activity: PortraitSearchActivity) :
    PortraitRecyclerViewAdapter<PortraitSearchActivity, SearchActivity.HasDisplayName>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.device_list_item, parent, false)
        val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
        return ViewHolder(itemView, nameTv)
    }

    override fun onBindViewHolder(_holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val itemHolder = _holder as ViewHolder
        // nameTv is nullable, so a row without that view keeps its old text and no error is
        // raised.
        itemHolder.nameTv?.text = item.displayName()
        itemHolder.itemView.setOnClickListener {
            // The position is the one captured when the row was bound, and viewType is always sent
            // as 0.
            itemClickListener?.onItemClick(it, position, 0)
        }
    }

    inner class ViewHolder(root: View, val nameTv: TextView? = null) :
        RecyclerView.ViewHolder(root)

    companion object {
        const val TAG = "DeviceSearchRecycleViewAdapter"
    }
}
