/*
 * RecyclerView holder for a middle-sized common panel item, keeping a typed reference so the
 * adapter can bind it.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelMiddleCommonItem;

public class DefaultPanelMiddleCommonViewHolder extends RecyclerView.ViewHolder {

    public DefaultPanelMiddleCommonItem item;

    public DefaultPanelMiddleCommonViewHolder(DefaultPanelMiddleCommonItem item) {
        super(item);
        this.item = item;
    }
}
