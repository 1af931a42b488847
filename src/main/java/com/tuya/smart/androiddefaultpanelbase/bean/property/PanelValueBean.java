package com.tuya.smart.androiddefaultpanelbase.bean.property;

import java.io.Serializable;

/**
 * Property of an integer data point: range, step, decimal places (scale) and unit.
 */
public class PanelValueBean implements Serializable {

    public static final String type = "value";
    public int min;
    public int max;
    public int step = 1;
    public int scale;
    public String unit;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }
}
