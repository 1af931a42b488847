package com.norsatra.frontier.activity

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

object GeofenceActivityEnableDeviceLocationSettingClosure : OnSuccessListener<LocationSettingsResponse> {
    override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
        // Nothing to do once the location settings are satisfied.
    }
}
