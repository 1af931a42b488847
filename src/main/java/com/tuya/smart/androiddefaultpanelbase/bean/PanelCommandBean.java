/*
 * JSON command shape parsed by sendCommand: one code and its new value.
 */
package com.tuya.smart.androiddefaultpanelbase.bean;

import java.io.Serializable;

public class PanelCommandBean implements Serializable {
    private static final long serialVersionUID = -900760480148841302L;
    public String code;
    public Object value;
}
