/* Stand-in for the Ayla SDK (not served): the thermostat whose access point setup has joined. */
package com.aylanetworks.aylasdk.setup;

public class AylaSetupDevice {
    private final String dsn;

    AylaSetupDevice(String dsn) {
        this.dsn = dsn;
    }

    public String getDsn() {
        return dsn;
    }
}
