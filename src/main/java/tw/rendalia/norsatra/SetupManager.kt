/*
 * Drives the phone-side Wi-Fi onboarding of a device by wrapping one cached AylaSetup and the
 * session's registration API behind Kotlin callbacks. The methods line up with the stages: scan
 * for device access points matching DEVICE_SSID_REGEX, join the device's access point with
 * retries, send the home Wi-Fi credentials, reconnect to the original network, confirm the device
 * reached the service, and register it. setupDevice and setupToken carry state between stages. The
 * token made when the credentials are sent is reused by the confirm and register steps, and those
 * steps fail at once while setupDevice is null. complete clears this state, removes saved device
 * Wi-Fi profiles and drops the cached AylaSetup, so the next flow starts from a new instance.
 */
package tw.rendalia.norsatra

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaAPIRequest
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.error.AppPermissionError
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.aylanetworks.aylasdk.error.InternalError
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate
import com.aylanetworks.aylasdk.setup.AylaSetup
import com.aylanetworks.aylasdk.setup.AylaSetupDevice
import com.aylanetworks.aylasdk.setup.AylaWifiScanResults
import com.aylanetworks.aylasdk.setup.AylaWifiStatus
import com.aylanetworks.aylasdk.util.ObjectUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.frontier.R
import com.norsatra.frontier.activity.SearchActivity
import com.norsatra.frontier.util.AccountManager

class SetupManager {

    /**
     * Seconds given to scanAPsWithRegex when looking for device access points.
     */
    private val scanDeviceAPTimeoutSecond = 15

    /**
     * Seconds allowed for joining the device access point; it is replaced by the next value on API
     * 29 (Q) and above.
     */
    private val connectToNewDeviceAPTimeoutSecond = 10
    private val connectToNewDeviceAPTimeoutSecondForAndroid10 = 30
    /**
     * Seconds given to connectDeviceToService for the device to join the home network and reach
     * the service.
     */
    private val connectToServiceTimeoutSecond = 60

    /**
     * Seconds given to reconnectToOriginalNetwork; the next value is the confirmDeviceConnected
     * timeout.
     */
    private val reconnectToOriginalNetworkTimeoutSecond = 30

    private val confirmDeviceConnectedTimeoutSecond = 10

    // region Object Implementation
    companion object {
        @JvmField
        internal var TAG: String = "SetupManager"

        /**
         * A fixed prefix followed by exactly 12 hex digits. It is a var, so a change affects both
         * later scans and isDeviceWiFi. Regex.matches must match the whole SSID, so trailing
         * characters make the check fail even though the pattern has no end anchor.
         */
        var DEVICE_SSID_REGEX = """^KingI-[0-9A-Fa-f]{12}"""

        /**
         * Created once, on first access, by the lazy initializer. Callers share this single
         * instance and so share setupDevice, setupToken and the cached AylaSetup.
         */
        @JvmStatic
        val instance: SetupManager by lazy(SetupManagerCompanionInstanceClosure2)
    }
    // endregion

    var lastHomeWifi: String = ""

    var isBLE: Boolean = false

    /**
     * Builds AylaSetup on the first call and caches it in _aylaSetup. The context from that first
     * call is the one it keeps. complete sets the cache back to null on both success and failure,
     * so the next call builds a fresh instance for the current session.
     */
    fun getAylaSetup(context: Context): AylaSetup {
        FirebaseCrashlytics.getInstance().log("getAylaSetup")

        if (_aylaSetup == null) {
            FirebaseCrashlytics.getInstance().log("getAylaSetup create new")
            _aylaSetup = AylaSetup(context, AylaNetworks.sharedInstance().getSessionManager(AccountManager.sessionName))
        }

        FirebaseCrashlytics.getInstance().log("getAylaSetup return")
        return _aylaSetup!!
    }

    // region Scan for device access points
    @SuppressLint("MissingPermission")
    fun scanForDeviceAccessPoints(context: Context, callback: (List<SearchActivity.HasDisplayName>?, AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("scanForDeviceAccessPoints")

        // 要取得掃描結果必須要有 ACCESS_COARSE_LOCATION 權限
        // 取得WiFi ssid必須要有 ACCESS_FINE_LOCATION 權限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            FirebaseCrashlytics.getInstance().log("no ACCESS_COARSE_LOCATION permission")
            callback.invoke(null, AppPermissionError(Manifest.permission.ACCESS_COARSE_LOCATION))
            return
        }

        // Coarse is checked first, so when both permissions are missing only the coarse one is
        // reported to the callback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            FirebaseCrashlytics.getInstance().log("no ACCESS_FINE_LOCATION permission")
            callback.invoke(null, AppPermissionError(Manifest.permission.ACCESS_FINE_LOCATION))
            return
        }

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        Log.d(TAG, "networkInfo: ${networkInfo}")
        logCurrentSSID(context)

        // The scan runs only when the active network is Wi-Fi. A null networkInfo, which means no
        // active network, takes the else branch.
        if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            try {
                // An InternalError thrown while the scan is being started goes to the same
                // callback as an asynchronous failure, so callers handle both paths alike.
                getAylaSetup(context).scanAPsWithRegex(scanDeviceAPTimeoutSecond, DEVICE_SSID_REGEX, SetupManagerScanForDeviceAccessPointsClosure(callback), SetupManagerScanForDeviceAccessPointsClosure2(callback))
            } catch (e: InternalError) {
                callback.invoke(null, e)
            }
        }
        else {
            FirebaseCrashlytics.getInstance().log("not connect on Wi-Fi")

            // Not being on Wi-Fi is reported as an AppPermissionError that carries a localized
            // message, not a permission name.
            val error = AppPermissionError(context.getString(R.string.please_connect_on_home_wifi))
            callback.invoke(null, error)
        }
    }
    // endregion

    // region Scan for home access points
    fun scanForHomeAccessPoints(context: Context, callback: (AylaWifiScanResults?, AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("scanForHomeAccessPoints")
        getAylaSetup(context).startDeviceScanForAccessPoints(SetupManagerScanForHomeAccessPointsClosure(this, context, callback), SetupManagerScanForHomeAccessPointsClosure2(callback))
    }
    // endregion

    // region Make device connect to home access points
    fun makeDeviceConnectToHomeAccessPoints(context: Context, ssid: String, password: String, callback: (AylaWifiStatus?, AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("makeDeviceConnectToHomeAccessPoints")
        Log.d(TAG, "makeDeviceConnectToHomeAccessPoints")

        logCurrentSSID(context)

        // setupDevice must already be set from an earlier stage. Otherwise the callback gets
        // InvalidArgument and the credentials are not sent.
        if (setupDevice == null) {
            FirebaseCrashlytics.getInstance().log("setup device is null when setup")
            FirebaseCrashlytics.getInstance().recordException(Exception("setup device is null when setup"))
            callback.invoke(null, AylaError(AylaError.ErrorType.InvalidArgument, "setup device is null when setup"))
            return
        }

        // May be null when there is no enabled provider, no last known fix, or no location
        // permission; the coordinates are then passed as null.
        var location : Location? = getLocation(context)

        // A new 8-character token for each send of credentials. confirmDeviceConnected and
        // registerDevice pass this same value, so calling this method again replaces the token
        // those later steps use.
        setupToken = ObjectUtils.generateRandomToken(8)
        FirebaseCrashlytics.getInstance().setCustomKey("setupToken", setupToken ?: "")
        FirebaseCrashlytics.getInstance().log("setup token: $setupToken")
        Log.d(TAG, "setup token:$setupToken")

        getAylaSetup(context).connectDeviceToService(ssid, password, setupToken, location?.latitude, location?.longitude, connectToServiceTimeoutSecond, SetupManagerMakeDeviceConnectToHomeAccessPointsClosure(callback), SetupManagerMakeDeviceConnectToHomeAccessPointsClosure2(callback))
    }
    // endregion

    var setupDevice : AylaSetupDevice? = null
    var setupToken: String? = null
    var _aylaSetup: AylaSetup? = null

    // region connect to new device
    fun connectToNewDevice(context: Context, ssid: String, callback: (AylaSetupDevice?, AylaError?) -> Unit) {
        // Starts with 5 retries left. The inner method counts down 5, 4, 3, 2, 1, 0, so a device
        // that never answers gets six attempts before the error is reported.
        connectToNewDeviceInner(context, ssid, 5, callback)
    }

    private fun connectToNewDeviceInner(context: Context, ssid: String, retryCount:Int, callback: (AylaSetupDevice?, AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("connectToNewDevice $ssid")
        Log.d(TAG, "connectToNewDevice $ssid")
        logCurrentSSID(context)

        val startTime = System.currentTimeMillis()
        FirebaseCrashlytics.getInstance().setCustomKey("connect_new_device_network_start_time_millis", startTime)

        // Example: on API 29 or above the timeout is 30 seconds per attempt, otherwise 10, so six
        // failed attempts can take about 180 or 60 seconds.
        var connectToNewDeviceAPTimeout = connectToNewDeviceAPTimeoutSecond
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectToNewDeviceAPTimeout = connectToNewDeviceAPTimeoutSecondForAndroid10
        }

        // The success closure gets startTime so the elapsed connect time can be measured from the
        // first call of this attempt.
        getAylaSetup(context).connectToNewDevice(ssid, connectToNewDeviceAPTimeout, SetupManagerConnectToNewDeviceInnerClosure(this, context, startTime, callback), object : ErrorListener {
            override fun onErrorResponse(e: AylaError) {
                Log.d(TAG, "connect device failure")

                logCurrentSSID(context)
                val endFailureTime = System.currentTimeMillis()

                FirebaseCrashlytics.getInstance().setCustomKey("connect_new_device_network_failure_time_millis", endFailureTime)
                FirebaseCrashlytics.getInstance().setCustomKey("connect_new_device_network_time_millis", endFailureTime - startTime)

                FirebaseCrashlytics.getInstance().log("connectToNewDevice failure during: ${endFailureTime - startTime}")
                FirebaseCrashlytics.getInstance().log("connectToNewDevice failure: $e")

                Log.d(TAG, "connectToNewDevice failure: $e")

                // Retry until the retry count runs out, then report the failure
                if (retryCount == 0) {
                    // Only the final failure clears setupDevice, so later steps that need it fail
                    // fast; each retry reuses the same ssid and callback.
                    setupDevice = null
                    callback.invoke(null, e)
                } else {
                    Log.d(TAG, "retry count: $retryCount")
                    connectToNewDeviceInner(context, ssid, retryCount - 1, callback)
                }
            }
        })
    }
    // endregion

    // region Reconnect to original network
    fun reconnectToOriginalNetwork(context: Context, callback: (AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("reconnectToOriginAP")
        Log.d(TAG, "reconnectToOriginAP")
        logCurrentSSID(context)

        // Recorded so the success closure can report how long the reconnect took.
        val startTime = System.currentTimeMillis()
        FirebaseCrashlytics.getInstance().setCustomKey("reconnect_origin_network_start_time_millis", startTime)

        getAylaSetup(context).reconnectToOriginalNetwork(reconnectToOriginalNetworkTimeoutSecond, SetupManagerReconnectToOriginalNetworkClosure(startTime, callback), SetupManagerReconnectToOriginalNetworkClosure2(callback))
    }
    // endregion

    // region Confirm device connected
    fun confirmDeviceConnected(context: Context, callback: (AylaSetupDevice?, AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("confirmDeviceConnected")
        Log.d(TAG, "confirmDeviceConnected")

        val setupInstance = getAylaSetup(context)
        // A local copy lets the null check smart-cast, so the dsn read below sees the same value
        // that was checked.
        val setupDevice = setupDevice

        if (setupDevice == null) {
            Log.w(TAG, "setupDevice is null")
            FirebaseCrashlytics.getInstance().recordException(Exception("setupDevice is null"))
            callback.invoke(null, AylaError(AylaError.ErrorType.InvalidArgument, "setupDevice is null"))
        } else {
            // Sends the device's dsn and the current setupToken, which is the one made by
            // makeDeviceConnectToHomeAccessPoints, so that method must run first.
            setupInstance.confirmDeviceConnected(confirmDeviceConnectedTimeoutSecond, setupDevice.dsn, setupToken, SetupManagerConfirmDeviceConnectedClosure(callback), SetupManagerConfirmDeviceConnectedClosure2(callback))
        }
    }
    // endregion

    // region Register device
    fun registerDevice(context: Context, callback: (AylaDevice?, registeringError: AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("registerDevice")
        Log.d(TAG, "registerDevice")

        val sessionManager = AylaNetworks.sharedInstance().getSessionManager(AccountManager.sessionName)
        val deviceManager = sessionManager.deviceManager
        val deviceRegistration = deviceManager.aylaRegistration
        val setupDevice = setupDevice

        if (setupDevice == null) {
            val error = AylaError(AylaError.ErrorType.AylaError, "setup device is null")
            callback(null, error)
            return
        }

        // The candidate is built from setupDevice and marked as AP-mode registration with the same
        // setupToken used when the credentials were sent.
        val deviceRegistrationCandidate = AylaRegistrationCandidate(setupDevice)
        deviceRegistrationCandidate.setupToken = setupToken
        deviceRegistrationCandidate.registrationType = AylaDevice.RegistrationType.APMode

        var location : Location? = getLocation(context)

        // Coordinates are sent as strings. With no location both stay null instead of being set to
        // zero.
        deviceRegistrationCandidate.latitude = location?.latitude?.toString()
        deviceRegistrationCandidate.longitude = location?.longitude?.toString()

        deviceRegistration.registerCandidate(deviceRegistrationCandidate, SetupManagerRegisterDeviceClosure(callback), SetupManagerRegisterDeviceClosure2(callback))
    }
    // endregion

    // region Exit setup
    fun exitSetup(context: Context, callback: (AylaError?) -> Unit) {
        // Exiting and finishing setup go through the same cleanup.
        complete(context, callback)
    }

    // endregion

    // region Others
    fun logCurrentSSID(context: Context) {
        // Only logs the current SSID; it does not check it against the device pattern.
        val mainWifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = mainWifi.connectionInfo

        Log.d(TAG, "now ssid: ${wifiInfo.ssid}")
        FirebaseCrashlytics.getInstance().setCustomKey("now_ssid", wifiInfo.ssid)
        FirebaseCrashlytics.getInstance().log("now ssid: ${wifiInfo.ssid}")
    }

    fun isUnderDeviceWiFi(context: Context): Boolean {
        // クラッシュレポートの中にSSIDの名前が出てきてしまう
        val mainWifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = mainWifi.connectionInfo
        logCurrentSSID(context)

        // With no SSID the phone is treated as not on a device network, and lastHomeWifi is left
        // unchanged.
        if (wifiInfo.ssid == null) {
            FirebaseCrashlytics.getInstance().log("wifiInfo.ssid is null")
            return false
        }
        return this.isDeviceWiFi(context, wifiInfo.ssid)
    }

    private fun isDeviceWiFi(context: Context, input: String): Boolean {
        // Android reports an SSID that decodes as UTF-8 wrapped in double quotes. For example
        // "\"home\"" becomes home, which does not match the device pattern.
        val nowssid = input.replace("\"", "")

        val match = Regex(DEVICE_SSID_REGEX).matches(nowssid)

        Log.d(TAG, "isUnderDeviceWiFi: now ssid: ${nowssid},  result: $match")

        if (match) {
            FirebaseCrashlytics.getInstance().setCustomKey("last_device_wifi", nowssid)
        } else {
            // Every SSID that does not match overwrites lastHomeWifi. This includes each saved
            // network checked in clearDeviceWiFiProfile, so after that loop it holds the last
            // saved non-device SSID.
            lastHomeWifi = nowssid
            FirebaseCrashlytics.getInstance().setCustomKey("last_home_wifi", nowssid)
        }

        return match
    }

    fun clearDeviceWiFiProfile(context: Context) {
        Log.d(TAG, "clearNorsaTraWifiProfile")

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val configuredNetworks = wifiManager.configuredNetworks
        // configuredNetworks can be null, for example without the needed permission, in which case
        // nothing is removed.
        configuredNetworks?.forEach {
            Log.d(TAG, "config: $it")

            Log.d(TAG, "testing ${it.SSID} result: ${isDeviceWiFi(context, it.SSID)}")
            // Each saved network whose unquoted SSID matches the device pattern is disabled and
            // removed, so the phone does not rejoin a device access point later.
            if (isDeviceWiFi(context, it.SSID)) {
                Log.d(TAG, "remove: ${it.SSID}")
                wifiManager.disableNetwork(it.networkId)
                wifiManager.removeNetwork(it.networkId)
            }
            wifiManager.updateNetwork(it)
        }
    }

    /**
     * Clears setupToken and setupDevice before anything else, so a later confirm or register call
     * fails fast even if exitSetup is still running.
     */
    fun complete(context: Context, callback: (AylaError?) -> Unit) {
        FirebaseCrashlytics.getInstance().log("exit setup")

        setupToken = null
        setupDevice = null

        clearDeviceWiFiProfile(context)

        getAylaSetup(context).exitSetup(object : Response.Listener<AylaAPIRequest.EmptyResponse> {
            override fun onResponse(response: AylaAPIRequest.EmptyResponse) {
                FirebaseCrashlytics.getInstance().log("exit setup success")
                Log.d(TAG, "exit setup success")
                // The cached AylaSetup is dropped on success and on failure alike, so getAylaSetup
                // always builds a new one afterwards.
                _aylaSetup = null
                callback.invoke(null)
            }
        }, object : ErrorListener {
            override fun onErrorResponse(e: AylaError) {
                FirebaseCrashlytics.getInstance().log("exit setup failure: $e")
                Log.d(TAG, "exit setup failure")
                _aylaSetup = null
                callback.invoke(e)
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun getLocation(context: Context) : Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // No enabled provider means no location is available
            val bestProvider = locationManager.getBestProvider(Criteria(), true) ?: return null
            // Returns the provider's last cached fix, which may be old or null; no new fix is
            // requested.
            val location = locationManager.getLastKnownLocation(bestProvider)

            Log.d(TAG, "got location")
            return location
        } catch (e: SecurityException) {
            Log.d(TAG, "user no permit location permission.")
            FirebaseCrashlytics.getInstance().log("user no permit location permission.")
            return null
        }
    }
    // endregion

    class Device : SearchActivity.HasDisplayName {
        /**
         * The scan result this entry stands for; it may be null.
         */
        var sr: ScanResult? = null

        /**
         * Shows the SSID of the scan result, or an empty string when there is none.
         */
        override fun displayName(): String {
            return this.sr?.SSID ?: ""
        }
    }
}
