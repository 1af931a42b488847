/*
 * RecyclerView holder that wraps a large string panel item and keeps it typed for the adapter to
 * bind data to.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeStringItem;

public class DefaultPanelLargeStringViewHolder extends RecyclerView.ViewHolder {

    public DefaultPanelLargeStringItem item;

    public DefaultPanelLargeStringViewHolder(DefaultPanelLargeStringItem item) {
        super(item);
        this.item = item;
    }
}
