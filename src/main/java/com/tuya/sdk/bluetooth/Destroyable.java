/*
 * Single-method contract whose implementers react to an onDestroy call.
 */
package com.tuya.sdk.bluetooth;

public interface Destroyable {
    void onDestroy();
}
