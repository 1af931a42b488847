/*
 * Builds the radio world for thermostat setup tests on Robolectric: setUp puts the phone on the
 * home Wi-Fi with Bluetooth enabled and permissions granted, and update rebuilds both the Wi-Fi
 * scan list and the Bluetooth LE advertisements from AylaCloud.inRange(). Each in-range thermostat
 * gets an access point whose BSSID, and a Bluetooth device whose address, both come from the last
 * twelve characters of its SSID. When the app opens a GATT connection to that device, a Gatt
 * object takes over the shadow's callback, answers the setup writes and forwards the callbacks it
 * overrides to the app's own. For a thermostat to come online, the app must write TOKEN before
 * CONNECT on the same connection. A SCAN write produces network records only after notifications
 * on SCAN_RESULT have been enabled. Call update again whenever the in-range set has changed.
 */
package com.norsatra.frontier;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.aylanetworks.aylasdk.AylaCloud;
import com.aylanetworks.aylasdk.Thermostat;
import com.aylanetworks.aylasdk.setup.AylaSetup;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's radio environment for setting up the Ayla line's thermostats, as a house and the
 * phone's user give it: the phone on its home Wi-Fi, whose password it keeps (the location and Bluetooth permissions
 * granted), the networks its Wi-Fi scan sees (among them each thermostat still waiting for setup
 * with its soft access point), and those thermostats advertising over Bluetooth LE and answering
 * the setup GATT exchange: they report the networks they see, take a setup token and Wi-Fi
 * credentials and then join the stand-in cloud.
 */
public final class HomeRadio {
    /**
     * The phone's current network; setUp stores HOME_PASSWORD for it through keepPassword.
     */
    public static final String HOME_SSID = "HomeNet";
    public static final String HOME_PASSWORD = "pass1234";
    /** Home networks the phone (and a thermostat) sees: SSID, BSSID, level, capabilities. */
    private static final String[][] NETWORKS = {
            {HOME_SSID, "10:20:30:40:50:60", "-48", "[WPA2-PSK-CCMP][ESS]"},
            {"KingI-Guest", "10:20:30:40:50:61", "-71", "[WPA2-PSK-CCMP][ESS]"},
            {"Café", "22:33:44:55:66:77", "-86", "[ESS]"}};

    /**
     * The full 128-bit form, in the Bluetooth base UUID, of the 16-bit FE28 that
     * GENERIC_SERVICE_AD advertises, so discovery and advertising name the same service.
     */
    private static final UUID GENERIC = UUID.fromString("0000FE28-0000-1000-8000-00805F9B34FB");
    /** A thermostat's advertising: the complete list of its 16-bit service UUIDs, the generic service FE28. */
    private static final byte[] GENERIC_SERVICE_AD = {3, 0x03, 0x28, (byte) 0xFE};
    /**
     * DSN sits in GENERIC, WIFI holds CONNECT, STATUS, SCAN and SCAN_RESULT, and CONNECTIVITY
     * holds TOKEN, as the Gatt constructor lays them out.
     */
    private static final UUID DSN = UUID.fromString("00000001-FE28-435B-991A-F1B21BB9BCD0");
    private static final UUID WIFI = UUID.fromString("1CF0FE66-3ECF-4D6E-A9FC-E287AB124B96");
    private static final UUID CONNECT = UUID.fromString("1F80AF6A-2B71-4E35-94E5-00F854D8F16F");
    private static final UUID STATUS = UUID.fromString("1F80AF6C-2B71-4E35-94E5-00F854D8F16F");
    private static final UUID SCAN = UUID.fromString("1F80AF6D-2B71-4E35-94E5-00F854D8F16F");
    private static final UUID SCAN_RESULT = UUID.fromString("1F80AF6E-2B71-4E35-94E5-00F854D8F16F");
    private static final UUID CONNECTIVITY = UUID.fromString("FCE3EC41-59B6-4873-AE36-FAB25BD59ADC");
    private static final UUID TOKEN = UUID.fromString("7E9869ED-4DB3-4520-88EA-1C21EF1BA834");
    /**
     * The configuration descriptor on SCAN_RESULT that the app writes to enable notifications.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private HomeRadio() {
    }

    /** The phone on its home Wi-Fi, Bluetooth on, the permissions granted; then {@link #update}. */
    public static void setUp(Application app) {
        // Grants both the older and the newer Bluetooth permissions along with location, so the
        // app's checks pass whichever set it asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Reports an available, connected Wi-Fi network (TYPE_WIFI, subtype 0) as the active one,
        // so connectivity checks see the phone online over Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Only the SSID is set; every other WifiInfo field keeps the shadow's default.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID(HOME_SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        keepPassword((WifiManager) app.getSystemService(Context.WIFI_SERVICE), HOME_SSID, HOME_PASSWORD);
        shadowOf(adapter(app)).setEnabled(true);
        // Must run after the adapter is enabled, because getBluetoothLeScanner returns null while
        // Bluetooth is off and shadowOf would then fail.
        update(app);
    }

    /** What the radios show now: the home networks and, for each thermostat waiting for setup, its access point and its advertising. */
    public static void update(Application app) {
        // Rebuilt on each call and handed to setScanResults at the end, so the phone's list is
        // exactly the three home networks plus one entry per in-range thermostat.
        List<android.net.wifi.ScanResult> seen = new ArrayList<>();
        for (String[] n : NETWORKS) {
            seen.add(wifiResult(n[0], n[1], Integer.parseInt(n[2]), n[3]));
        }
        BluetoothAdapter adapter = adapter(app);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Clearing the stored advertisements first keeps repeated calls from adding a thermostat
        // twice, and drops any thermostat that is no longer in range.
        advertised(scanner).clear();
        for (Thermostat t : AylaCloud.inRange()) {
            // The SSID must be at least twelve characters long or substring throws; for a suffix
            // AABBCCDDEEFF the regex puts a colon after every pair but the last, giving
            // AA:BB:CC:DD:EE:FF.
            String hex = t.ssid.substring(t.ssid.length() - 12);
            // The thermostat's access point is open ([ESS] only) and at -40 dBm, stronger than any
            // home network.
            seen.add(wifiResult(t.ssid, hex.replaceAll("(..)(?!$)", "$1:"), -40, "[ESS]"));
            // The same colon form serves as the Bluetooth address, so a thermostat's BSSID and its
            // BLE device share one address.
            BluetoothDevice device = adapter.getRemoteDevice(hex.replaceAll("(..)(?!$)", "$1:"));
            shadowOf(device).setName(t.ssid);
            // Each call of the interceptor builds a new Gatt bound to this thermostat, with a
            // token field of its own.
            shadowOf(device).setGattConnectionInterceptor(gatt -> new Gatt(app, t, gatt));
            // Advertises only the generic service list, at -52 dBm with timestamp 0.
            scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(GENERIC_SERVICE_AD), -52, 0));
        }
        // Replaces the whole previous Wi-Fi scan list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(seen);
    }

    /** The phone keeps this network's password: a thermostat joins the network only with that one. */
    public static void keepPassword(WifiManager wifi, String ssid, String password) {
        WifiConfiguration c = new WifiConfiguration();
        // SSID and key are wrapped in double quotes, the form WifiConfiguration uses for a text
        // SSID and passphrase; HomeNet is stored as "HomeNet", quotes included.
        c.SSID = '"' + ssid + '"';
        c.preSharedKey = '"' + password + '"';
        wifi.addNetwork(c);
    }

    private static BluetoothAdapter adapter(Application app) {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Reads the shadow's private scanResults field by reflection and returns that same collection
     * object, so clearing it changes what later scans report; if the field cannot be found or
     * read, the error is rethrown as IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private static Collection<ScanResult> advertised(ShadowBluetoothLeScanner scanner) {
        try {
            Field f = ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
            f.setAccessible(true);
            return (Collection<ScanResult>) f.get(scanner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills only SSID, BSSID, level and capabilities; the other ScanResult fields keep their
     * defaults.
     */
    private static android.net.wifi.ScanResult wifiResult(String ssid, String bssid, int level, String capabilities) {
        android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.level = level;
        r.capabilities = capabilities;
        return r;
    }

    /** A thermostat's side of a GATT connection: it answers the app's requests and passes them on to the app's callback. */
    private static final class Gatt extends BluetoothGattCallback {
        private final Application app;
        private final Thermostat thermostat;
        private final BluetoothGatt gatt;
        /**
         * The callback the app passed when connecting, read from the shadow before this object
         * replaces it; every forwarded event goes here.
         */
        private final BluetoothGattCallback appCallback;
        /**
         * Kept so reportNetworks can set each record on it, and so onCharacteristicWrite can check
         * its CCC descriptor.
         */
        private final BluetoothGattCharacteristic scanResult;
        /**
         * Work posted here runs only when the test idles the main looper.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Null until the app writes TOKEN on this connection; join refuses while it is null.
         */
        private String token;

        Gatt(Application app, Thermostat thermostat, BluetoothGatt gatt) {
            this.app = app;
            this.thermostat = thermostat;
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            // Must be read before setGattCallback(this) below; afterwards the shadow would hand
            // back this object, and every forwarder would call itself.
            appCallback = shadow.getGattCallback();
            BluetoothGattService generic = service(GENERIC, characteristic(DSN, BluetoothGattCharacteristic.PROPERTY_READ));
            // Reads of DSN return thermostat.dsn.
            generic.getCharacteristic(DSN).setValue(thermostat.dsn);
            // SCAN_RESULT and STATUS can notify and be read; CONNECT, SCAN and TOKEN take writes
            // only.
            int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ;
            scanResult = characteristic(SCAN_RESULT, notify);
            scanResult.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
            // Registers three services, GENERIC, WIFI and CONNECTIVITY, for the app's service
            // discovery to find.
            for (BluetoothGattService s : Arrays.asList(generic,
                    service(WIFI, characteristic(CONNECT, write), characteristic(STATUS, notify),
                            characteristic(SCAN, write), scanResult),
                    service(CONNECTIVITY, characteristic(TOKEN, write)))) {
                shadow.addDiscoverableService(s);
            }
            // SCAN_RESULT is the only characteristic the shadow is told to let notify.
            shadow.allowCharacteristicNotification(scanResult);
            // From here on, the shadow delivers GATT events to this object instead of to the app.
            shadow.setGattCallback(this);
            // Posted rather than called, so the connected state reaches the app only after this
            // constructor has returned and the main looper is idled.
            main.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
        }

        /**
         * Every characteristic gets both read and write permission; what the app may do with it is
         * set by the properties argument.
         */
        private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
            return new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ
                    | BluetoothGattCharacteristic.PERMISSION_WRITE);
        }

        /**
         * Builds a primary service holding the given characteristics in the order passed.
         */
        private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
            BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (BluetoothGattCharacteristic c : characteristics) {
                s.addCharacteristic(c);
            }
            return s;
        }

        /**
         * This override and the next four pass their events to the app unchanged, so the app sees
         * the exchange as if nothing stood in between.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            appCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        /**
         * The four-argument form hands the read value over with the event.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            appCallback.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            appCallback.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            if (c.getUuid().equals(TOKEN)) {
                // A later TOKEN write on the same connection replaces the earlier token.
                token = new String(v, StandardCharsets.UTF_8);
            } else if (c.getUuid().equals(CONNECT)) {
                // The CONNECT value holds the SSID from offset 0 with its length in byte 32, and
                // the password from offset 39 with its length in byte 103, both read unsigned;
                // HomeNet gives 7 in byte 32, and a value shorter than 104 bytes throws.
                join(new String(v, 0, v[32] & 0xFF, StandardCharsets.UTF_8), new String(v, 39, v[103] & 0xFF, StandardCharsets.UTF_8));
            }
            // Forwarded only after the token is stored or join has run, so by the time the app
            // sees its CONNECT write complete, thermostat.online already shows the result.
            appCallback.onCharacteristicWrite(g, c, status);
            // A SCAN write yields records only after the app has set SCAN_RESULT's CCC descriptor
            // to ENABLE_NOTIFICATION_VALUE; otherwise the write completes and no records follow.
            if (c.getUuid().equals(SCAN) && Arrays.equals(scanResult.getDescriptor(CCC).getValue(),
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                // Posted so the records follow the write callback instead of arriving inside it.
                main.post(this::reportNetworks);
            }
        }

        /** Joins the cloud when the network is one it sees, the password is that network's and a setup token came first. */
        private void join(String ssid, String password) {
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            // Checks the phone's current scan list as update built it, so the SSID must be a home
            // network or a thermostat access point.
            boolean sees = wifi.getScanResults().stream().anyMatch(s -> s.SSID.equals(ssid));
            // The token is checked before AylaSetup.joins, so without a token the password is
            // never tried; if any check fails, nothing changes and no status is sent.
            if (sees && token != null && AylaSetup.joins(wifi, ssid, password)) {
                thermostat.setupToken = token;
                thermostat.online = true;
            }
        }

        /** One 44-byte record a network (index, SSID, its length, BSSID, RSSI low byte first, security), then an empty one. */
        private void reportNetworks() {
            // Records come from the phone's current scan list, not from a list kept by the
            // thermostat.
            List<byte[]> records = new ArrayList<>();
            for (android.net.wifi.ScanResult s : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
                // The thermostat leaves out its own access point; byte 0 counts only the records
                // added, so skipping one leaves no gap in the indexes.
                if (s.SSID.equals(thermostat.ssid)) {
                    continue;
                }
                byte[] r = new byte[44];
                r[0] = (byte) records.size();
                byte[] ssid = s.SSID.getBytes(StandardCharsets.UTF_8);
                // SSID bytes fill bytes 1 to 32 and are cut at 32, while byte 33 holds the full
                // UTF-8 length; Café takes 5 bytes, since é takes two.
                System.arraycopy(ssid, 0, r, 1, Math.min(32, ssid.length));
                r[33] = (byte) ssid.length;
                // The six hex pairs of the BSSID become bytes 34 to 39; a BSSID with fewer than
                // six parts throws.
                String[] bssid = s.BSSID.split(":");
                for (int i = 0; i < 6; i++) {
                    r[34 + i] = (byte) Integer.parseInt(bssid[i], 16);
                }
                // Level -48 is 0xFFFFFFD0, so byte 40 gets D0 and byte 41 gets FF.
                r[40] = (byte) s.level;
                r[41] = (byte) (s.level >> 8);
                // WPA2 is tested first because any WPA2 string also contains WPA:
                // [WPA2-PSK-CCMP][ESS] gives 3, a WPA-only entry gives 2, and open [ESS] gives 0.
                r[42] = (byte) (s.capabilities.contains("WPA2") ? 3 : s.capabilities.contains("WPA") ? 2 : 0);
                records.add(r);
            }
            // The all-zero record always follows the others, so even an empty scan list yields one
            // notification.
            records.add(new byte[44]);
            for (byte[] r : records) {
                // Each record is set on the characteristic and notified in turn, within this one
                // call, so the app receives them in index order.
                scanResult.setValue(r);
                appCallback.onCharacteristicChanged(gatt, scanResult, r);
            }
        }
    }
}
