/*
 * Renders a mid-sized panel row with an optional icon, a localized name and a theme-tinted switch
 * bound to a boolean data point. init inflates the layout, tints the switch and installs its
 * listener. setData stores the item and mirrors its dp value into the switch. Toggling sends a
 * command with the item's code and the new state, unless the change only echoes the stored dp
 * value.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.widget.IconFontTextView;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;

public class DefaultPanelMiddleBooleanItem extends RelativeLayout {
    public IconFontTextView tvIcon;
    public AppCompatTextView tvName;
    public SwitchCompat switchView;
    /**
     * Item from the last setData; the switch listener reads its code and current dp on every
     * change.
     */
    public DefaultPanelItemBean defaultPanelItemBean;
    private boolean binding;

    public static final String TAG = "DefaultPanelMiddleBooleanItem";

    public DefaultPanelMiddleBooleanItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelMiddleBooleanItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelMiddleBooleanItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_middle_boolean, this, true);
        tvIcon = findViewById(R.id.tvIcon);
        tvName = findViewById(R.id.tvName);
        switchView = findViewById(R.id.tvIconRight);
        setSwitchColor(switchView);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skip when the switch only mirrors the current dp value
                if (binding) {
                    return;
                }
                // setData raises binding around setChecked. So when binding fires this listener,
                // the guard above returns and no command goes out.
                // Only a toggle by the user reaches this point.
                LogUtil.i(TAG, "isChecked = " + isChecked);
                DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), isChecked);
            }
        });
    }

    public void setData(DefaultPanelItemBean panelBean) {
        defaultPanelItemBean = panelBean;
        // An item without an icon hides the icon view instead of showing an empty one.
        if (panelBean.getIcon() == null) {
            tvIcon.setVisibility(GONE);
        }else {
            tvIcon.setVisibility(VISIBLE);
            tvIcon.setIcon(panelBean.getIcon());
        }
        LogUtil.i(TAG, panelBean.getIcon());
        tvName.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(panelBean.getCode(), panelBean.getName()));
        // Only a Boolean dp moves the switch; any other value, including null, leaves the previous
        // checked state in place.
        if (panelBean.getDps() instanceof Boolean) {
            binding = true;
            if ((boolean) panelBean.getDps()) {
                switchView.setChecked(true);
            }else {
                switchView.setChecked(false);
            }
            binding = false;
        }
    }

    /**
     * Tints the switch's existing thumb and track drawables from state lists. The thumb is white
     * in every state. The track uses the theme color when checked and trackColor otherwise. The
     * theme color is read when init calls this, so it is fixed for the life of the view.
     */
    public void setSwitchColor(SwitchCompat switchCompat){
        int switch_color = DefaultPanelThemeUtil.getInstance().getThemeColor();
        int thumbColor = 0xffffffff;
        int trackColor = 0x4D2F2F2F;
        Drawable thumbDrawable = switchCompat.getThumbDrawable();
        Drawable trackDrawable = switchCompat.getTrackDrawable();

        // ColorStateList picks the first spec that matches, and the empty spec matches every
        // state. The checked spec must therefore come first, or it would never be chosen.
        int[][] checked = new int[][] {
                new int[] {android.R.attr.state_checked},
                new int[] {}
        };

        ColorStateList thumbStates = new ColorStateList(checked,new int[]{thumbColor,thumbColor});
        ColorStateList trackStates = new ColorStateList(checked,new int[]{switch_color,trackColor});

        DrawableCompat.setTintList(thumbDrawable, thumbStates);
        DrawableCompat.setTintList(trackDrawable, trackStates);
    }
}
