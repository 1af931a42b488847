/*
 * A large card for a boolean data point, with "on" and "off" buttons that send true or false for
 * the item's code. init inflates the layout, wires both buttons, sets their localized texts and
 * paints a theme-colored header shape. setData binds an item and shows its icon, localized name
 * and background image, and highlights the button that matches its boolean dps. Clicking a button
 * only sends a command and does not change the highlight. The highlight moves only when setData is
 * called again with a new value.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;

public class DefaultPanelLargeBooleanItem extends RelativeLayout {
    public static final String TAG = "DefaultPanelLargeBooleanItem";
    public ViewGroup mLlContainer;
    public SimpleDraweeView mBackground;
    public SimpleDraweeView mThemeBackground;
    public IconFontTextView mTvIcon;
    public AppCompatTextView mTvName;
    public AppCompatTextView mTvOpen;
    public AppCompatTextView mTvClose;
    /**
     * White rounded background placed behind the selected button. Both buttons share this one
     * drawable, and only one of them holds it at a time.
     */
    public Drawable mSelectDrawable;
    public DefaultPanelItemBean defaultPanelItemBean;

    public DefaultPanelLargeBooleanItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelLargeBooleanItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelLargeBooleanItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The selected color is the theme color, read once in init. The unselected color is a fixed
     * gray resource.
     */
    public int mSelectTextColor;
    public int mUnSelectTextColor;

    /**
     * RoundRectShape takes radius pairs for the top-left, top-right, bottom-right and bottom-left
     * corners in that order, so only the top corners are rounded, at 14dp. The fill is the current
     * theme color.
     */
    private ShapeDrawable getShapeDrawable() {
        float r12 = SizeUtils.dp2px(14);
        float[] outerRadius = new float[]{r12, r12, r12, r12, 0, 0, 0, 0};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        return shapeDrawable;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_large_boolean, this, true);
        mLlContainer = findViewById(R.id.llContainer);
        mBackground = findViewById(R.id.ivBackground);
        mThemeBackground = findViewById(R.id.ivThemeBackground);
        mTvIcon = findViewById(R.id.tvIcon);
        mTvName = findViewById(R.id.tvName);
        mTvOpen = findViewById(R.id.tvOpen);
        mTvClose = findViewById(R.id.tvClose);
        mSelectTextColor = DefaultPanelThemeUtil.getInstance().getThemeColor();
        mUnSelectTextColor = getContext().getResources().getColor(R.color.tuya_standard_panel_9ca3a9);
        mSelectDrawable = getContext().getResources().getDrawable(R.drawable.tuya_standard_panel_bg_white_corner);
        // Before any data is bound, "on" is drawn in the selected color, but no background is set
        // behind it.
        mTvOpen.setTextColor(mSelectTextColor);
        mTvOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends true only when a bound item has a Boolean dps. It sends even if the value
                // is already true, and it leaves the view unchanged.
                if (defaultPanelItemBean != null && defaultPanelItemBean.getDps() instanceof Boolean) {
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), true);
                }
            }
        });
        mTvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the "on" button, sending false.
                if (defaultPanelItemBean != null && defaultPanelItemBean.getDps() instanceof Boolean) {
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), false);
                }
            }
        });
        // Posted so it runs after layout, when the container's height is known. Both background
        // images then get that height through the same LayoutParams object.
        mLlContainer.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, mLlContainer.getHeight() + " mLlContainer");
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
                ViewGroup.LayoutParams layoutParams = mBackground.getLayoutParams();
                layoutParams.height = mLlContainer.getHeight();
                mBackground.setLayoutParams(layoutParams);
                mThemeBackground.setLayoutParams(layoutParams);
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
            }
        });
        // The button labels come from the i18n helper and are set once in init, not per item.
        mTvOpen.setText(DefaultPanelI18NUtil.getInstance().getOpenStr());
        mTvClose.setText(DefaultPanelI18NUtil.getInstance().getOffStr());
        setThemeBackground();
    }

    /**
     * The "off" state gives "off" the selected color and the white background, and clears both
     * from "on".
     */
    private void setOffState() {
        mTvOpen.setTextColor(mUnSelectTextColor);
        mTvOpen.setBackgroundDrawable(null);
        mTvClose.setTextColor(mSelectTextColor);
        mTvClose.setBackgroundDrawable(mSelectDrawable);
    }

    /**
     * The "on" state is the mirror of the "off" state.
     */
    private void setOnState() {
        mTvOpen.setTextColor(mSelectTextColor);
        mTvOpen.setBackgroundDrawable(mSelectDrawable);
        mTvClose.setTextColor(mUnSelectTextColor);
        mTvClose.setBackgroundDrawable(null);
    }

    private void setThemeBackground() {
        //大面板背景动态变色
        mThemeBackground.setBackground(getShapeDrawable());
    }

    public void setData(DefaultPanelItemBean defaultPanelItemBean) {
        // The item is stored so that the click handlers can read its code and dps type.
        this.defaultPanelItemBean = defaultPanelItemBean;
        mTvIcon.setIcon(defaultPanelItemBean.getIcon());
        mTvName.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(defaultPanelItemBean.getCode(), defaultPanelItemBean.getName()));
        LogUtil.i("DefaultPanelLargeBooleanItem",defaultPanelItemBean.getBackground());
        //大面板开关种类卡片背景
        mBackground.setImageURI(defaultPanelItemBean.getBackground());
        // A dps that is not Boolean leaves whichever highlight was shown before.
        if (defaultPanelItemBean.getDps() instanceof Boolean) {
            if ((boolean) defaultPanelItemBean.getDps()) {
                setOnState();
            } else {
                setOffState();
            }
        }
    }
}
