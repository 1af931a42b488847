/* Stand-in for the Ayla SDK (not served): holds the type of a scan filter for devices offering given services. */
package com.aylanetworks.aylasdk.localdevice.ble;

import java.util.UUID;

public class AylaBLEDeviceManager {
    public static class ServiceScanFilter {
        public ServiceScanFilter(UUID[] serviceUuids) {
        }
    }
}
