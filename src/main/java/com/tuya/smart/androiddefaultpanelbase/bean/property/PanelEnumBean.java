/*
 * Property bean for enum values, holding the allowed strings; range is null until set.
 */
package com.tuya.smart.androiddefaultpanelbase.bean.property;

import java.io.Serializable;

public class PanelEnumBean implements Serializable {

    public static final String type = "enum";
    public String[] range;

    public String[] getRange() {
        return range;
    }

    public void setRange(String[] range) {
        this.range = range;
    }
}
