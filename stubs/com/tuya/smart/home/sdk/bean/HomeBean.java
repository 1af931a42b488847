/* Stand-in for the Tuya home SDK's home (not served): the fields the project sets and reads. */
package com.tuya.smart.home.sdk.bean;

import java.util.List;

public class HomeBean {
    private long homeId;
    private String name;
    private String inviteName;
    private int homeStatus;
    private int role;
    private List<RoomBean> rooms;

    public long getHomeId() { return homeId; }
    public void setHomeId(long homeId) { this.homeId = homeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getInviteName() { return inviteName; }
    public void setInviteName(String inviteName) { this.inviteName = inviteName; }
    public int getHomeStatus() { return homeStatus; }
    public void setHomeStatus(int homeStatus) { this.homeStatus = homeStatus; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public List<RoomBean> getRooms() { return rooms; }
    public void setRooms(List<RoomBean> rooms) { this.rooms = rooms; }
}
