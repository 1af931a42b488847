/*
 * Property bean for bitmap values, carrying their maximum length; the static type constant is not
 * serialized.
 */
package com.tuya.smart.androiddefaultpanelbase.bean.property;

import java.io.Serializable;

public class PanelBitmapBean implements Serializable {

    public static final String type = "bitmap";
    private int maxlen;

    public int getMaxlen() {
        return maxlen;
    }

    public void setMaxlen(int maxlen) {
        this.maxlen = maxlen;
    }
}
