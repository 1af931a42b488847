/* Stand-in for the Tuya SDK's DeviceOnlineStatusEventModel (not served): the event posted on the SDK bus. */
package com.tuya.smart.interior.event;

public class DeviceOnlineStatusEventModel {
    private int from;
    private String devId;
    private boolean online;

    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
}
