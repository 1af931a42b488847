/* Stand-in for the Tuya BLE SDK's link failure (not served). */
package com.tuya.sdk.ble.service.exception;

public class BleConnectionException extends Exception {
    public BleConnectionException(String message) {
        super(message);
    }
}
