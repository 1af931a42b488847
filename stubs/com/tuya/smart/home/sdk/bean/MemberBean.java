// Stand-in for the Tuya home SDK (not served): written from the calls in tw.rendalia.kikit; filled by the in-memory cloud in com.tuya.smart.home.sdk.TuyaCloud.
package com.tuya.smart.home.sdk.bean;

/**
 * Holds one home member's fields. Admin has no setter, so only the three-argument constructor sets
 * it; the no-argument constructor leaves it false.
 */
public class MemberBean {
    private long memberId;
    private String nickName;
    private boolean admin;
    private long homeId;
    private String account;
    private int memberStatus;
    private int role;

    public MemberBean(long memberId, String nickName, boolean admin) {
        this.memberId = memberId;
        this.nickName = nickName;
        this.admin = admin;
    }

    /** Filled field by field (com.tuya.sdk.home.HomeBeanConverter). */
    public MemberBean() {
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isAdmin() {
        return admin;
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
