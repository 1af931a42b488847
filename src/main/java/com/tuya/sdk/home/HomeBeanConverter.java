/*
 * Turns server response beans for homes, rooms and members into the SDK's public beans. Each
 * single-item converter first round-trips its source through fastjson, which copies properties
 * whose names match. It then sets by hand the fields whose names differ between the two bean
 * types. The list converters apply this to each element and turn a null list into an empty one.
 */
package com.tuya.sdk.home;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.home.bean.HomeResponseBean;
import com.tuya.sdk.home.bean.MemberResponseBean;
import com.tuya.sdk.home.bean.RoomResponseBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.MemberBean;
import com.tuya.smart.home.sdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeBeanConverter {

    /**
     * Rooms are converted separately, so a null room list ends up as an empty list. The gid,
     * nickName and dealStatus values are mapped by hand onto homeId, inviteName and homeStatus.
     */
    public static HomeBean convertHome(HomeResponseBean bean) {
        HomeBean homeResult = JSON.parseObject(JSON.toJSONString(bean), HomeBean.class);
        homeResult.setRooms(convertRoomList(bean.getRooms()));
        homeResult.setHomeId(bean.getGid());
        homeResult.setInviteName(bean.getNickName());
        homeResult.setHomeStatus(bean.getDealStatus());
        homeResult.setRole(bean.getRole());
        return homeResult;
    }

    public static List<HomeBean> convertHomeList(List<HomeResponseBean> response) {
        List<HomeBean> beanList = new ArrayList<>();
        if (response == null) {
            return beanList;
        }
        for (HomeResponseBean result : response) {
            beanList.add(convertHome(result));
        }
        return beanList;
    }

    public static List<RoomBean> convertRoomList(List<RoomResponseBean> response) {
        // Unlike the home and member lists, rooms go into a CopyOnWriteArrayList, and convertHome
        // hands that list to HomeBean through setRooms.
        List<RoomBean> beanList = new CopyOnWriteArrayList<>();
        if (response == null) {
            return beanList;
        }
        for (RoomResponseBean result : response) {
            beanList.add(convertRoom(result));
        }
        return beanList;
    }

    public static List<MemberBean> convertMemberList(List<MemberResponseBean> response) {
        List<MemberBean> beanList = new ArrayList<>();
        if (response == null) {
            return beanList;
        }
        for (MemberResponseBean result : response) {
            beanList.add(convertMember(result));
        }
        return beanList;
    }

    public static RoomBean convertRoom(RoomResponseBean bean) {
        RoomBean roomBean = JSON.parseObject(JSON.toJSONString(bean), RoomBean.class);
        roomBean.setRoomId(bean.getId());
        return roomBean;
    }

    public static MemberBean convertMember(MemberResponseBean bean) {
        // After the JSON copy, gid, id, name, username and dealStatus are written into homeId,
        // memberId, nickName, account and memberStatus, overriding whatever the copy produced for
        // those fields.
        MemberBean result = JSON.parseObject(JSON.toJSONString(bean), MemberBean.class);
        result.setHomeId(bean.getGid());
        result.setMemberId(bean.getId());
        result.setNickName(bean.getName());
        result.setAccount(bean.getUsername());
        result.setMemberStatus(bean.getDealStatus());
        result.setRole(bean.getRole());
        return result;
    }
}
