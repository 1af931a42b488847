/*
 * Observes a Boolean switch state and updates the button image to match it. When the switch is on,
 * it also asks for device location and fills in the address from the last known location.
 */
package com.norsatra.frontier.activity

import android.widget.ImageView

import androidx.lifecycle.Observer

class GeofenceActivityOnCreateInlinedLetLambda2(private val imgV: ImageView, private val activity: GeofenceActivity) :
    Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        // A null emission throws here, so the observed LiveData must not post null.
        val it = value!!
        activity.setButtonImages(imgV, it)
        // When switched on, enable device location and fill in the current address.
        if(it){
            activity.enableDeviceLocationSetting(activity)
            activity.getLastLocation(activity){location ->
                if(location == null){
                    // With no known location, the address field is left as it was.
                    return@getLastLocation
                }
                activity.setLocationAddress(location)
            }
        }
    }
}
