/*
 * A ConstraintLayout that inflates the count-down layout into itself. It keeps references to the
 * tip text, the two time and unit labels, the progress bar, and the reset and close buttons. Each
 * of the three constructors calls init after super, so the references are set whether the widget
 * is built in code or from XML.
 */
package com.tuya.smart.androiddefaultpanelbase.common.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tuya.smart.androiddefaultpanelbase.R;

public class CountDownWidget extends ConstraintLayout {
    private TextView mTvCountDownTip;
    private LinearLayout mLlCountDown;
    private TextView mTime1;
    private TextView mTime1Unit;
    private ProgressBar mProgressBar;
    private TextView mTime2;
    private TextView mTime2Unit;
    private TextView mTvReset;
    private TextView mTvClose;

    public CountDownWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true this widget becomes the parent of the inflated views, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_count_down, this, true);
        mTvCountDownTip = findViewById(R.id.tvCountDownTip);
        mLlCountDown = findViewById(R.id.llCountDown);
        mTime1 = findViewById(R.id.tvTime1);
        mTime1Unit = findViewById(R.id.tvTime1Unit);
        mTime2 = findViewById(R.id.tvTime2);
        mTime2Unit = findViewById(R.id.tvTime2Unit);
        mProgressBar = findViewById(R.id.prgressBar);
        mTvReset = findViewById(R.id.tvReset);
        // Static method references receive only the clicked view, not the widget instance.
        mTvReset.setOnClickListener(CountDownWidget::onResetClick);

        mTvClose = findViewById(R.id.tvClose);
        mTvClose.setOnClickListener(CountDownWidget::onCloseClick);
    }

    private static void onCloseClick(View v) {

    }

    private static void onResetClick(View v) {

    }

    public CountDownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
