/*
 * Stand-in for the Tuya default-panel API (not served): a device as the panel shows it,
 * its data points in functions. Power and theme stay unset: no caller sets them.
 */
package com.tuya.smart.androiddefaultpanel.bean;

import java.io.Serializable;
import java.util.List;

public class DefaultPanelBean implements Serializable {
    private String devId;
    private String deviceName;
    private String category;
    private String productId;
    private boolean standard;
    private String theme;
    private String showPowerCode;
    private List<DefaultPanelItemBean> functions;

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public List<DefaultPanelItemBean> getFunctions() {
        return functions;
    }

    public void setFunctions(List<DefaultPanelItemBean> functions) {
        this.functions = functions;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isShowPower() {
        return showPowerCode != null;
    }

    public String getShowPowerCode() {
        return showPowerCode;
    }
}
