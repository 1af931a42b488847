// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import java.util.List;

/**
 * Holds one home's fields. Admin and the device list have no setters, so only the four-argument
 * constructor fills them; the no-argument constructor leaves them false and null.
 */
public class HomeBean {
    private long homeId;
    private String name;
    private boolean admin;
    private List<DeviceBean> deviceList;
    private List<RoomBean> rooms;
    private String inviteName;
    private int homeStatus;
    private int role;

    public HomeBean(long homeId, String name, boolean admin, List<DeviceBean> deviceList) {
        this.homeId = homeId;
        this.name = name;
        this.admin = admin;
        this.deviceList = deviceList;
    }

    /** Filled field by field (com.tuya.sdk.home.HomeBeanConverter). */
    public HomeBean() {
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether the logged-in user owns the home. */
    public boolean isAdmin() {
        return admin;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public List<RoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomBean> rooms) {
        this.rooms = rooms;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public int getHomeStatus() {
        return homeStatus;
    }

    public void setHomeStatus(int homeStatus) {
        this.homeStatus = homeStatus;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
