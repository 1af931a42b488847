/*
 * Turns an integer function value into display text by applying the property's scale through
 * MathUtil and appending the translated unit, if any.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.util;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelValueBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.MathUtil;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;

public class DefaultPanelValueFormatter {
    public static String formatValue(DefaultPanelItemBean bean){
        // Any non-Integer dps, null included, is shown as "0" without reading the property.
        if (!(bean.getDps() instanceof Integer)){
            return "0";
        }
        String valueString;
        PanelValueBean bizPanelValueBean = PropertyUtils.toPanelValue(bean.getProperty());
        String unit = DefaultPanelI18NUtil.getInstance().getI18nValue(bean.getCode() + "_unit", bizPanelValueBean.unit);
        valueString = MathUtil.getNumberWithScale((Integer) bean.getDps(), bizPanelValueBean.scale);

        // The unit is appended directly with no space; a null unit leaves the scaled number alone.
        return unit == null ? valueString : valueString + unit;
    }
}
