/*
 * Two cloud requests made through Business.asyncRequest. activate sends product id, address,
 * Base64-encoded scan record and uuid, and expects a BLEActiveBean. cancelRequest removes a device
 * by its id.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.BLEActiveBean;
import com.tuya.smart.android.network.Business;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** The cloud calls of beacon activation: activate from the scan data, and cancel a binding. */
public class ActiveBusiness extends Business {

    public void activate(String productId, String mac, byte[] scanRecord, String uuid, ResultListener<BLEActiveBean> l) {
        Map<String, Object> p = new HashMap<>();
        p.put("productId", productId);
        p.put("mac", mac);
        // A null scan record is sent as null, not as an empty string.
        p.put("scanRecord", scanRecord == null ? null : Base64.getEncoder().encodeToString(scanRecord));
        p.put("uuid", uuid);
        asyncRequest("ble.beacon.activate", p, BLEActiveBean.class, l);
    }

    public void cancelRequest(String devId, ResultListener<Boolean> l) {
        Map<String, Object> p = new HashMap<>();
        p.put("devId", devId);
        // Without a caller's listener, a failed removal is reported as an event carrying a copy of
        // the parameters, and success is ignored.
        asyncRequest("device.remove", p, Boolean.class, l != null ? l : new ResultListener<Boolean>() {
            @Override
            public void onFailure(com.tuya.smart.android.network.http.BusinessResponse r, Boolean ok, String api) {
                EventReporter.report("ble_beacon_cancel_failed", new HashMap<>(p));
            }

            @Override
            public void onSuccess(com.tuya.smart.android.network.http.BusinessResponse r, Boolean ok, String api) {
            }
        });
    }
}
