/* Stand-in for the Tuya BLE API's connect outcome (not served): connected with an MTU, or failed. */
package com.tuya.smart.android.ble.connect.api;

public interface ConnectResponse {
    void onConnectSuccess(String uuid, int mtu);

    void onConnectError(int code, String msg);
}
