/*
 * Turns each adapter item into a child view whenever the adapter or its data changes, places the
 * children left to right at their measured widths, and scrolls by drag. The data observer only
 * sets dataChanged and requests a layout. onLayout then rebuilds the children if needed, and on
 * every call places them and clamps the scroll to maxScrollX. onInterceptTouchEvent takes the
 * gesture once a sideways move passes the touch slop, and onTouchEvent turns later moves into
 * scrollTo.
 */
package com.norsatra.frontier.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

// Lays out every item of its adapter in one row, scrolled sideways by dragging; a long press on
// an item goes to the OnItemLongClickListener.
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * When set, the next onLayout rebuilds every child from the adapter, reusing none.
     */
    private boolean dataChanged;
    /**
     * Largest scroll offset: the children's total width minus this view's width, never below 0.
     */
    private int maxScrollX;
    /**
     * X of the previous touch event; the next move scrolls by the difference.
     */
    private float lastX;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // A rebuild follows even for a null adapter, which leaves no children.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                final int position = i;
                // A null convertView means every rebuild creates new views.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // Items without layout params get wrap width and parent height.
                addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
                // position is captured per child, while the item id is read from the adapter at
                // press time.
                child.setOnLongClickListener(v -> getOnItemLongClickListener() != null
                        && getOnItemLongClickListener().onItemLongClick(this, v, position, adapter.getItemId(position)));
            }
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unconstrained. Height is exactly the view's for MATCH_PARENT children and
            // at most the view's for others.
            boolean fill = child.getLayoutParams().height == LayoutParams.MATCH_PARENT;
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: children 120 + 120 + 120 = 360 wide in a 300-wide view give 60; content
        // narrower than the view gives 0.
        maxScrollX = Math.max(0, x - (right - left));
        // Pulls the scroll back when new data or a resize made the content narrower.
        if (getScrollX() > maxScrollX) scrollTo(maxScrollX, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > touchSlop) {
            lastX = event.getX();
            dragging = true;
        }
        // Until a drag starts, touches go to the children, so their long presses still work.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving left scrolls right. Example: lastX 200, x 180, scrollX 10 gives 30,
            // clamped to 0..maxScrollX.
            scrollTo(Math.max(0, Math.min(maxScrollX, getScrollX() + (int) (lastX - event.getX()))), 0);
        }
        lastX = event.getX();
        // Every event is consumed.
        return true;
    }
}
