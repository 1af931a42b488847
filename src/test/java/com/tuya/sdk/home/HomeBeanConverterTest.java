/*
 * Converts one home with one room and one member, and checks that each value lands under its SDK
 * name: gid becomes homeId, nickName becomes inviteName, dealStatus becomes homeStatus, and room
 * id becomes roomId. A member's id becomes memberId, name becomes nickName, username becomes
 * account and dealStatus becomes memberStatus. A null home list converts to an empty list.
 */
package com.tuya.sdk.home;

import static org.junit.Assert.assertEquals;

import com.tuya.sdk.home.bean.HomeResponseBean;
import com.tuya.sdk.home.bean.MemberResponseBean;
import com.tuya.sdk.home.bean.RoomResponseBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;

import org.junit.Test;

import java.util.Collections;

/** The cloud's home and member records become the SDK's beans, renamed fields included. */
public class HomeBeanConverterTest {

    @Test
    public void homesAndMembersKeepTheirFieldsUnderTheSdkNames() {
        RoomResponseBean room = new RoomResponseBean();
        room.setId(7);
        room.setName("Hall");
        HomeResponseBean home = new HomeResponseBean();
        home.setGid(42);
        home.setName("Flat");
        home.setNickName("Ann");
        home.setDealStatus(2);
        home.setRole(1);
        home.setRooms(Collections.singletonList(room));
        MemberResponseBean member = new MemberResponseBean();
        member.setGid(42);
        member.setId(3);
        member.setName("Bob");
        member.setUsername("bob@example.com");
        // The home uses status 2 and the member status 1, so each status is shown to come from its
        // own record.
        member.setDealStatus(1);

        HomeBean h = HomeBeanConverter.convertHomeList(Collections.singletonList(home)).get(0);
        MemberBean m = HomeBeanConverter.convertMemberList(Collections.singletonList(member)).get(0);

        assertEquals(42, h.getHomeId());
        assertEquals("Flat", h.getName());
        assertEquals("Ann", h.getInviteName());
        assertEquals(2, h.getHomeStatus());
        assertEquals(7, h.getRooms().get(0).getRoomId());
        assertEquals("Hall", h.getRooms().get(0).getName());
        assertEquals(3, m.getMemberId());
        assertEquals("Bob", m.getNickName());
        assertEquals("bob@example.com", m.getAccount());
        assertEquals(1, m.getMemberStatus());
        // A null input gives a list of size 0, not an exception.
        assertEquals(0, HomeBeanConverter.convertHomeList(null).size());
    }
}
