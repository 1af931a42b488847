// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.bean;

public class MemberBean {
    private final long memberId;
    private final String nickName;
    private final boolean admin;

    public MemberBean(long memberId, String nickName, boolean admin) {
        this.memberId = memberId;
        this.nickName = nickName;
        this.admin = admin;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isAdmin() {
        return admin;
    }
}
