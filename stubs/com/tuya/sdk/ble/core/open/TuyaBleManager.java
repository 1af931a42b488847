/* Stand-in for the Tuya BLE SDK's manager (not served): the home new BLE devices join. */
package com.tuya.sdk.ble.core.open;

public class TuyaBleManager {
    public static final TuyaBleManager INSTANCE = new TuyaBleManager();
    private volatile long homeId;

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }
}
