/*
 * Each scroll change is handled by HorizontalScrollView first. It is then passed, with the new and
 * old offsets, to the one listener that is set, if any.
 */
package com.norsatra.frontier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// A horizontal scroll view that reports its scrolling.
public class CustomScrollView extends HorizontalScrollView {
    public interface ScrollViewListener {
        void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener scrollViewListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
    }
}
