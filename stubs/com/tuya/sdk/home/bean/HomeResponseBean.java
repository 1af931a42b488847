/* Stand-in for the Tuya home SDK's cloud home record (not served): the fields its converter reads. */
package com.tuya.sdk.home.bean;

import java.util.List;

public class HomeResponseBean {
    private long gid;
    private String name;
    private String nickName;
    private int dealStatus;
    private int role;
    private List<RoomResponseBean> rooms;

    public long getGid() { return gid; }
    public void setGid(long gid) { this.gid = gid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public int getDealStatus() { return dealStatus; }
    public void setDealStatus(int dealStatus) { this.dealStatus = dealStatus; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public List<RoomResponseBean> getRooms() { return rooms; }
    public void setRooms(List<RoomResponseBean> rooms) { this.rooms = rooms; }
}
