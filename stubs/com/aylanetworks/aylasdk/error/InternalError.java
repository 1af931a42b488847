/* Stand-in for the Ayla SDK (not served): an internal SDK error (the app catches it around setup calls). */
package com.aylanetworks.aylasdk.error;

public class InternalError extends AylaError {
    public InternalError(String message) {
        super(ErrorType.InternalError, message);
    }
}
