/* Stand-in for the Tuya SIG-mesh data-point command (not served): dp id, schema type name and value. */
package com.tuya.sdk.sigmesh.bean;

public class DpCommandBean {
    public String dpId;
    private final String dpType;
    private final Object dpValue;

    public DpCommandBean(String dpId, String dpType, Object dpValue) {
        this.dpId = dpId;
        this.dpType = dpType;
        this.dpValue = dpValue;
    }

    public String getDpType() { return dpType; }
    public Object getDpValue() { return dpValue; }
}
