/* Stand-in for the Ayla SDK (not served): a device's time zone. */
package com.aylanetworks.aylasdk;

public class AylaTimeZone {
    public String tzId;
}
