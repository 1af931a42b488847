/* Stand-in for the Tuya BLE API's firmware upgrade listener (not served). */
package com.tuya.smart.android.ble.api;

public interface OnBleUpgradeListener {
    void onUpgrade(int percent);

    void onSuccess();

    void onFail(String errorCode, String errorMsg);
}
