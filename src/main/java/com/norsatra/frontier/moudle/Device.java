/*
 * Serializable data holder for one device's state: connection, MAC, name, code, temperature,
 * power, unit, battery, heat flag and free-form info. Equality and hashing depend only on the MAC,
 * so two instances with the same MAC count as the same device in sets and maps. A separate sort
 * field is 1 by default and set to 0 or 1 through setFirst and setEnd.
 */
package com.norsatra.frontier.moudle;

import java.io.Serializable;

public class Device implements Serializable {


    public int getSort() {
        return sort;
    }

    /**
     * 0 marks a device to be placed first; setEnd and the field default both give 1.
     */
    public void setFirst() {
        this.sort = 0;
    }

    public void setEnd() {
        this.sort = 1;
    }

    private int sort = 1;

    private boolean isConnect;

    private String deviceMac;
    private Double temperature;
    private String deviceName;
    private String deviceCode;
    private String powerState;
    private boolean isCelsius;
    private int battery;
    private boolean isHeat;
    private String info;

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getPowerState() {
        return powerState;
    }

    public void setPowerState(String powerState) {
        this.powerState = powerState;
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setCelsius(boolean celsius) {
        isCelsius = celsius;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isHeat() {
        return isHeat;
    }

    /**
     * Only the exact string "1" sets heat on; any other value, including null, clears it.
     */
    public void setHeat(String heat) {
        if("1".equals(heat)){
            isHeat = true;

        }else{
            isHeat = false;
        }

    }


    /**
     * Compares MACs only. A device whose MAC is null equals no other instance, only itself through
     * the identity check.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Device) {
            Device goods = (Device) obj;
            if (goods.getDeviceMac() == null) {
                return false;
            }
            return goods.getDeviceMac().equals(this.getDeviceMac());
        } else {
            return false;
        }
    }


    /**
     * Uses the same MAC as equals, with 0 for a null MAC, so equal devices share a hash code.
     */
    @Override
    public int hashCode() {
        return deviceMac == null ? 0 : deviceMac.hashCode();
    }


    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
