/*
 * Renders a mid-sized panel row showing an optional icon, a localized name, the current value and,
 * for writable items, a right-arrow icon. setData stores the item and fills the views. A tap on
 * the container then opens a dialog through DefaultPanelCommandUtil and sends the picked value
 * under the item's code: integer items use a value dialog and enum items an enum dialog. The same
 * isWritableType test decides both whether a tap is handled and whether the arrow is shown.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.dialog.BottomDialogListener;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SchemaTypeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.widget.IconFontTextView;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelValueFormatter;

import java.util.List;

public class DefaultPanelMiddleCommonItem extends RelativeLayout {
    /**
     * Item from the last setData; it is null before the first call, and taps do nothing then.
     */
    public DefaultPanelItemBean defaultPanelItemBean;
    public ViewGroup mLlContainer;
    public IconFontTextView tvIcon;
    public AppCompatTextView tvName;
    public AppCompatTextView tvValue;
    public IconFontTextView tvIconRight;

    public DefaultPanelMiddleCommonItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelMiddleCommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelMiddleCommonItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_middle_common, this, true);
        mLlContainer = findViewById(R.id.llContainer);
        tvIcon = findViewById(R.id.tvIcon);
        tvName = findViewById(R.id.tvName);
        tvValue = findViewById(R.id.tvValue);
        tvIconRight = findViewById(R.id.tvIconRight);
        mLlContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writable items whose schema type is neither integer nor enum fall through both
                // branches below, so tapping them does nothing.
                if (defaultPanelItemBean != null &&
                        SchemaTypeUtil.isWritableType(defaultPanelItemBean.getMode(), defaultPanelItemBean.getSchemaType())) {
                    if (SchemaTypeUtil.isIntegerType(defaultPanelItemBean.getSchemaType())) {
                        DefaultPanelCommandUtil.getInstance().showValueDialog(defaultPanelItemBean, new BottomDialogListener() {
                            @Override
                            public void onClick(int position, Object object) {
                                // The dialog returns an object whose text is parsed as an int;
                                // text that is not a whole number makes parseInt throw
                                // NumberFormatException.
                                int dpValue = Integer.parseInt(object.toString());
                                DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), dpValue);
                            }
                        });
                    }else if (SchemaTypeUtil.isEnumType(defaultPanelItemBean.getSchemaType())) {
                        DefaultPanelCommandUtil.getInstance().showEnumDialog(defaultPanelItemBean, new BottomDialogListener() {
                            @Override
                            public void onClick(int position, Object object) {
                                // The enum list is rebuilt from the item's property on each pick,
                                // and the dialog position is used as an index into it. The dialog
                                // must therefore list options in the same order. For example, with
                                // options low, mid, high, position 1 sends mid.
                                List<String> data = PropertyUtils.getEnumList(defaultPanelItemBean.getProperty());
                                DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), data.get(position));
                            }
                        });
                    }
                }
            }
        });
    }

    public void setData(DefaultPanelItemBean panelBean) {
        defaultPanelItemBean = panelBean;
        if (panelBean.getIcon() == null) {
            tvIcon.setVisibility(GONE);
        }else {
            tvIcon.setVisibility(VISIBLE);
            tvIcon.setIcon(panelBean.getIcon());
        }
        tvName.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(panelBean.getCode(), panelBean.getName()));
        // A null dp blanks the value. Otherwise integer dps go through the formatter, enum dps
        // through an i18n lookup keyed by code and the raw value, and any other type shows
        // nothing.
        if (panelBean.getDps() != null) {
            if (SchemaTypeUtil.isIntegerType(panelBean.getSchemaType())) {
                String dpValue = DefaultPanelValueFormatter.formatValue(panelBean);
                tvValue.setText(dpValue);
            }else if (SchemaTypeUtil.isEnumType(panelBean.getSchemaType())) {
                String dpValue = panelBean.getDps().toString();
                // The raw enum string is passed twice, as the value to look up and as the last
                // argument of the three-argument lookup.
                String enumValue = DefaultPanelI18NUtil.getInstance().getI18nValue(panelBean.getCode(), dpValue, dpValue);
                tvValue.setText(enumValue);
            }else {
                tvValue.setText("");
            }
        }else {
            tvValue.setText("");
        }

        // Uses the same writability test as the tap handler; a row that is not writable hides the
        // arrow and also clears its icon text.
        if (SchemaTypeUtil.isWritableType(panelBean.getMode(), panelBean.getSchemaType())) {
            tvIconRight.setVisibility(VISIBLE);
            tvIconRight.setIcon("icon-dp_right");
        }else {
            tvIconRight.setVisibility(GONE);
            tvIconRight.setIcon("");
        }
    }
}
