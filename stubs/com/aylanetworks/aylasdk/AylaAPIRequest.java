/* Stand-in for the Ayla SDK (not served): holds the empty response of requests that return nothing. */
package com.aylanetworks.aylasdk;

public class AylaAPIRequest {
    public static class EmptyResponse {
    }
}
