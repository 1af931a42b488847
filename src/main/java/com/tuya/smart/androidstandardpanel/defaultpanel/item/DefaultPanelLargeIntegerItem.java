/*
 * Renders one large panel card for an integer data point: a localized name, a formatted value, an
 * image background over a theme-colored rounded layer, and a seek bar when
 * SchemaTypeUtil.isContainsW accepts the item's mode. init inflates the layout and wires the views
 * and the seek bar listener once. setData then binds a DefaultPanelItemBean and may be called
 * again with new data. Releasing the seek bar sends one command built from the bar's progress and
 * the step and max in panelValueBean, so setData must run before a drag can send anything.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.item;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelValueBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.MathUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SchemaTypeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SizeUtils;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelValueFormatter;

public class DefaultPanelLargeIntegerItem extends RelativeLayout {
    public ViewGroup mLlContainer;
    public ViewGroup mLlSeekBarContainer;
    public SimpleDraweeView mBackground;
    public SimpleDraweeView mThemeBackground;
    public AppCompatTextView mTvName;
    public AppCompatTextView mTvValue;
    public SeekBar mSeekBar;

    /**
     * Item bound by the last setData call; it stays null until then, and the seek bar listener
     * checks for that before sending.
     */
    public DefaultPanelItemBean defaultPanelItemBean;
    /**
     * Parsed from the item's property in setData; it supplies the seek bar's max and the step and
     * max used to convert progress when sending.
     */
    public PanelValueBean panelValueBean;
    public static final String TAG = "DefaultPanelLargeIntegerItem";

    public DefaultPanelLargeIntegerItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelLargeIntegerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelLargeIntegerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds a theme-colored shape with all four corners rounded by 14dp, for a card with no seek
     * bar row. The color is read on each call, so every setData picks up the current theme color.
     */
    private ShapeDrawable getRoundShapeDrawable() {
        float Radius = SizeUtils.dp2px(14.0F);
        float[] outerRadii = new float[] { Radius, Radius, Radius, Radius,
                Radius, Radius, Radius, Radius };
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        return sd;
    }

    /**
     * RoundRectShape takes radii as four x/y pairs clockwise from top-left, so only the top two
     * corners are rounded. This matches the top-only rounding set on mBackground when the seek bar
     * row is shown.
     */
    private ShapeDrawable getTopRoundShapeDrawable() {
        float Radius = SizeUtils.dp2px(14.0F);
        float[] outerRadii = new float[] { Radius, Radius, Radius, Radius,
                0, 0, 0, 0 };
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        return sd;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_large_integer, this, true);
        mLlContainer = findViewById(R.id.llContainer);
        mLlSeekBarContainer = findViewById(R.id.llSeekBarContainer);
        mBackground = findViewById(R.id.ivBackground);
        mThemeBackground = findViewById(R.id.ivThemeBackground);
        mTvName = findViewById(R.id.tvName);
        mTvValue = findViewById(R.id.tvValue);
        mSeekBar = findViewById(R.id.seekBar);
        // Once laid out, stretch both backgrounds to the container's height
        mLlContainer.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, mLlContainer.getHeight() + " mLlContainer");
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
                // The one LayoutParams instance is applied to both background views, so they get
                // the same height. The runnable runs later from the view's message queue, normally
                // after the first layout pass, when getHeight no longer reads 0.
                ViewGroup.LayoutParams layoutParams = mBackground.getLayoutParams();
                layoutParams.height = mLlContainer.getHeight();
                mBackground.setLayoutParams(layoutParams);
                mThemeBackground.setLayoutParams(layoutParams);
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
            }
        });
        // The seek bar fill is styled once at construction; its theme color is captured here, and
        // setData does not refresh it.
        setDrawable();
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.i(TAG, "onStartTrackingTouch " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.i(TAG, "onStopTrackingTouch " + seekBar.getProgress());
                if (defaultPanelItemBean != null) {
                    // Raw progress is converted with panelValueBean.step and max before sending.
                    // setData assigns panelValueBean right after defaultPanelItemBean, so both are
                    // set once setData has returned.
                    int dpValue = MathUtil.getNumberWithStep(seekBar.getProgress(), panelValueBean.step, panelValueBean.max);
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), dpValue);
                }
            }
        });
    }

    /**
     * Replaces the layer with id R.id.progress in the seek bar's progress drawable. The new layer
     * is a theme-colored shape with 6dp corners, wrapped in a left-gravity horizontal
     * ClipDrawable, so the fill is clipped from the left according to the progress level. The cast
     * requires the layout's progress drawable to be a LayerDrawable that contains that id.
     */
    private void setDrawable() {
        float radius = SizeUtils.dp2px(6.0F);
        float[] outerRadii = new float[] { radius, radius, radius, radius,
                radius, radius, radius, radius };
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        ClipDrawable clipDrawable = new ClipDrawable(sd, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = (LayerDrawable) mSeekBar.getProgressDrawable();
        layerDrawable.setDrawableByLayerId(R.id.progress, clipDrawable);
    }

    /**
     * Binds in this order: the name looked up by code, the value text, the card shape and seek
     * bar, and finally the background image URI.
     */
    public void setData(DefaultPanelItemBean panelBean) {
        defaultPanelItemBean = panelBean;
        mTvName.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(panelBean.getCode(), panelBean.getName()));
        panelValueBean = PropertyUtils.toPanelValue(panelBean.getProperty());
        // The value text is formatted only when the current dp is an Integer; any other value,
        // including null, blanks it.
        if (panelBean.getDps() instanceof Integer) {
            String dpValue = DefaultPanelValueFormatter.formatValue(panelBean);
            mTvValue.setText(dpValue);
        }else {
            mTvValue.setText("");
        }
        if (SchemaTypeUtil.isContainsW(panelBean.getMode())) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadii(SizeUtils.dp2px(14.0F), SizeUtils.dp2px(14.0F), 0, 0);
            mBackground.getHierarchy().setRoundingParams(roundingParams);
            mLlSeekBarContainer.setVisibility(VISIBLE);
            // Max must be set before progress because SeekBar clamps progress to the current max.
            // For example, with the default max of 100, setting a dp of 500 first would store 100
            // even after max became 1000.
            mSeekBar.setMax(panelValueBean.max);
            if (panelBean.getDps() instanceof Integer) {
                // A dp that is not an Integer leaves the bar at whatever progress it already had.
                mSeekBar.setProgress((Integer) panelBean.getDps());
            }
            mThemeBackground.setBackground(getTopRoundShapeDrawable());
        }else {
            // Without the seek bar row, both the image and the theme layer are rounded on all four
            // corners.
            RoundingParams roundingParams = RoundingParams.fromCornersRadii(SizeUtils.dp2px(14.0F), SizeUtils.dp2px(14.0F), SizeUtils.dp2px(14.0F), SizeUtils.dp2px(14.0F));
            mBackground.getHierarchy().setRoundingParams(roundingParams);
            mLlSeekBarContainer.setVisibility(GONE);
            mThemeBackground.setBackground(getRoundShapeDrawable());
        }
        LogUtil.i(TAG, panelBean.getBackground());
        mBackground.setImageURI(panelBean.getBackground());
    }
}
