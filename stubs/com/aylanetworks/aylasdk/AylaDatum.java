/* Stand-in for the Ayla SDK (not served): the value of one key of a user's metadata. */
package com.aylanetworks.aylasdk;

public class AylaDatum {
    public final String value;

    AylaDatum(String value) {
        this.value = value;
    }
}
