/*
 * Provisions a BLE device onto Wi-Fi: it scans for peripherals advertising one GATT service,
 * connects to a chosen one, reads its unique id, and collects the access points the device
 * reports. It then sends a setup token and the home-network credentials, and registers the device
 * with the cloud through the Ayla SDK. One shared instance is also the GATT callback, so the
 * current device, the cached services and characteristics, the Wi-Fi list and the pending
 * completion lambdas all live on it and serve one device at a time. Calls must come in order
 * (scanDevices, setDevice, scanForAccessPoints, then makeDeviceConnectToHomeAccessPoints), because
 * each step relies on state that the callbacks of the previous step filled in. The steps advance
 * through chains of GATT callbacks rather than return values, and timers bound the waits.
 */
package tw.rendalia.norsatra

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.util.Log

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.localdevice.ble.AylaBLEDevice
import com.aylanetworks.aylasdk.localdevice.ble.AylaBLEDeviceManager
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetup
import com.aylanetworks.aylasdk.setup.AylaBLEWiFiSetupDevice
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate
import com.aylanetworks.aylasdk.setup.ble.AylaGenericGattService
import com.aylanetworks.aylasdk.util.ObjectUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.frontier.activity.SearchActivity
import com.norsatra.frontier.util.AccountManager

import java.util.Timer
import java.util.UUID

import kotlin.concurrent.timerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as its own BluetoothGattCallback; each GATT event below advances a step that a public
 * method started, and reaches the caller through the completion lambdas stored in fields.
 */
class AylaBLEWifiSetupManager : BluetoothGattCallback() {

    companion object {

        var TAG = "AylaBLEWifiSetupManager"

        /**
         * These UUIDs are matched against discovered services and characteristics; the generic
         * service holds the unique-id characteristic that is read right after discovery.
         */
        val AYLA_GENERIC_GATT_SERVICE_UUID = UUID.fromString("0000FE28-0000-1000-8000-00805F9B34FB")
        val DEVICE_UNIQUE_ID_CHARACTERISTIC_UUID = UUID.fromString("00000001-FE28-435B-991A-F1B21BB9BCD0")

        /**
         * The configuration service carries the scan trigger, the scan-result notifications, and
         * the connect and status characteristics; onServicesDiscovered dereferences it
         * unconditionally, so it must be present.
         */
        val WIFI_CONFIGURATION_GATT_SERVICE_UUID = UUID.fromString("1CF0FE66-3ECF-4D6E-A9FC-E287AB124B96")
        val CONNECT_CHARECTERISTIC_UUID = UUID.fromString("1F80AF6A-2B71-4E35-94E5-00F854D8F16F")
        val STATUS_CHARACTERISTIC_UUID = UUID.fromString("1F80AF6C-2B71-4E35-94E5-00F854D8F16F")
        val SCAN_CHARACTERISTIC_UUID = UUID.fromString("1F80AF6D-2B71-4E35-94E5-00F854D8F16F")
        val SCAN_RESULT_CHARACTERISTIC_UUID = UUID.fromString("1F80AF6E-2B71-4E35-94E5-00F854D8F16F")

        /**
         * The connectivity service holds the characteristic that receives the setup token; it must
         * also be present after discovery.
         */
        val AYLA_CONNECTIVITY_GATT_SERVICE_UUID = UUID.fromString("FCE3EC41-59B6-4873-AE36-FAB25BD59ADC")
        val SETUP_TOKEN_CHATACTERISTIC_UUID = UUID.fromString("7E9869ED-4DB3-4520-88EA-1C21EF1BA834")

        /**
         * A single instance is created on first access; because it is the callback passed to
         * connectGatt, every device shares its state.
         */
        @JvmStatic
        val instance: AylaBLEWifiSetupManager by lazy { AylaBLEWifiSetupManager() }
    }

    /**
     * Wraps a scanned peripheral, its open GATT connection and the id read from it; gatt is set
     * only once the connection succeeds, and dsn only after the unique-id read.
     */
    class Device : SearchActivity.HasDisplayName {
        var scanResult: ScanResult? = null
        var gatt: BluetoothGatt? = null
        var dsn: String = ""

        /**
         * Byte offsets of the connect payload: the SSID in 0..31 with its length at 32, six bytes
         * at 33..38 left zero, the key in 39..102 with its length at 103, and the security byte at
         * 104, for 105 bytes in all.
         */
        companion object {
            val ssidPos = 0
            var ssidLengthPos = 32
            var ssidBssidPos = 33
            var keyPos = 39
            var keyLengthPos = 103
            var securityPos = 104
        }

        /**
         * Falls back to a fixed label when the scan result or its advertised name is missing.
         */
        override fun displayName(): String {
            return this.scanResult?.device?.name ?: "BLE Device"
        }
    }

    /**
     * Parses one scan-result notification; every field is read from a fixed offset, so the array
     * needs at least 43 bytes, even though a size other than 44 is only logged.
     */
    class WiFiScanResult(data: ByteArray) {
        var index = 0x00
        var ssid = ""
        var bssid = ""
        var rssi = 0
        var security = 0

        /**
         * An all-zero BSSID marks the end of the list in onCharacteristicChanged, not a real
         * network.
         */
        val valid: Boolean get() = bssid != "000000000000"

        /**
         * Maps RSSI to 0..4 bars, with zero meaning no reading: -85 fails the -70 test and passes
         * -90, giving 3, while -120 falls through to 1.
         */
        val bars: Int get() {
            return when {
                rssi == 0 -> 0
                rssi >= -70 -> 4
                rssi >= -90 -> 3
                rssi >= -110 -> 2
                else -> 1
            }
        }

        /**
         * Offsets: the index at 0, the SSID bytes from 1, the SSID length at 33, six BSSID bytes
         * at 34..39, a two-byte RSSI with its low byte at 40 and high byte at 41, and security at
         * 42.
         */
        companion object {
            val indexPos = 0

            var ssidPos = 1
            var ssidLengthPos = 33

            var bssidPos = 34

            var rssiPos = 40

            var securityPos = 42
        }

        init {
            if (data.size != 44) {
                Log.d(TAG, "warning ssid length != 44, got ${data.size}")
                FirebaseCrashlytics.getInstance().log("warning ssid length != 44, got ${data.size}")
            }

            FirebaseCrashlytics.getInstance().log("data:  ${data.joinToString{"%02X".format(it)}}")

            index = data[indexPos].toInt()

            // ssid
            val ssidLength = (data[WiFiScanResult.ssidLengthPos].toInt() and 0xFF)
                .coerceAtMost(WiFiScanResult.ssidLengthPos - WiFiScanResult.ssidPos)
            // The length byte is masked to 0..255 and capped at 32, the room between the SSID
            // start and the length slot, so 0x05 reads bytes 1..5 and 0xFF reads only 32 bytes.
            FirebaseCrashlytics.getInstance().log("ssid Length: ${ssidLength}")
            ssid = String(data.copyOfRange(WiFiScanResult.ssidPos, WiFiScanResult.ssidPos + ssidLength), Charsets.UTF_8)

            // bssid
            bssid = ""
            // Each BSSID byte becomes two uppercase hex digits, giving the 12-character string
            // that valid compares against.
            data.copyOfRange(WiFiScanResult.bssidPos, WiFiScanResult.bssidPos + 6).forEach {
                bssid += "%02X".format(it)
            }

            // rssi
            rssi = ((data[WiFiScanResult.rssiPos+1].toInt() shl 8) or data[WiFiScanResult.rssiPos].toInt())
            // Both bytes are sign-extended before combining: a low byte of 0xBA and a high byte of
            // 0xFF give (-1 shl 8) or -70, which is -70, so four bars.
            Log.d(TAG, "rssi: ${rssi}, ${rssi.toShort()}")

            // security
            security = data[WiFiScanResult.securityPos].toInt()
        }
    }

    /**
     * Fetched in initialize; scanDevices dereferences it with !!, so initialize must run first.
     */
    private var bluetoothAdapter : BluetoothAdapter? = null
    private var context: Context? = null
    /**
     * Created in scanDevices with the Session-ATMOZ session and used by confirmDeviceConnected;
     * while it is null, that confirmation never calls back, and only the caller's timer ends the
     * flow.
     */
    var setup: AylaBLEWiFiSetup? = null

    // cache some characteristics
    var wifiConfigureService: BluetoothGattService? = null
    /**
     * Filled in onServicesDiscovered and kept across connections until a later discovery
     * overwrites them.
     */
    var setupTokenChar: BluetoothGattCharacteristic? = null
    var aylaConnectivityService: BluetoothGattService? = null
    var scanChar: BluetoothGattCharacteristic? = null
    var connectChar: BluetoothGattCharacteristic? = null
    var statusChar: BluetoothGattCharacteristic? = null
    var scanResultChar: BluetoothGattCharacteristic? = null
    /**
     * The descriptor written to turn on scan-result notifications; onDescriptorWrite matches its
     * UUID to decide when to write the scan characteristic.
     */
    var scanResultCCCRDesc: BluetoothGattDescriptor? = null

    /**
     * Pending callbacks: onConnectionStateChange consumes setDeviceCompletion,
     * onCharacteristicWrite consumes the two write completions, and onCharacteristicChanged
     * consumes scanWifiCompletion. Assigning one replaces any earlier pending one.
     */
    var setDeviceCompletion: ((Exception?) -> Unit)? = null
    var writeTokenCompletion: ((Int) -> Unit)? = null
    var writeSSIDCompletion: ((Int) -> Unit)? = null
    var scanWifiCompletion: ((ArrayList<WiFiScanResult>?, Exception?) -> Unit)? = null

    /**
     * The device chosen by setDevice; later steps dereference it and its gatt with !!, so they
     * need a successful setDevice first.
     */
    var _currentDevice: Device? = null

    /**
     * Access points collected from notifications; cleared at each scanForAccessPoints and
     * consulted for the security byte when connecting.
     */
    val wifiList = ArrayList<WiFiScanResult>()

    /**
     * The lazy is read at once, so each call simply fetches the system adapter, which can be null
     * on hardware without Bluetooth.
     */
    fun initialize(context: Context) {
        this.context = context

        this.bluetoothAdapter = lazy(LazyThreadSafetyMode.NONE, {
            val bluetoothManager = context.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothManager.adapter
        }).value
    }

    /**
     * Accepts any display item, but only a Device proceeds; the connection opens with autoConnect
     * false, and its outcome arrives in onConnectionStateChange.
     */
    fun setDevice(device: Any, completion: (Exception?) -> Unit) {
        _currentDevice = device as? Device

        if (_currentDevice == null) {
            Log.e(TAG, "device is not Setup Device (pls screenshot to engineers)")
            completion(Exception("device is not Setup Device (pls screenshot to engineers)"))
            return
        }

        Log.d(TAG, "bond state: ${_currentDevice?.scanResult?.device?.bondState}")
        Log.d(TAG, "bond state: ${_currentDevice?.scanResult?.device?.address}")

        // The completion is stored before connectGatt so that the asynchronous connection callback
        // finds it.
        setDeviceCompletion = completion
        _currentDevice?.scanResult?.device?.connectGatt(context, false, this)
    }

    /**
     * Closes the GATT connection without waiting for a disconnect callback and reports success at
     * once, also when no device was chosen; the cached characteristics and _currentDevice are
     * kept.
     */
    fun disconnect(completion: ((Exception?) -> Unit)) {
        val currentDevice: Device = _currentDevice ?: kotlin.run {
            completion(null)
            return
        }

        currentDevice.gatt?.close()
        completion(null)
    }

    /**
     * Runs a timed BLE scan and reports each unique device that advertises the generic service; a
     * disabled adapter fails at once without scanning.
     */
    fun scanDevices(context: Context, timeoutSecond: Int, completion: (devices: List<SearchActivity.HasDisplayName>?, error: Exception?) -> Unit) {
        Log.d(TAG, "scanDevice start scan")
        initialize(context)
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager("Session-ATMOZ")
        setup = AylaBLEWiFiSetup(context, sessionManager)

        val serviceUUIDStrings = arrayOf<UUID>(AylaGenericGattService.SERVICE_UUID)
        var devices = ArrayList<SearchActivity.HasDisplayName>()

        val scanFilter = AylaBLEDeviceManager.ServiceScanFilter(serviceUUIDStrings)

        if (!bluetoothAdapter!!.isEnabled) {
            completion(null, Exception("bluetooth is not enable"))
            return
        }

        val scanner = bluetoothAdapter!!.bluetoothLeScanner
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val address = result.device?.address
                // Drops any result whose advertised service UUIDs include none from
                // serviceUUIDStrings.
                if (serviceUUIDStrings.none { uuid -> result.scanRecord?.serviceUuids?.any { it.uuid == uuid } == true }) return
                // Repeated advertisements from one address are ignored, so each peripheral appears
                // once; the cast holds because only Device objects are added.
                if (devices.none { (it as Device).scanResult?.device?.address == address }) {
                    devices.add(Device().apply { scanResult = result })
                }
            }
        }
        // Fires 200 ms before the requested timeout (10 s gives 9800 ms), stops the scan and hands
        // the list to the main thread; an empty list is reported as success.
        val scanTimer = Timer()
        scanTimer.schedule(timerTask {
            scanner.stopScan(scanCallback)
            scanTimer.cancel()
            GlobalScope.launch(Dispatchers.Main) { completion(devices, null) }
        }, timeoutSecond * 1000L - 200)

        scanner.startScan(scanCallback)
    }

    /**
     * requestMtu starts a chain: onMtuChanged, service discovery, the unique-id read, enabling
     * notifications and writing the scan characteristic. Results then stream into wifiList until
     * an all-zero BSSID ends the list.
     */
    fun scanForAccessPoints(timeoutSecond: Int, completion: (ArrayList<WiFiScanResult>?, Exception?) -> Unit) {
        Log.d(TAG, "scanForAccessPoints: ${timeoutSecond}")

        wifiList.clear()
        // Whichever comes first, the timeout or the end marker, clears scanWifiCompletion so that
        // the other path finds nothing pending. The wrapper also cancels the timer. Unlike the
        // other timers, this one has no 200 ms margin: 15 s gives 15000 ms.
        val timer = Timer()
        timer.schedule(timerTask {
            timer.cancel()
            scanWifiCompletion = null
            GlobalScope.launch(Dispatchers.Main) { completion(null, Exception("scan access points timeout")) }
        }, (timeoutSecond * 1000).toLong())
        scanWifiCompletion = { list, error ->
            scanWifiCompletion = null
            timer.cancel()
            completion(list, error)
        }

        // A 512-byte MTU lets each 44-byte scan record fit in one notification, since the default
        // BLE MTU of 23 carries only 20 bytes of payload. The characteristics that later steps use
        // exist only after this chain completes.
        _currentDevice!!.gatt!!.requestMtu(512)
    }

    /**
     * Needs scanForAccessPoints to have run on the connected device, since it uses connectChar,
     * setupTokenChar, the dsn and wifiList. It writes a fresh setup token, writes the credentials
     * from that write's callback, then confirms and registers through the cloud.
     */
    fun makeDeviceConnectToHomeAccessPoints(context: Context, ssid: String, password: String, timeoutSecond: Int, completion: ((Exception?) -> Unit)) {

        FirebaseCrashlytics.getInstance().log("makeDeviceConnectToHomeAccessPoints")
        Log.d(TAG, "makeDeviceConnectToHomeAccessPoints")
        SetupManager.instance.logCurrentSSID(context)

        // A new token is made for each attempt and kept on SetupManager, so confirmDeviceConnected
        // and registerDevice send the value the device received.
        SetupManager.instance.setupToken = ObjectUtils.generateRandomToken(8)
        FirebaseCrashlytics.getInstance().setCustomKey("setupToken", SetupManager.instance.setupToken ?: "")
        FirebaseCrashlytics.getInstance().log("setup token: ${SetupManager.instance.setupToken}")

        // Every exit takes completionBlock and nulls it under completionLock, so the timeout, a
        // failed token write and the confirmation result together reach the caller at most once.
        var completionBlock: ((Exception?) -> Unit)? = completion
        val completionLock = Any()

        // completion and cancel timer
        val timer = Timer()
        // Fires 200 ms before the timeout (30 s gives 29800 ms); it drops writeTokenCompletion so
        // a late token write does nothing, and reports the timeout only if no other path has
        // completed.
        timer.schedule(timerTask {
            timer.cancel()
            writeTokenCompletion = null
            if (synchronized(completionLock) { completionBlock.also { completionBlock = null } } != null) {
                GlobalScope.launch(Dispatchers.Main) { completion(Exception("connect to home access point timeout")) }
            }
        }, timeoutSecond * 1000L - 200)

        Log.d(TAG, "sendSetupToken")
        // Runs from onCharacteristicWrite on the GATT callback thread; a non-success status
        // cancels the timer and fails at once.
        writeTokenCompletion = { status ->
            Log.d(TAG, "sendSetupToken status: ${status}")
            if (status != BluetoothGatt.GATT_SUCCESS) {
                timer.cancel()
                synchronized(completionLock) { completionBlock.also { completionBlock = null } }?.invoke(Exception("send setup token status: ${status}"))
            } else {
                // connect characteristic layout follows the Device positions
                val data = ByteArray(Device.securityPos + 1)
                // For example, SSID "Home" fills bytes 0..3 and sets data[32] to 4, and an 8-byte
                // password fills 39..46 and sets data[103] to 8; bytes 33..38 stay zero.
                val ssidBytes = ssid.toByteArray(Charsets.UTF_8)
                ssidBytes.copyInto(data, Device.ssidPos)
                data[Device.ssidLengthPos] = ssidBytes.size.toByte()
                val keyBytes = password.toByteArray(Charsets.UTF_8)
                keyBytes.copyInto(data, Device.keyPos)
                data[Device.keyLengthPos] = keyBytes.size.toByte()
                // Security comes from the first scanned entry with the same SSID and defaults to 0
                // when the network was not in the scan list.
                data[Device.securityPos] = (wifiList.firstOrNull { it.ssid == ssid }?.security ?: 0).toByte()
                connectChar!!.value = data
                // Confirmation starts right after this write is issued, without waiting for its
                // callback; that callback's status only reaches writeSSIDCompletion, if one is
                // set.
                _currentDevice!!.gatt!!.writeCharacteristic(connectChar)

                confirmDeviceConnected(context) { error ->
                    timer.cancel()
                    synchronized(completionLock) { completionBlock.also { completionBlock = null } }?.invoke(error)
                }
            }
        }

        // This write starts the sequence; its result comes back through onCharacteristicWrite to
        // writeTokenCompletion above.
        setupTokenChar!!.setValue(SetupManager.instance.setupToken)
        _currentDevice!!.gatt!!.writeCharacteristic(setupTokenChar)
    }

    /**
     * Asks the cloud to confirm that the device came online under the setup token, then registers
     * it; an error whose message contains 424 or 404 also leads on to registration instead of
     * failing.
     */
    internal fun confirmDeviceConnected(context: Context, completion: (Exception?) -> Unit) {
        Log.d(TAG, "confirmDeviceConnected")
        setup?.confirmDeviceConnected(10, "", SetupManager.instance.setupToken, object: Response.Listener<AylaBLEWiFiSetupDevice> {
            override fun onResponse(device: AylaBLEWiFiSetupDevice?) {
                Log.d(TAG, "registerDevice")
                registerDevice(context, 10, 1000, completion)
            }
        }, object: ErrorListener {
            override fun onErrorResponse(error: AylaError) {
                Log.d(TAG, "confirmDeviceConnected error: ${error}")

                if (error.localizedMessage?.contains("424") == true) {
                    Log.d(TAG, "skip 424")
                    registerDevice(context, 10, 1000, completion)
                    return
                }

                if (error.localizedMessage?.contains("404") == true) {
                    Log.d(TAG, "skip 404")
                    registerDevice(context, 10, 1000, completion)
                    return
                }

                completion(error)
            }
        })
    }

    /**
     * Registers the device by its dsn and the setup token in AP mode, using the session that
     * AccountManager names. Each failure schedules another attempt after delay until retry reaches
     * 0, so the defaults allow 11 attempts with about 10 s of waiting, and only the last error
     * reaches callback.
     */
    internal fun registerDevice(context: Context, retry: Int = 10, delay: Long = 1000, callback: (Exception?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("registerDevice retry: ${retry}")
        Log.d(TAG, "registerDevice retry: ${retry}")
        val sessionMgr = AylaNetworks.sharedInstance().getSessionManager(AccountManager.sessionName)
        val mDeviceMgr = sessionMgr.deviceManager
        val reg = mDeviceMgr.aylaRegistration
        val candidate = AylaRegistrationCandidate()
        candidate.dsn = _currentDevice!!.dsn
        candidate.setupToken = SetupManager.instance.setupToken
        candidate.registrationType = AylaDevice.RegistrationType.APMode

        // register
        reg.registerCandidate(candidate, Response.Listener<AylaDevice> {
            callback(null)
        }, ErrorListener { error ->
            if (retry > 0) {
                // Each retry uses a fresh one-shot Timer that is cancelled inside its own task, so
                // retries run on timer threads.
                val retryTimer = Timer()
                retryTimer.schedule(timerTask {
                    retryTimer.cancel()
                    registerDevice(context, retry - 1, delay, callback)
                }, delay)
            } else {
                callback(error)
            }
        })
    }

    override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
        Log.d(TAG, "onPhyRead")
    }

    /**
     * A non-success status closes the connection and reports the error on the main thread; a
     * successful connect stores gatt on the device and calls the completion directly on the
     * callback thread. A disconnect with success status does nothing here.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        Log.d(TAG, "onConnectionStateChange status: ${status}, new state: ${newState}")

        if (status != BluetoothGatt.GATT_SUCCESS) {
            gatt.close()
            GlobalScope.launch(Dispatchers.Main) {
                val completion = setDeviceCompletion
                completion?.invoke(Exception("connect status: ${status}"))
                setDeviceCompletion = null
            }
        }
        else if (newState == BluetoothProfile.STATE_CONNECTED) {
            _currentDevice!!.gatt = gatt
            val completion = setDeviceCompletion
            completion?.invoke(null)
            setDeviceCompletion = null
        }
    }

    /**
     * Caches services and characteristics by UUID. The configuration and connectivity services are
     * required; the generic service is optional, and when present, reading its unique-id
     * characteristic continues the chain.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Log.d(TAG, "onServicesDiscovered: ${status}")
        // read device unique id char

        var wifiService: BluetoothGattService? = null
        gatt.services.forEach {
            Log.d(TAG, "got service: ${it.uuid}")
            when (it.uuid){
                WIFI_CONFIGURATION_GATT_SERVICE_UUID -> {
                    wifiConfigureService = it
                }
                AYLA_GENERIC_GATT_SERVICE_UUID -> {
                    wifiService = it
                }
                AYLA_CONNECTIVITY_GATT_SERVICE_UUID -> {
                    aylaConnectivityService = it
                }
            }
        }

        wifiConfigureService!!.characteristics.forEach {
            Log.d(TAG, "char: ${it.uuid}")
            when (it.uuid) {
                SCAN_CHARACTERISTIC_UUID -> {
                    scanChar = it
                }
                SCAN_RESULT_CHARACTERISTIC_UUID -> {
                    scanResultChar = it
                }
                CONNECT_CHARECTERISTIC_UUID -> {
                    connectChar = it
                }
                STATUS_CHARACTERISTIC_UUID -> {
                    statusChar = it
                }
            }
        }

        aylaConnectivityService!!.characteristics.forEach {
            when (it.uuid) {
                SETUP_TOKEN_CHATACTERISTIC_UUID -> {
                    setupTokenChar = it
                }
            }
        }

        wifiService?.characteristics?.forEach {
            Log.d(TAG, "got characteristic: ${it.uuid}")
            when (it.uuid) {
                DEVICE_UNIQUE_ID_CHARACTERISTIC_UUID -> {
                    gatt.readCharacteristic(it)
                }
            }
        }
    }

    /**
     * The unique-id read stores the dsn and then enables scan-result notifications.
     * setCharacteristicNotification only registers them locally, so the CCCD write is what asks
     * the peripheral to send them, and it completes in onDescriptorWrite.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        Log.d(TAG, "onCharacteristicRead: char: ${characteristic.uuid} status: ${status}")
        if (characteristic.uuid == DEVICE_UNIQUE_ID_CHARACTERISTIC_UUID) {
            // save dsn
            _currentDevice!!.dsn = characteristic.getStringValue(0);
            Log.d(TAG, "dsn: ${_currentDevice!!.dsn}")

            // enable indication (scan result)
            Log.d(TAG, "desclen: ${scanResultChar!!.descriptors.size}")

            gatt.setCharacteristicNotification(scanResultChar, true)
            scanResultCCCRDesc = scanResultChar!!.getDescriptor(AylaBLEDevice.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR)
            scanResultCCCRDesc!!.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(scanResultCCCRDesc)
        } else if (characteristic.uuid == SCAN_RESULT_CHARACTERISTIC_UUID) {
            val result = characteristic.value
            Log.d(TAG, "result: ${result.joinToString{"%02X".format(it)}}")
        }

    }

    /**
     * Routes write completions by characteristic UUID to the pending lambda; writes to any other
     * characteristic, such as the scan characteristic, are only logged.
     */
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        Log.d(TAG, "onCharacteristicWrite gatt: ${characteristic.uuid} status: ${status}")

        if (characteristic.uuid == SETUP_TOKEN_CHATACTERISTIC_UUID) {
            writeTokenCompletion?.invoke(status)
        } else if (characteristic.uuid == CONNECT_CHARECTERISTIC_UUID) {
            writeSSIDCompletion?.invoke(status)
        }
    }

    /**
     * Each notification holds one access point; an entry with an all-zero BSSID ends the list and
     * delivers wifiList on the main thread.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        Log.d(TAG, "onCharacteristicChanged char: ${characteristic.uuid}")

        if (characteristic.uuid == SCAN_RESULT_CHARACTERISTIC_UUID) {
            val result = characteristic.value
            Log.d(TAG, "result: ${result.joinToString{"%02X".format(it)}}")

            val currentResult = WiFiScanResult(characteristic.value)
            if (currentResult.valid) {
                wifiList.add(currentResult)
            } else {  // end
                GlobalScope.launch(Dispatchers.Main) {
                    scanWifiCompletion?.invoke(wifiList, null)
                }
            }
        }
    }

    override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        Log.d(TAG, "onDescriptorRead: status: ${status}")
    }

    /**
     * Fires after the CCCD write from onCharacteristicRead; a matching UUID leads to writing the
     * string "1" to the scan characteristic, after which scan results arrive in
     * onCharacteristicChanged.
     */
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        Log.d(TAG, "onDescriptorWrite: ${descriptor.uuid} status: ${status}")

        // write default char
        if (descriptor.uuid == scanResultCCCRDesc?.uuid) {
            scanChar!!.setValue("1")
            Log.d(TAG, "default wt: ${scanChar!!.writeType}")
            gatt.writeCharacteristic(scanChar)
        }
    }

    override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) {
        Log.d(TAG, "onReliableWriteCompleted status: ${status}")
    }

    /**
     * Service discovery starts here whatever the status, so discovery and every later step wait
     * for the MTU exchange requested in scanForAccessPoints.
     */
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        Log.d(TAG, "onMtuChanged, ${mtu}, ${status}")
        gatt.discoverServices()
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
    }

    override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
    }

    override fun onConnectionUpdated(gatt: BluetoothGatt, interval: Int, latency: Int, timeout: Int, status: Int) {
        Log.d(TAG, "onConnectionUpdated gatt: ${gatt}, interval: ${interval}, latency: ${latency}, ${timeout}, ${status}")
    }
}
