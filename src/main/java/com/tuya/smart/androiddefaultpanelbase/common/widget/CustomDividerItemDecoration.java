package com.tuya.smart.androiddefaultpanelbase.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between list items that also keeps bottomOffset pixels free below the last one
 * (room for a view floating over the list's end).
 */
public class CustomDividerItemDecoration extends DividerItemDecoration {
    private final int bottomOffset;

    public CustomDividerItemDecoration(Context context, int orientation, int bottomOffset) {
        super(context, orientation);
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom += bottomOffset;
        }
    }
}
