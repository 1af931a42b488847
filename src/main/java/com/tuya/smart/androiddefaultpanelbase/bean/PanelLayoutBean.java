/*
 * One layout entry that links a code to an element, an icon and a background.
 */
package com.tuya.smart.androiddefaultpanelbase.bean;

import java.io.Serializable;

public class PanelLayoutBean implements Serializable {

    private static final long serialVersionUID = -3176848911208515737L;
    public String code;
    public String element;
    public String icon;
    public String background;

    /**
     * Case-sensitive match on the element string.
     */
    public boolean isPower() {
        return "POWER".equals(element);
    }
}
