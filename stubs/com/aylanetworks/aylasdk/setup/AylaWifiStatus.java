/* Stand-in for the Ayla SDK (not served): a thermostat's report after it joined a Wi-Fi network and the cloud. */
package com.aylanetworks.aylasdk.setup;

public class AylaWifiStatus {
    private final String dsn;

    AylaWifiStatus(String dsn) {
        this.dsn = dsn;
    }

    public String getDsn() {
        return dsn;
    }

    @Override
    public String toString() {
        return "AylaWifiStatus{dsn=" + dsn + ", connected}";
    }
}
