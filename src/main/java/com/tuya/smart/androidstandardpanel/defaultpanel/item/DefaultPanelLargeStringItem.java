/*
 * Renders a large, display-only panel card showing an icon, a localized name and an image
 * background over a theme-colored rounded layer. init inflates the layout, finds the views,
 * schedules the height match for the two background views and paints the theme layer once. setData
 * then binds a DefaultPanelItemBean and can be called again. No listener is attached, so this card
 * never sends commands.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.item;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SizeUtils;
import com.tuya.smart.androiddefaultpanelbase.common.widget.IconFontTextView;
import com.tuya.smart.androidstandardpanel.R;

public class DefaultPanelLargeStringItem extends RelativeLayout {
    public ViewGroup mLlContainer;
    public SimpleDraweeView mBackground;
    public SimpleDraweeView mThemeBackground;
    public IconFontTextView mTvIcon;
    public AppCompatTextView mTvName;

    public static final String TAG = "DefaultPanelLargeStringItem";

    public DefaultPanelLargeStringItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelLargeStringItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelLargeStringItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Theme-colored shape with all four corners rounded by 14dp. The theme color is read only when
     * init calls setThemeBackground, so a later theme change does not reach an existing card.
     */
    private ShapeDrawable getShapeDrawable() {
        float Radius = SizeUtils.dp2px(14.0F);
        float[] outerRadii = new float[] { Radius, Radius, Radius, Radius,
                Radius, Radius, Radius, Radius };
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        return sd;
    }
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_large_string, this, true);
        mLlContainer = findViewById(R.id.llContainer);
        mBackground = findViewById(R.id.ivBackground);
        mThemeBackground = findViewById(R.id.ivThemeBackground);
        mTvIcon = findViewById(R.id.tvIcon);
        mTvName = findViewById(R.id.tvName);
        // Once laid out, stretch both backgrounds to the container's height
        mLlContainer.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, mLlContainer.getHeight() + " mLlContainer");
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
                // The one LayoutParams instance is applied to both background views, so they share
                // the container's height. The runnable runs from the view's message queue,
                // normally after the first layout pass, when getHeight is no longer 0.
                ViewGroup.LayoutParams layoutParams = mBackground.getLayoutParams();
                layoutParams.height = mLlContainer.getHeight();
                mBackground.setLayoutParams(layoutParams);
                mThemeBackground.setLayoutParams(layoutParams);
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
            }
        });
        setThemeBackground();
    }

    private void setThemeBackground() {
        mThemeBackground.setBackground(getShapeDrawable());
    }

    /**
     * Sets the icon, the name looked up by code with the item's own name passed along, and the
     * background from the item's URI. Unlike the integer card, the bound item is not kept in a
     * field.
     */
    public void setData(DefaultPanelItemBean panelBean) {
        mTvIcon.setIcon(panelBean.getIcon());
        mTvName.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(panelBean.getCode(), panelBean.getName()));
        LogUtil.i(TAG, panelBean.getBackground());
        mBackground.setImageURI(panelBean.getBackground());
    }
}
