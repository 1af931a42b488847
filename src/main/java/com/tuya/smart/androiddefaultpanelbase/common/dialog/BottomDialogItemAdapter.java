/*
 * Binds the dialog's options to single-line text rows in a RecyclerView. The row at
 * checkedPosition gets a check mark, and row taps are forwarded to a BottomDialogListener. Each
 * row is one AppCompatTextView inflated from a shared layout and held by VH.
 */
package com.tuya.smart.androiddefaultpanelbase.common.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androiddefaultpanelbase.R;

import java.util.List;

public class BottomDialogItemAdapter extends RecyclerView.Adapter<BottomDialogItemAdapter.VH> {
    private List<Object> data;
    private BottomDialogListener listener;
    private int checkedPosition;

    public BottomDialogItemAdapter(List<Object> data, BottomDialogListener listener, int checkedIndex) {
        this.data = data;
        this.listener = listener;
        this.checkedPosition = checkedIndex;
    }

    /**
     * Only the index is reported, and the value argument is always null. The stored
     * checkedPosition changes how rows look only when they are bound again.
     */
    private void onItemClick(int position, View btnItem) {
        checkedPosition = position;
        if (listener != null) {
            listener.onClick(position, null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return data != null ? data.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.tvItem.setText(data.get(position).toString());
        if (position == checkedPosition) {
            // Every bind sets or clears the compound drawables, because recycled rows may still
            // carry an earlier check mark.
            holder.tvItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tuya_standard_panel_dialog_item_placeholder, 0, R.drawable.tuya_standard_panel_dialog_item_checked, 0);
        } else {
            holder.tvItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The listener captures the position at bind time.
        holder.tvItem.setOnClickListener(btnItem -> {
            onItemClick(position, btnItem);
        });
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppCompatTextView tvItem = (AppCompatTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_dialog_item_layout, parent, false);
        return new VH(tvItem);
    }

    static class VH extends RecyclerView.ViewHolder {
        private AppCompatTextView tvItem;

        public VH(@NonNull AppCompatTextView itemView) {
            super(itemView);
            tvItem = itemView;
        }
    }
}
