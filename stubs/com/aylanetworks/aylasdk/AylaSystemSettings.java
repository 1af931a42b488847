/* Stand-in for the Ayla SDK (not served): the settings AylaNetworks is initialized with. */
package com.aylanetworks.aylasdk;

public class AylaSystemSettings {
    public enum ServiceLocation { USA, China, Europe }

    public enum ServiceType { Development, Field, Staging }

    public String appId;
    public String appSecret;
    public ServiceLocation serviceLocation;
    public ServiceType serviceType;
}
