/*
 * RecyclerView holder that wraps a small common panel item and keeps it typed for the adapter to
 * bind data to.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelSmallCommonItem;

public class DefaultPanelSmallCommonViewHolder extends RecyclerView.ViewHolder {

    public DefaultPanelSmallCommonItem item;

    public DefaultPanelSmallCommonViewHolder(DefaultPanelSmallCommonItem item) {
        super(item);
        this.item = item;
    }
}
