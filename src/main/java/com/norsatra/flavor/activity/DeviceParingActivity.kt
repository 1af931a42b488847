/*
 * Hosts the pairing instruction fragment and makes sure the needed permissions are granted and GPS
 * is on before pairing goes ahead. onCreate shows the fragment in EZ mode and requests any missing
 * permissions. Each onResume, once every permission is granted, asks Play services to turn on
 * high-accuracy location if GPS is off. The system dialog reports back through onActivityResult
 * with code 1001, and the screen closes if GPS is still off. getCurrentWifi lets hosted fragments
 * read the connected network's name and signal strength.
 */
package com.norsatra.flavor.activity

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.norsatra.flavor.fragment.ParingInstructionFragment
import com.norsatra.flavor.util.ParingModeEnum
import com.norsatra.frontier.R

/** The permissions pairing needs: finding the phone's Wi-Fi network needs the location. */
val PERMISSION_LIST = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

class DeviceParingActivity : BaseActivity() {

    /**
     * Created on first use from the application context.
     */
    private val wifiManager: WifiManager by lazy {
        applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_paring)
        supportActionBar?.hide()
        supportFragmentManager.beginTransaction()
            .replace(tw.rendalia.kikit.R.id.container, ParingInstructionFragment.newInstance(ParingModeEnum.EZ_MODE))
            .commitAllowingStateLoss()
        if (!checkPermission()) {
            requestPermission()
        }
    }

    val currentWifi: Pair<String, Int> get() {
        // The SSID is reported wrapped in double quotes, so "\"Home\"" becomes Home; rssi is the
        // signal level in dBm.
        val ssid = wifiManager.connectionInfo.ssid.removePrefix("\"").removeSuffix("\"")
        return Pair(ssid, wifiManager.connectionInfo.rssi)
    }

    private fun checkPermission(): Boolean {
        // True only if every listed permission is granted; reduce throws if PERMISSION_LIST is
        // empty.
        return PERMISSION_LIST.map {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }.reduce { acc, granted -> acc and granted }
    }

    private fun requestPermission() {
        val deniedPermissions = PERMISSION_LIST.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        // Runs only after checkPermission failed, so deniedPermissions has at least one entry and
        // reduce cannot throw. The rationale dialog appears only when every denied permission asks
        // for a rationale. Otherwise the system request below runs directly.
        if (deniedPermissions.map {
                ActivityCompat.shouldShowRequestPermissionRationale(this, it)
            }.reduce { acc, show -> acc and show }) {
            AlertDialog.Builder(this)
                .setMessage(R.string.we_need_location_permission_for_finding_devices)
                .setPositiveButton(R.string.notification_positive_button_text) { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The positive button asks for both location permissions again with the
                        // same request code 1000, on M and above only; the negative button leaves
                        // the screen.
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            ),
                            1000
                        )
                    }
                }
                .setNegativeButton(R.string.notification_negative_button_text) { _, _ -> onBackPressed() }
                .show()
        } else {
            ActivityCompat.requestPermissions(this, deniedPermissions.toTypedArray(), 1000)
        }
    }

    override fun onResume() {
        super.onResume()
        // GPS is checked only once all permissions are held. Because this runs on every resume,
        // returning from the settings dialog or the permission prompt checks again.
        if (checkPermission() && !isLocationPermissionGranted()) {
            acquireLocationPermission()
        }
    }

    // Despite the name, this checks whether the GPS provider is enabled
    private fun isLocationPermissionGranted(): Boolean {
        return (getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun acquireLocationPermission() {
        val request = LocationRequest.create()
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        // setAlwaysShow(true) asks Play services to show the location dialog whenever a settings
        // change is needed.
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(request)
            .setAlwaysShow(true)
        val task: Task<LocationSettingsResponse> =
            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        task.addOnSuccessListener { }
        task.addOnFailureListener {
            val e = it as ApiException
            if (e.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                // Ask the user to turn on location; the answer arrives in onActivityResult
                try {
                    (e as ResolvableApiException).startResolutionForResult(this@DeviceParingActivity, 1001)
                } catch (e1: Exception) {
                    // If the resolution dialog fails to launch, the error is only printed and the
                    // screen stays open.
                    e1.printStackTrace()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001 matches the code passed to startResolutionForResult. resultCode is ignored because
        // GPS state is read again directly. All other codes go to the superclass.
        if (requestCode == 1001) {
            if (!isLocationPermissionGranted()) {
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Empty hooks called by WifiScanReceiver.
     */
    private fun scanFailure() {}

    private fun scanSuccess() {}

    /**
     * On M and later, the broadcast's extra tells whether the scan results were updated. Before M,
     * every broadcast is treated as a success.
     */
    private inner class WifiScanReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
                    scanSuccess()
                } else {
                    scanFailure()
                }
            } else {
                scanSuccess()
            }
        }
    }
}
