/*
 * RecyclerView holder that wraps a large enum panel item and keeps it typed for the adapter to
 * bind data to.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeEnumItem;

public class DefaultPanelLargeEnumViewHolder extends RecyclerView.ViewHolder {

    public DefaultPanelLargeEnumItem item;

    public DefaultPanelLargeEnumViewHolder(DefaultPanelLargeEnumItem item) {
        super(item);
        this.item = item;
    }
}
