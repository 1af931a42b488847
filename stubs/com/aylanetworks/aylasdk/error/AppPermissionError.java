/* Stand-in for the Ayla SDK (not served): an error for a missing app permission or phone state. */
package com.aylanetworks.aylasdk.error;

public class AppPermissionError extends AylaError {
    public AppPermissionError(String message) {
        super(ErrorType.AppPermissionError, message);
    }
}
