/*
 * Stand-in for the Tuya IoT App SDK (not served): the device calls the panel makes.
 */
package com.tuya.iotapp.device.api;

import com.tuya.iotapp.device.bean.DeviceBean;
import com.tuya.iotapp.device.bean.DeviceSpecificationBean;
import com.tuya.iotapp.device.bean.DeviceStatusBean;
import com.tuya.iotapp.network.response.ResultListener;

import java.util.List;

public interface IDevice {
    void queryDeviceInfo(String devId, ResultListener<DeviceBean> listener);

    void queryDeviceSpecification(String devId, ResultListener<DeviceSpecificationBean> listener);

    void queryDeviceStatus(String devId, ResultListener<List<DeviceStatusBean>> listener);

    void sendCommands(String devId, List<DeviceStatusBean> commands, ResultListener<Boolean> listener);
}
