/*
 * An immutable request filled through its builder. build copies every builder field as it stands,
 * so fields never set stay 0 or null, and nothing checks them. Only payload turns the request into
 * bytes: a UTF-8 JSON object holding the two keys, the device id and the flag. The type, uuid and
 * callback travel beside the payload for whoever sends the frame.
 */
package com.tuya.sdk.bluetooth;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/** A beacon key for a device: the frame type, the keys, the device, and who hears the device's answer. */
public class BeaconKeyRequest {
    public final byte type;
    public final String beaconKey;
    public final String localKey;
    public final String uuid;
    public final String deviceId;
    public final int flag;
    /**
     * Told of the device's answer; it stays null when setCallback is never called.
     */
    public final BeaconConnector.Callback callback;

    private BeaconKeyRequest(BeaconKeyRequestBuilder b) {
        type = b.type;
        beaconKey = b.beaconKey;
        localKey = b.localKey;
        uuid = b.uuid;
        deviceId = b.deviceId;
        flag = b.flag;
        callback = b.callback;
    }

    /** What goes to the device. */
    byte[] payload() {
        JSONObject j = new JSONObject();
        j.put("beaconKey", beaconKey);
        j.put("localKey", localKey);
        j.put("devId", deviceId);
        j.put("flag", flag);
        // The object holds only four entries, so type and uuid never reach the device; the JSON
        // text is encoded as UTF-8.
        return j.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    public static class BeaconKeyRequestBuilder {
        private byte type;
        private String beaconKey;
        private String localKey;
        private String uuid;
        private String deviceId;
        private int flag;
        private BeaconConnector.Callback callback;

        public BeaconKeyRequestBuilder setType(byte type) { this.type = type; return this; }
        public BeaconKeyRequestBuilder setBeaconKey(String beaconKey) { this.beaconKey = beaconKey; return this; }
        public BeaconKeyRequestBuilder setLocalKey(String localKey) { this.localKey = localKey; return this; }
        public BeaconKeyRequestBuilder setUuid(String uuid) { this.uuid = uuid; return this; }
        public BeaconKeyRequestBuilder setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }
        public BeaconKeyRequestBuilder setFlag(int flag) { this.flag = flag; return this; }
        public BeaconKeyRequestBuilder setCallback(BeaconConnector.Callback callback) { this.callback = callback; return this; }

        public BeaconKeyRequest build() {
            return new BeaconKeyRequest(this);
        }
    }
}
