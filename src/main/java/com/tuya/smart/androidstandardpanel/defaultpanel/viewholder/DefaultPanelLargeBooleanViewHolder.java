/*
 * RecyclerView holder for a large boolean panel item, keeping a typed reference to the item view
 * so the adapter can bind it.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeBooleanItem;

public class DefaultPanelLargeBooleanViewHolder extends RecyclerView.ViewHolder {

    public DefaultPanelLargeBooleanItem item;

    public DefaultPanelLargeBooleanViewHolder(DefaultPanelLargeBooleanItem item) {
        super(item);
        this.item = item;
    }
}
