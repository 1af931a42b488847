/*
 * Base adapter for portrait lists that keeps its rows in the public items list and stores one
 * click listener and one long-click listener. Screens can register each listener either as an
 * interface object or as a lambda, and the lambda overloads wrap the lambda into that interface.
 */
package com.norsatra.frontier.activity.portrait

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class PortraitRecyclerViewAdapter<T: Activity, Item>: RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, viewType: Int)
    }

    /**
     * Only one listener is held at a time, so each set call replaces the one before it.
     */
    protected var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    /**
     * Wraps the lambda in an OnItemClickListener that passes view, position and viewType through
     * unchanged.
     */
    fun setOnItemClickListener(cb: (View, Int, Int)->Unit) {
        setOnItemClickListener(object: OnItemClickListener {
            override fun onItemClick(view: View, position: Int, viewType: Int) {
                cb.invoke(view, position, viewType)
            }
        })
    }

    interface OnItemLongClickListener {
        fun OnItemLongClick(view: View, position: Int, viewType: Int)
    }

    protected var itemLongClickListener: OnItemLongClickListener? = null

    public fun setOnItemLongClickListener(listener: OnItemLongClickListener){
        this.itemLongClickListener = listener
    }

    /**
     * Works like the click overload but goes through OnItemLongClickListener.
     */
    fun setOnItemLongClickListener(cb: (View, Int, Int)->Unit) {
        setOnItemLongClickListener(object: OnItemLongClickListener {
            override fun OnItemLongClick(view: View, position: Int, viewType: Int) {
                cb.invoke(view, position, viewType)
            }
        })
    }

    public val items = arrayListOf<Item>()

    /**
     * Reports one row more than items holds, so an empty list still gives a count of 1, and
     * position items.size has no item behind it.
     */
    override fun getItemCount(): Int = items.size + 1
}
