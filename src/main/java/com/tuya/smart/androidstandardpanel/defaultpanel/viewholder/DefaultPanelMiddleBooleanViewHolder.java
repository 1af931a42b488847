/*
 * RecyclerView holder for a middle-sized boolean panel item, keeping a typed reference so the
 * adapter can bind it.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelMiddleBooleanItem;

public class DefaultPanelMiddleBooleanViewHolder extends RecyclerView.ViewHolder {

    public DefaultPanelMiddleBooleanItem item;

    public DefaultPanelMiddleBooleanViewHolder(DefaultPanelMiddleBooleanItem item) {
        super(item);
        this.item = item;
    }
}
