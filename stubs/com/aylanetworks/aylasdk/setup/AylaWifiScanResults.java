/* Stand-in for the Ayla SDK (not served): the Wi-Fi networks a thermostat sees. */
package com.aylanetworks.aylasdk.setup;

public class AylaWifiScanResults {
    public static class Result {
        public String ssid;
        public int signal;
        public String security;
    }

    public Result[] results;
}
