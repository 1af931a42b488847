/* Stand-in for the Ayla SDK (not served): the UUID of the Bluetooth service a thermostat in setup advertises. */
package com.aylanetworks.aylasdk.setup.ble;

import java.util.UUID;

public class AylaGenericGattService {
    public static final UUID SERVICE_UUID = UUID.fromString("0000FE28-0000-1000-8000-00805F9B34FB");
}
