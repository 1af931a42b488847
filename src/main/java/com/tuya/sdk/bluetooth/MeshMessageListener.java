/*
 * Callback receiving mesh Message objects through onMessage.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.sdk.sigmesh.bean.Message;

public interface MeshMessageListener {
    void onMessage(Message message);
}
