/* Stand-in for the Ayla SDK (not served): what changed on a device, passed to DeviceChangeListener. */
package com.aylanetworks.aylasdk.change;

public class Change {
}
