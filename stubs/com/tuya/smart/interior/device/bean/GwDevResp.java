/* Stand-in for the Tuya SDK's provisioned-device record (not served): its id and whether it is online. */
package com.tuya.smart.interior.device.bean;

public class GwDevResp {
    public boolean isOnline;
    private String id;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
