/* Stand-in for the Ayla SDK (not served): a change of a device list, passed to DeviceManagerListener. */
package com.aylanetworks.aylasdk.change;

public class ListChange extends Change {
}
