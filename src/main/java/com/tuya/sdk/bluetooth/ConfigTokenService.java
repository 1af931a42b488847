package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.core.bean.BLEActiveBean;
import com.tuya.sdk.ble.core.bean.BLERegisterBean;
import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.sdk.ble.core.connect.bean.SecurityRandomEncrypt;
import com.tuya.sdk.ble.core.connect.bean.SecurityServerCert;
import com.tuya.smart.android.network.Business;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cloud calls of BLE activation and upkeep: register, activate, keys, time, data and firmware reports. */
public class ConfigTokenService extends Business {

    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    public void registerVirtualDevice(boolean newAuthKey, String uuid, String authKey, String productId, String mac,
                                      ResultListener<BLERegisterBean> l) {
        asyncRequest("ble.device.register", params("newAuthKey", newAuthKey, "uuid", uuid, "authKey", authKey,
                "productId", productId, "mac", mac), BLERegisterBean.class, l);
    }

    public void activate(boolean newAuthKey, String devId, String authKey, String productId, String pv, String dv,
                         String mv, boolean isShare, boolean needBeaconKey, ResultListener<BLEActiveBean> l) {
        asyncRequest("ble.device.activate", params("newAuthKey", newAuthKey, "devId", devId, "authKey", authKey,
                "productId", productId, "pv", pv, "dv", dv, "mv", mv, "isShare", isShare,
                "needBeaconKey", needBeaconKey), BLEActiveBean.class, l);
    }

    public void getAuthKey(String uuid, ResultListener<AuthKeyBean> l) {
        asyncRequest("ble.device.authkey", params("uuid", uuid), AuthKeyBean.class, l);
    }

    /** The cloud's time, in seconds. */
    public void getServerTime(ResultListener<Long> l) {
        asyncRequest("time.get", params(), Long.class, l);
    }

    public void queryData(String devId, String key, ResultListener<String> l) {
        asyncRequest("ble.device.data", params("devId", devId, "key", key), String.class, l);
    }

    public void queryDataByType(String devId, String type, ResultListener<String> l) {
        asyncRequest("ble.device.data", params("devId", devId, "type", type), String.class, l);
    }

    public void uploadDeviceMetaData(String devId, String metaData, ResultListener<Boolean> l) {
        asyncRequest("ble.device.meta", params("devId", devId, "metaData", metaData), Boolean.class, l);
    }

    public void updateUpgradeResult(String devId, int type, String version, ResultListener<Boolean> l) {
        asyncRequest("ble.device.upgraded", params("devId", devId, "type", type, "version", version), Boolean.class, l);
    }

    public void updateFirmwareInfo(String devId, String dv, String pv, String mv, ResultListener<Boolean> l) {
        asyncRequest("ble.device.firmware", params("devId", devId, "dv", dv, "pv", pv, "mv", mv), Boolean.class, l);
    }

    public void updateAllFirmware(String devId, List<Integer> otaChannels, String pv, ResultListener<Boolean> l) {
        asyncRequest("ble.device.firmware", params("devId", devId, "otaChannels", otaChannels, "pv", pv), Boolean.class, l);
    }

    /** History records a device kept while offline, as a JSON list. */
    public void uploadDps(String devId, String gwId, String dps, ResultListener<Boolean> l) {
        asyncRequest("ble.device.history", params("devId", devId, "gwId", gwId, "dps", dps), Boolean.class, l);
    }

    /** v4 certificate check, step 1: the cloud's certificate. */
    public void requestServerCert(ResultListener<SecurityServerCert> l) {
        asyncRequest("ble.cert.server", params(), SecurityServerCert.class, l);
    }

    /** Step 2: the device's random, encrypted by the cloud. */
    public void encryptRandom(String random, ResultListener<SecurityRandomEncrypt> l) {
        asyncRequest("ble.cert.encrypt", params("random", random), SecurityRandomEncrypt.class, l);
    }

    /** Step 3: the cloud checks the device's certificate against the one it knows and answers a random. */
    public void validateDeviceCert(String deviceCert, String knownCert, ResultListener<String> l) {
        asyncRequest("ble.cert.validate", params("deviceCert", deviceCert, "knownCert", knownCert), String.class, l);
    }

    /** Step 4: whether the device signed the cloud's random with the certificate's key. */
    public void verifyServerRandom(String deviceCert, String serverRandom, String sign, ResultListener<Boolean> l) {
        asyncRequest("ble.cert.verify", params("deviceCert", deviceCert, "serverRandom", serverRandom, "sign", sign),
                Boolean.class, l);
    }

    /** Records a device kept while offline, read over the data channel, as a JSON list. */
    public void uploadBigData(String devId, String gwId, String dps, ResultListener<Boolean> l) {
        uploadDps(devId, gwId, dps, l);
    }

    private String deviceId;

    /** The device this service now acts for, once its id is known. */
    public void saveDeviceId(String devId) {
        deviceId = devId;
    }

    /** The devices that joined the cloud with a provisioning token. */
    public void queryConfigDevices(String token, ResultListener<com.tuya.smart.interior.config.bean.ConfigDevResp> l) {
        asyncRequest("device.config.list", params("token", token), com.tuya.smart.interior.config.bean.ConfigDevResp.class, l);
    }

    /** Tells the cloud the device finished activation. */
    public void onDeviceActivated(String devId) {
        asyncRequest("device.activated", params("devId", devId), Boolean.class, new ResultListener<Boolean>() {
            @Override
            public void onFailure(com.tuya.smart.android.network.http.BusinessResponse r, Boolean ok, String api) {
                com.tuya.smart.android.common.utils.L.e("tyble_ConfigTokenService", "activated report failed: " + r.getErrorCode());
            }

            @Override
            public void onSuccess(com.tuya.smart.android.network.http.BusinessResponse r, Boolean ok, String api) {
            }
        });
    }
}
