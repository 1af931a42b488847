/* Stand-in for the Play services location API: see LocationServices. */
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
