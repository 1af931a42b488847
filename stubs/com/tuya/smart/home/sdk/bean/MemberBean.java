/* Stand-in for the Tuya home SDK's home member (not served). */
package com.tuya.smart.home.sdk.bean;

public class MemberBean {
    private long homeId;
    private long memberId;
    private String nickName;
    private String account;
    private int memberStatus;
    private int role;

    public long getHomeId() { return homeId; }
    public void setHomeId(long homeId) { this.homeId = homeId; }
    public long getMemberId() { return memberId; }
    public void setMemberId(long memberId) { this.memberId = memberId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public int getMemberStatus() { return memberStatus; }
    public void setMemberStatus(int memberStatus) { this.memberStatus = memberStatus; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
}
