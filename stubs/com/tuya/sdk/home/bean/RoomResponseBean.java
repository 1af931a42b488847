/* Stand-in for the Tuya home SDK's cloud room record (not served). */
package com.tuya.sdk.home.bean;

public class RoomResponseBean {
    private long id;
    private String name;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
