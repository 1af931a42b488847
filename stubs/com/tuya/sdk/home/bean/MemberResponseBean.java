/* Stand-in for the Tuya home SDK's cloud member record (not served). */
package com.tuya.sdk.home.bean;

public class MemberResponseBean {
    private long gid;
    private long id;
    private String name;
    private String username;
    private int dealStatus;
    private int role;

    public long getGid() { return gid; }
    public void setGid(long gid) { this.gid = gid; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getDealStatus() { return dealStatus; }
    public void setDealStatus(int dealStatus) { this.dealStatus = dealStatus; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
}
