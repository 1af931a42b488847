/*
 * RecyclerView holder for a large integer panel item, keeping a typed reference to the item view
 * so the adapter can bind it.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeIntegerItem;

public class DefaultPanelLargeIntegerViewHolder extends RecyclerView.ViewHolder {

    public DefaultPanelLargeIntegerItem item;

    public DefaultPanelLargeIntegerViewHolder(DefaultPanelLargeIntegerItem item) {
        super(item);
        this.item = item;
    }
}
