/*
 * Marker for the bool property type; it carries no data of its own.
 */
package com.tuya.smart.androiddefaultpanelbase.bean.property;

import java.io.Serializable;

public class PanelBoolBean implements Serializable {
    public static final String type = "bool";
}
