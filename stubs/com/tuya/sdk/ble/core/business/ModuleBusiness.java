/*
 * Stand-in for the Tuya BLE SDK's device cloud calls (not served): asks the cloud for a device
 * ("device.get") and keeps what it answered, and removes a device ("device.remove").
 */
package com.tuya.sdk.ble.core.business;

import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.interior.device.bean.DeviceRespBean;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleBusiness extends Business {
    public static final ModuleBusiness INSTANCE = new ModuleBusiness();
    private final Map<String, DeviceRespBean> devices = new ConcurrentHashMap<>();

    public void queryDev(String devId, ITuyaDataCallback<DeviceBean> callback) {
        asyncRequest("device.get", Collections.singletonMap("devId", devId), DeviceRespBean.class,
                new ResultListener<DeviceRespBean>() {
                    @Override
                    public void onFailure(BusinessResponse r, DeviceRespBean d, String api) {
                        callback.onError(r.getErrorCode(), r.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse r, DeviceRespBean d, String api) {
                        devices.put(devId, d);
                        callback.onSuccess(getDeviceBean(devId));
                    }
                });
    }

    public DeviceBean getDeviceBean(String devId) {
        DeviceRespBean d = devId == null ? null : devices.get(devId);
        if (d == null) {
            return null;
        }
        DeviceBean bean = new DeviceBean(d.getDevId(), d.getName(), d.getProductId(), null);
        bean.setDeviceBizPropBean(d.getDeviceBizPropBean());
        bean.localKey = d.getLocalKey();
        if (d.getMeta() != null) {
            bean.getMeta().putAll(d.getMeta());
        }
        return bean;
    }

    public DeviceRespBean getDeviceRespBean(String devId) {
        return devId == null ? null : devices.get(devId);
    }

    public void removeDevice(String devId, IResultCallback callback) {
        asyncRequest("device.remove", Collections.singletonMap("devId", devId), Boolean.class,
                new ResultListener<Boolean>() {
                    @Override
                    public void onFailure(BusinessResponse r, Boolean ok, String api) {
                        callback.onError(r.getErrorCode(), r.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse r, Boolean ok, String api) {
                        devices.remove(devId);
                        callback.onSuccess();
                    }
                });
    }
}
