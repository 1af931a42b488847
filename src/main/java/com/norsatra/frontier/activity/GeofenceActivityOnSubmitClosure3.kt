/*
 * Runs the submit flow as a coroutine body: it geocodes the typed address, works out which leave
 * and back distances are enabled, saves the address string, then registers the device location.
 * Both results come back through callbacks. Each path that touches the UI first moves to the main
 * thread and dismisses the loading indicator. A geocoding error ends the flow with a toast, a
 * registration error shows an alert, and success closes the screen through onBackPressed.
 */
package com.norsatra.frontier.activity

import android.widget.Toast

import com.norsatra.frontier.geofence.GeoFencingHelper
import com.norsatra.frontier.geofence.GeofenceErrorMessages
import android.util.Log

import kotlinx.coroutines.CoroutineScope

import tw.rendalia.norsatra.AlertHelper

class GeofenceActivityOnSubmitClosure3(private val activity: GeofenceActivity, private val addr: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope parameter is not used, and results arrive only through the callback passed to
        // getCoordinate.
        GeoFencingHelper.getHelper(activity.applicationContext).getCoordinate(addr) { result, error ->
            if (null != error) {
                activity.runOnUiThread {
                    activity.dismissLoading()
                    Toast.makeText(activity.applicationContext, "error: ${error.localizedMessage}", Toast.LENGTH_LONG).show()
                }
                return@getCoordinate
            }
            Log.d("GeofenceActivity", "loc: $result")
            // A distance is passed only when its switch's LiveData holds true, and false or null
            // gives null. For example, with leave enabled and leaveDist 200 this is 200.0, while a
            // disabled back switch makes backDistance null.
            val leaveDistance =
                if (activity.fenceLeaveEnable.value == true)
                    activity.leaveDist.toDouble()
                else null
            val backDistance =
                if (activity.fenceBackEnable.value == true)
                    activity.backDist.toDouble()
                else null
            // The address string is saved before registration, so it stays saved even if
            // setDeviceLocation later fails.
            GeoFencingHelper.getHelper(activity.applicationContext).saveUserAddressString(activity.deviceId, addr)
            if(GeoFencingHelper.getHelper(activity.applicationContext).isDebugModeEnable()){
                Log.d("GeofenceActivity", "new geo: ${activity.deviceId} $result $backDistance $leaveDistance")
                GeoFencingHelper.getHelper(activity.applicationContext).sendTestingNotification(activity.applicationContext, "new geo: ${activity.deviceId}")
                GeoFencingHelper.getHelper(activity.applicationContext).sendTestingNotification(activity.applicationContext, "new geo: $result $backDistance $leaveDistance")
            }
            // In debug mode the values sent here were already reported through the testing
            // notifications above, and the failure path reports them again.
            GeoFencingHelper.getHelper(activity.applicationContext).setDeviceLocation(
                activity.deviceId,
                result!!,
                backDistance,
                leaveDistance) { submitException ->
                activity.runOnUiThread {
                    activity.dismissLoading()
                    if(null != submitException){
                        val message = GeofenceErrorMessages.getErrorString(submitException)
                        if(GeoFencingHelper.getHelper(activity.applicationContext).isDebugModeEnable()){
                            GeoFencingHelper.getHelper(activity.applicationContext).sendTestingNotification(activity.applicationContext, "failure ${activity.deviceId} $result $backDistance $leaveDistance")
                        }
                        AlertHelper.showAlert(activity, "Error", message)
                        return@runOnUiThread
                    }
                    // Only a successful registration leaves the screen.
                    activity.onBackPressed()
                }
            }
        }
    }
}
