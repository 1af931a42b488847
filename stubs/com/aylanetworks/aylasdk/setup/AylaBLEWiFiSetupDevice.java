/* Stand-in for the Ayla SDK (not served): a thermostat set up over Bluetooth, as confirmed by the cloud. */
package com.aylanetworks.aylasdk.setup;

public class AylaBLEWiFiSetupDevice {
    AylaBLEWiFiSetupDevice() {
    }
}
