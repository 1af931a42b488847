/*
 * Holds the outcome of one numbered step: a stepType (STEP_0 to STEP_6 name the values 0 to 6), an
 * index fixed at construction, and result and extra objects set afterwards.
 */
package com.tuya.sdk.bluetooth;

public class BusinessResult {

    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int STEP_6 = 6;
    /**
     * These defaults of 0 are always replaced by the constructor's arguments.
     */
    public int stepType = 0;
    public int index = 0;
    public Object result;
    public Object extra;

    public BusinessResult(int stepType, int index) {
        this.stepType = stepType;
        this.index = index;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public int getStepType() {
        return stepType;
    }


    public Object getResult() {
        return result;
    }

    public Object getExtra() {
        return extra;
    }

    public int getIndex() {
        return index;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /** The step type, as the controllers and delegates name it. */
    public int getType() {
        return stepType;
    }

    /**
     * Returns stepType, the same as getType; there is no separate code field.
     */
    public int getCode() {
        return stepType;
    }

    /** The step's data: what the device asked for, then what the cloud answered. */
    public Object getData() {
        return result;
    }
}
