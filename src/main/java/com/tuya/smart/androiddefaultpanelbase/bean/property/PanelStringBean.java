/*
 * Property bean for string values with a maximum length, which stays zero when unset.
 */
package com.tuya.smart.androiddefaultpanelbase.bean.property;

import java.io.Serializable;

public class PanelStringBean implements Serializable {

    public static final String type = "string";
    public int maxlen;

    public int getMaxlen() {
        return maxlen;
    }

    public void setMaxlen(int maxlen) {
        this.maxlen = maxlen;
    }
}
