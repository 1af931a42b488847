/* Stand-in for the Ayla SDK (not served): the Bluetooth descriptor that turns characteristic notifications on. */
package com.aylanetworks.aylasdk.localdevice.ble;

import java.util.UUID;

public class AylaBLEDevice {
    public static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR =
            UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
}
