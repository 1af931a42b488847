/* Stand-in for the Ayla SDK (not served): the error callback of every SDK request. */
package com.aylanetworks.aylasdk.error;

public interface ErrorListener {
    void onErrorResponse(AylaError error);
}
