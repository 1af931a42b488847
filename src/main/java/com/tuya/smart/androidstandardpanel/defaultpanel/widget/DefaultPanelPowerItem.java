/*
 * Power button view that finds the function named by the panel's showPowerCode and shows its icon
 * on a rounded background. Every constructor inflates the layout and wires the click handler
 * through init. setData chooses the function and paints the background: theme color when its
 * boolean dps is true, grey when false. A tap sends the inverted boolean through
 * DefaultPanelCommandUtil but does not repaint, so the view changes only when setData runs again
 * with the new dps.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SizeUtils;
import com.tuya.smart.androiddefaultpanelbase.common.widget.IconFontTextView;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;

public class DefaultPanelPowerItem extends RelativeLayout {
    public static final String TAG = "DefaultPanelLargeIntegerItem";
    public IconFontTextView mTvIcon;
    /**
     * Rebuilt on each setData that finds a function, so it picks up the current theme color.
     */
    public ShapeDrawable mSelectShapeDrawable;
    public Drawable mUnSelectShapeDrawable;

    /**
     * Set only by setData; while it is null, taps are ignored. If a later setData finds no
     * matching code, the bean from an earlier call stays in place.
     */
    public DefaultPanelItemBean defaultPanelItemBean;

    public DefaultPanelPowerItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelPowerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelPowerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Eight radii because RoundRectShape takes an x and y radius for each of the four corners;
     * null inset and inner radii give a solid filled shape of 26 dp corners.
     */
    private ShapeDrawable getShapeDrawable(){
        //圆角半径
        float radius = SizeUtils.dp2px(26);
        //top_left、top_right、bottom_right、bottom_left
        float[] rectRadius = {radius, radius, radius, radius,radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(rectRadius, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRectShape);
        //背景色
        bgDrawable.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());

        return bgDrawable;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_power, this, true);

        mTvIcon = findViewById(R.id.tvIcon);


        // Loaded once here and reused as the background for the off state.
        mUnSelectShapeDrawable = getContext().getResources().getDrawable(R.drawable.tuya_standard_panel_bg_grey_corner);

        mTvIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defaultPanelItemBean == null){
                    return;
                }

                // Only boolean values are toggled; e.g. a dps of true sends false for the same
                // code, while any other type sends nothing.
                if (defaultPanelItemBean.getDps() instanceof  Boolean){
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), !(boolean) defaultPanelItemBean.getDps());
                }
            }
        });
    }

    public void setData(DefaultPanelBean defaultPanelBean){
        // Returns early, leaving the view unchanged, when the panel, its power code or its
        // function list is missing or empty.
        if (defaultPanelBean == null || defaultPanelBean.getShowPowerCode() == null || defaultPanelBean.getFunctions() == null || defaultPanelBean.getFunctions().size() <= 0){
            return;
        }

        String powerCode = defaultPanelBean.getShowPowerCode();
        for (int i = 0; i < defaultPanelBean.getFunctions().size(); i++){
            // Assumes every entry of the function list is a DefaultPanelItemBean; the first entry
            // whose code equals the power code is used.
            DefaultPanelItemBean tempItem = (DefaultPanelItemBean) defaultPanelBean.getFunctions().get(i);
            if (powerCode.equals(tempItem.getCode())){
                defaultPanelItemBean = tempItem;
                break;
            }
        }

        if (defaultPanelItemBean == null){
            return;
        }
        mSelectShapeDrawable = getShapeDrawable();
        mTvIcon.setIcon(defaultPanelItemBean.getIcon());

        // A non-boolean dps sets the icon but leaves the background untouched.
        if (defaultPanelItemBean.getDps() instanceof Boolean){
            if ((boolean)defaultPanelItemBean.getDps()){
                mTvIcon.setBackground(mSelectShapeDrawable);

            }else {
                mTvIcon.setBackground(mUnSelectShapeDrawable);

            }
        }
    }
}
