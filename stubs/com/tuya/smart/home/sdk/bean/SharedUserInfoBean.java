// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.bean;

/** One share between two accounts: the id names the share, the user is the other side of it. */
public class SharedUserInfoBean {
    private final long memeberId;
    private final long homeId;
    private final String userName;

    public SharedUserInfoBean(long memeberId, long homeId, String userName) {
        this.memeberId = memeberId;
        this.homeId = homeId;
        this.userName = userName;
    }

    /** (sic: the callers use this spelling) */
    public long getMemeberId() {
        return memeberId;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getUserName() {
        return userName;
    }
}
