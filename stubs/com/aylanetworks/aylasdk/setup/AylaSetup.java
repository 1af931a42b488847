/*
 * Stand-in for the Ayla SDK (not served): Wi-Fi (soft access point) setup of a thermostat of the
 * in-memory cloud. The thermostats waiting for setup are the access points this scan finds
 * ("KingI-" and 12 hex digits); the networks a thermostat sees are those of the phone's Wi-Fi scan
 * (WifiManager.getScanResults); given one of them, its password (the one the phone keeps for it in
 * WifiManager.getConfiguredNetworks, any where it keeps none) and a setup token it joins the cloud, and
 * registration then puts it on the user's list.
 */
package com.aylanetworks.aylasdk.setup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.Thermostat;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AylaSetup {
    private final WifiManager wifiManager;
    private Thermostat device;

    public AylaSetup(Context context, AylaSessionManager sessionManager) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private boolean noDevice(ErrorListener errorListener) {
        if (device == null) {
            AylaCloud.fail(errorListener, new AylaError(AylaError.ErrorType.AylaError, "not connected to a device"));
        }
        return device == null;
    }

    public void scanAPsWithRegex(int timeoutInSeconds, String regex, Response.Listener<ScanResult[]> listener,
                                 ErrorListener errorListener) {
        List<ScanResult> found = new ArrayList<>();
        for (Thermostat t : AylaCloud.inRange()) {
            if (Pattern.compile(regex).matcher(t.ssid).find()) {
                ScanResult r = new ScanResult();
                r.SSID = t.ssid;
                r.level = -45;
                found.add(r);
            }
        }
        AylaCloud.ok(listener, found.toArray(new ScanResult[0]));
    }

    public void connectToNewDevice(String ssid, int timeoutInSeconds, Response.Listener<AylaSetupDevice> listener,
                                   ErrorListener errorListener) {
        for (Thermostat t : AylaCloud.inRange()) {
            if (t.ssid.equals(ssid)) {
                device = t;
                AylaCloud.ok(listener, new AylaSetupDevice(t.dsn));
                return;
            }
        }
        AylaCloud.fail(errorListener, new AylaError(AylaError.ErrorType.AylaError, "no access point " + ssid));
    }

    public void startDeviceScanForAccessPoints(Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                               ErrorListener errorListener) {
        if (!noDevice(errorListener)) {
            AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
        }
    }

    /** The networks the device sees, without those whose name matches the regex. */
    public void fetchDeviceAPsWithRegex(String regex, Response.Listener<AylaWifiScanResults> listener,
                                        ErrorListener errorListener) {
        if (noDevice(errorListener)) {
            return;
        }
        List<AylaWifiScanResults.Result> seen = new ArrayList<>();
        for (ScanResult s : wifiManager.getScanResults()) {
            if (!Pattern.compile(regex).matcher(s.SSID).find()) {
                AylaWifiScanResults.Result r = new AylaWifiScanResults.Result();
                r.ssid = s.SSID;
                r.signal = s.level;
                r.security = s.capabilities;
                seen.add(r);
            }
        }
        AylaWifiScanResults results = new AylaWifiScanResults();
        results.results = seen.toArray(new AylaWifiScanResults.Result[0]);
        AylaCloud.ok(listener, results);
    }

    public void connectDeviceToService(String ssid, String password, String setupToken, Double latitude,
                                       Double longitude, int timeoutInSeconds,
                                       Response.Listener<AylaWifiStatus> listener, ErrorListener errorListener) {
        if (noDevice(errorListener)) {
            return;
        }
        if (wifiManager.getScanResults().stream().noneMatch(s -> ssid.equals(s.SSID))) {
            AylaCloud.fail(errorListener, new AylaError(AylaError.ErrorType.AylaError, "no network " + ssid));
            return;
        }
        if (!joins(wifiManager, ssid, password)) {
            AylaCloud.fail(errorListener, new AylaError(AylaError.ErrorType.AylaError, "InvalidKey: " + ssid));
            return;
        }
        device.online = true;
        device.setupToken = setupToken;
        AylaCloud.ok(listener, new AylaWifiStatus(device.dsn));
    }

    /** Whether a thermostat joins this network with this password: the one the phone keeps for it, any where it keeps none. */
    public static boolean joins(WifiManager wifi, String ssid, String password) {
        return wifi.getConfiguredNetworks().stream().filter(c -> c.SSID.equals('"' + ssid + '"')).reduce((a, b) -> b)
                .map(c -> c.preSharedKey).map(k -> k.equals('"' + password + '"')).orElse(true);
    }

    public void reconnectToOriginalNetwork(int timeoutInSeconds,
                                           Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                           ErrorListener errorListener) {
        AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
    }

    public void confirmDeviceConnected(int timeoutInSeconds, String dsn, String setupToken,
                                       Response.Listener<AylaSetupDevice> listener, ErrorListener errorListener) {
        Thermostat t = AylaCloud.connected(dsn, setupToken);
        if (t == null) {
            AylaCloud.fail(errorListener, AylaCloud.serverError(404, "{\"error\":\"Device not connected\"}"));
        } else {
            AylaCloud.ok(listener, new AylaSetupDevice(t.dsn));
        }
    }

    public void exitSetup(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        device = null;
        AylaCloud.ok(listener, new AylaAPIRequest.EmptyResponse());
    }
}
