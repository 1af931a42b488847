/*
 * Lets the user enter an address and two geofence radii for one device, one for leaving and one
 * for coming back, then saves or clears them through GeoFencingHelper. onCreate restores the saved
 * address and distances, binds three switch images to LiveData flags whose observers redraw them,
 * and maps each seek bar's progress onto a meter range offset by its minimum. onSubmit reads the
 * bars back into meters; when either fence is on, it shows a blocking dialog and hands the address
 * to a background job, and otherwise it saves the address, removes the fence and leaves. A second
 * path asks the platform to turn on location settings, waits for one fix and passes it to
 * setLocationAddress, keeping the listener in a field so onDestroy can release it.
 */
package com.norsatra.frontier.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnFailureListener
import com.norsatra.frontier.MyApplication
import com.norsatra.frontier.R
import com.norsatra.frontier.Util
import com.norsatra.frontier.geofence.GeoFencingHelper
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class GeofenceActivity : AppCompatActivity() {
    /**
     * Counts taps on the main switch image; once it passes DEBUG_MODE_TRIGGER_COUNT it toggles
     * debug mode and resets to 0.
     */
    private var DebugModeCounter = 0
    lateinit var leaveDistTv: TextView
    lateinit var backDistTv: TextView
    lateinit var leaveSeekBar: SeekBar
    lateinit var backSeekBar: SeekBar
    lateinit var addressEditText: EditText

    /**
     * Radii in meters; they start as the saved values or 0, and onSubmit later sets them from the
     * seek bars.
     */
    internal var leaveDist = 0
    internal var backDist = 0

    internal var loadingAlert: AlertDialog? = null

    private var pendingLocationListener: LocationListener? = null

    /**
     * The three flags start false; onCreate sets the leave and back flags to true when a saved
     * distance exists, before their observers are attached.
     */
    private val fenceEnable = MutableLiveData<Boolean>().apply { value = false }
    internal val fenceLeaveEnable = MutableLiveData<Boolean>().apply { value = false }
    internal val fenceBackEnable = MutableLiveData<Boolean>().apply { value = false }


    /**
     * Key for every GeoFencingHelper load, save and remove call, so all stored values are kept per
     * device.
     */
    internal var deviceId : String = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Util.restartAppIfPermissionIsRevoked(this)

        setContentView(R.layout.activity_portrait_geofence)

        deviceId = (this.application as MyApplication).device2.dsn

        // A null stored address becomes an empty string, and only a non-empty one is written into
        // the field.
        val addressPref = GeoFencingHelper.getHelper(applicationContext).loadUserAddressString(deviceId) ?: ""
        if (addressPref.isNotEmpty()) {
            setAddressEditext(addressPref)
        }
        addressEditText = findViewById(R.id.addressEditText)

        val leaveDistPref = GeoFencingHelper.getHelper(applicationContext).loadUserExitDistance(deviceId)
        val backDistPref = GeoFencingHelper.getHelper(applicationContext).loadUserEnterDistance(deviceId)
        // A saved distance of any value counts as the fence being on; only its absence leaves the
        // switch off.
        if (leaveDistPref != null) {
            fenceLeaveEnable.value = true
        }
        if (backDistPref != null) {
            fenceBackEnable.value = true
        }
        // A missing preference gives 0, which is below both minimums; the seek bar setup below
        // relies on that being pulled back to its lowest position.
        leaveDist = leaveDistPref?.toInt() ?: 0
        backDist = backDistPref?.toInt() ?: 0

        // These labels are fixed text that matches the LEAVE_ and BACK_ constants in the companion
        // object; changing a constant does not update them.
        findViewById<TextView>(R.id.leaveMaxDist)?.text = "10 km"
        findViewById<TextView>(R.id.leaveMinDist)?.text = "500 m"
        findViewById<TextView>(R.id.backMaxDist)?.text = "50 km"
        findViewById<TextView>(R.id.backMinDist)?.text = "1 km"

        findViewById<View>(R.id.confirm_image_button)?.setOnClickListener {
            onSubmit()
        }

        findViewById<View>(R.id.cancel_image_button)?.setOnClickListener {
            onBackPressed()
        }

        // Setup views & observers

        val fenceSwitchImg = findViewById<ImageView>(R.id.fenceSwitchImg)
        // Each tap sets fenceEnable to true, never false. The counter runs 1, 2, … and on the
        // sixth tap reaches 6 > 5, which flips the stored debug flag.
        fenceSwitchImg.setOnClickListener {
            fenceEnable.value = true

            Log.d(TAG, "DebugModeCounter: $DebugModeCounter")
            DebugModeCounter++
            if (DebugModeCounter > DEBUG_MODE_TRIGGER_COUNT) {
                val isEnable =
                    GeoFencingHelper.getHelper(this).isDebugModeEnable()

                if (isEnable) {
                    GeoFencingHelper.getHelper(this).setDebugModeEnable(false)
                    Toast.makeText(this, "Disabled Debug Mode", Toast.LENGTH_SHORT).show()
                    GeoFencingHelper.getHelper(this).sendTestingNotification(this, "Disabled Debug Mode")
                } else {
                    GeoFencingHelper.getHelper(this).setDebugModeEnable(true)
                    Toast.makeText(this, "Enabled Debug Mode", Toast.LENGTH_SHORT).show()
                    GeoFencingHelper.getHelper(this).sendTestingNotification(this, "Enabled Debug Mode")
                }
                DebugModeCounter = 0
            }
        }

        // Registers the observer with this activity as lifecycle owner, so it stops receiving
        // changes once the activity is destroyed.
        fenceEnable.observe(this, GeofenceActivityOnCreateInlinedLetLambda2(fenceSwitchImg, this))

        val fenceLeaveSwitchImg = findViewById<ImageView>(R.id.fenceLeaveSwitchImg)
        fenceLeaveSwitchImg.setOnClickListener {
            // The flags are never null because they are set to false when created, so the non-null
            // assertion only inverts the current value.
            fenceLeaveEnable.value = !fenceLeaveEnable.value!!
        }

        fenceLeaveEnable.observe(this, GeofenceActivityOnCreateInlinedLetLambda4(fenceLeaveSwitchImg, this))

        val fenceBackSwitchImg = findViewById<ImageView>(R.id.fenceBackSwitchImg)
        fenceBackSwitchImg.setOnClickListener {
            fenceBackEnable.value = !fenceBackEnable.value!!
        }

        fenceBackEnable.observe(this, GeofenceActivityOnCreateInlinedLetLambda6(fenceBackSwitchImg, this))

        val leaveSeekBar = findViewById<SeekBar>(R.id.leaveSeekBar)
        // Returning here skips the rest of the seek bar setup, including the assignment of the
        // lateinit fields that onSubmit reads.
        if (leaveSeekBar == null) {
            return
        }
        leaveDistTv = findViewById(R.id.leaveDist)
        // The bar is zero-based, so its max is the width of the range: 10000 - 500 gives 9500
        // steps of one meter.
        leaveSeekBar.max = LEAVE_MAX_DIST - LEAVE_MIN_DIST
        leaveSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, fromUser: Boolean) {
                // Adds the minimum back before display, so progress 1000 shows
                // formatDistance(1500), which is "1.5   km".
                leaveDistTv.text = formatDistance(i + LEAVE_MIN_DIST)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // With no saved distance this is 0 - 500, which SeekBar clamps to 0; since progress then
        // does not change, onProgressChanged does not fire, and the next lines fill in the label.
        leaveSeekBar.progress = leaveDist - LEAVE_MIN_DIST
        if (leaveSeekBar.progress == 0) {
            leaveDistTv.text = formatDistance(LEAVE_MIN_DIST)
        }

        this.leaveSeekBar = leaveSeekBar

        val backSeekBar = findViewById<SeekBar>(R.id.backSeekBar)
        if (backSeekBar == null) {
            return
        }
        backDistTv = findViewById(R.id.backDist)
        // 50000 - 1000 gives 49000 steps, and progress p means p + 1000 meters.
        backSeekBar.max = BACK_MAX_DIST - BACK_MIN_DIST
        backSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, fromUser: Boolean) {
                backDistTv.text = formatDistance(i + BACK_MIN_DIST)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // Same clamping as the leave bar: a saved 0 gives -1000, which becomes progress 0, and the
        // label is set by hand.
        backSeekBar.progress = backDist - BACK_MIN_DIST
        if (backSeekBar.progress == 0) {
            backDistTv.text = formatDistance(BACK_MIN_DIST)
        }

        this.backSeekBar = backSeekBar
    }

    /**
     * A null filter restores the original colors; the disabled state desaturates the image instead
     * of swapping drawables.
     */
    open fun setButtonImages(imageView: ImageView, enable: Boolean) {
        if (enable) {
            imageView.setColorFilter(null)
        } else {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f) //0 means grayscale
            val filter = ColorMatrixColorFilter(matrix)
            imageView.colorFilter = filter
        }
    }

    /**
     * Posts to the UI thread, so it can be called from background work, and looks the view up
     * directly rather than using the lateinit field, which may not be assigned yet.
     */
    internal fun setAddressEditext(address: String?) {
        this.runOnUiThread(
            Runnable {
                val addressEditText = findViewById<EditText>(R.id.addressEditText)
                addressEditText.setText(address)
            }
        )
    }

    /**
     * Values of 1000 or more are shown in kilometers with one decimal, so 1000 gives "1.0   km"
     * and 999 gives "999   m". String.format uses the default locale, so the decimal separator
     * follows the device.
     */
    protected fun formatDistance(meter: Int): String {
        return if (meter >= 1000) {
            String.format("%.1f   km", meter.toDouble() / 1000)
        } else "$meter   m"
    }

    /**
     * Returns silently when fine location permission is missing, without showing a message or
     * asking for it.
     */
    open fun onSubmit() {
        if (!checkPermission()) return

        // Converts bar positions back to meters with the same offsets used for display, so
        // progress 0 saves 500 and 1000.
        leaveDist = leaveSeekBar.progress + LEAVE_MIN_DIST
        backDist = backSeekBar.progress + BACK_MIN_DIST
        val addressString = addressEditText.text.toString()
        if (addressString.isEmpty()) {
            Toast.makeText(this, R.string.geo_fence_enter_address, Toast.LENGTH_SHORT).show()
            return
        }

        // A flag counts as on unless it is exactly false, so a null value also takes this branch.
        if (fenceBackEnable.value != false || fenceLeaveEnable.value != false) {
            val loadingText = this.getString(R.string.load)
            showLoading(loadingText)
            // the address lookup blocks on the network
            CoroutineScope(Dispatchers.IO).launch(block = GeofenceActivityOnSubmitClosure3(this, addressString))
        } else {
            // With both fences off, the address is still kept but the device's geofence is removed
            // before the screen closes.
            GeoFencingHelper.getHelper(applicationContext).saveUserAddressString(deviceId,addressString)
            GeoFencingHelper.getHelper(applicationContext).removeGeofence(deviceId)
            onBackPressed()
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; coarse permission alone is not enough.
     */
    private fun checkPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs on GlobalScope with the Default dispatcher, so the job is not cancelled when this
     * activity is destroyed.
     */
    internal fun setLocationAddress(location: Location) {
        GlobalScope.launch(
            Dispatchers.Default,
            CoroutineStart.DEFAULT,
            GeofenceActivitySetLocationAddressClosure(this, location)
        )
    }

    /**
     * Gives empty bodies for the provider callbacks so the listeners in onActivityResult only need
     * to implement onLocationChanged.
     */
    abstract class LocationUpdateListener : LocationListener {
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String?) {}

        override fun onProviderDisabled(provider: String?) {}
    }

    /**
     * Tries the fused provider first and falls back to the LocationManager's cached fixes only
     * when it yields null; cb is called once with either result, which may still be null.
     */
    internal fun getLastLocation(ctx: Context, cb: (location: Location?) -> Unit) {
        getLastLocationByGoogleAPI(ctx) { location ->
            if (location == null) {
                cb(getLastLocationByNativeMethod(ctx))
            } else cb(location)
        }
    }


    private fun getLastLocationByGoogleAPI(ctx: Context, cb: (location: Location?) -> Unit) {
        val mFusedLocationProviderClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(ctx)

        val task = mFusedLocationProviderClient.lastLocation
        // Handles a null task by reporting no location right away, so cb is still called exactly
        // once.
        if (task == null) {
            cb(null)
            return
        }

        task.addOnSuccessListener(GeofenceActivityGetLastLocationByGoogleAPIClosure(cb))
            .addOnFailureListener(GeofenceActivityGetLastLocationByGoogleAPIClosure2(cb))
    }

    private fun getLastLocationByNativeMethod(ctx: Context): Location? {
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getting GPS status
        var location =
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) locationManager.getLastKnownLocation(
                LocationManager.GPS_PROVIDER
            )
            else null
        // When both providers are enabled, a non-null network fix replaces the GPS one; the GPS
        // fix is kept only if the network has none.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ?: location
        return location
    }

    /**
     * The request is built with default settings; if the settings check fails in a way the user
     * can fix, the system dialog is shown and its answer comes back to onActivityResult under
     * LOCATION_SETTING_REQUEST_CODE.
     */
    internal fun enableDeviceLocationSetting(ctx: Context) {
        val locationRequest = LocationRequest()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(ctx)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener(GeofenceActivityEnableDeviceLocationSettingClosure)
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(err: Exception) {
                    if (err is ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.

                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            err.startResolutionForResult(
                                this@GeofenceActivity,
                                LOCATION_SETTING_REQUEST_CODE
                            )

                        } catch (sendEx: IntentSender.SendIntentException) {
                            // Ignore the error.
                        }

                    }
                }
            })
    }

    /**
     * Acts only when the user accepted the settings dialog; a refusal or any other request code
     * only reaches the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOCATION_SETTING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (!checkPermission()) return

            val locationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // The network provider is preferred over GPS; if neither is enabled, nothing is
            // requested and no address is set.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Asks for updates at most every 100 ms and 100 m, but the listener removes itself
                // after the first non-null fix, so only one location is passed on.
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 100, 100F, object : LocationUpdateListener() {
                        override fun onLocationChanged(location: Location?) {
                            if (location == null) {
                                Log.d(TAG, "onLocationChanged: null")
                                return
                            }
                            Log.d(
                                TAG,
                                "onLocationChanged: (${location.latitude}, ${location.longitude})"
                            )
                            // Unregisters before handing off, so a second update cannot start
                            // another address job.
                            locationManager.removeUpdates(this)
                            setLocationAddress(location)
                        }
                    }.also { pendingLocationListener = it })
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 100, 100F, object : LocationUpdateListener() {
                        override fun onLocationChanged(location: Location?) {
                            if (location == null) {
                                Log.d(TAG, "onLocationChanged: null")
                                return
                            }
                            Log.d(
                                TAG,
                                "onLocationChanged: (${location.latitude}, ${location.longitude})"
                            )
                            locationManager.removeUpdates(this)
                            setLocationAddress(location)
                        }
                    }.also { pendingLocationListener = it })
            }
        }
    }

    /**
     * Removes a listener that may still be waiting for its first fix, so it does not keep getting
     * updates after the activity is gone.
     */
    override fun onDestroy() {
        pendingLocationListener?.let {
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it)
        }
        pendingLocationListener = null
        super.onDestroy()
    }

    private fun showLoading(msg:String) {
        // Dismisses any dialog already showing, so only one dialog is held in loadingAlert at a
        // time.
        if (loadingAlert != null) dismissLoading()
        loadingAlert  = AlertDialog.Builder(this)
            .setMessage(msg)
            .setCancelable(false)
            .show()
    }
    internal fun dismissLoading() {
        // dismiss() returns Unit, so the elvis only returns early when loadingAlert is already
        // null; otherwise the field is cleared.
        loadingAlert?.dismiss() ?: return
        loadingAlert  = null
    }

    companion object {
        const val TAG = "GeofenceActivity"
        // These values represent the max and min boundary of geofence size in meters.
        const val LEAVE_MIN_DIST = 500
        const val LEAVE_MAX_DIST = 10000
        const val BACK_MIN_DIST = 1000
        const val BACK_MAX_DIST = 50000
        /**
         * Because the check is greater-than, the toggle needs six taps, not five.
         */
        const val DEBUG_MODE_TRIGGER_COUNT = 5
        /**
         * Links the settings dialog started in enableDeviceLocationSetting to its result in
         * onActivityResult.
         */
        private const val LOCATION_SETTING_REQUEST_CODE = 101
    }

}
