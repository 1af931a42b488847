/* Stand-in for the Ayla SDK (not served): what registration needs to know of a set-up thermostat. */
package com.aylanetworks.aylasdk.setup;

import com.aylanetworks.aylasdk.AylaDevice;

public class AylaRegistrationCandidate {
    public String dsn;
    public String setupToken;
    public AylaDevice.RegistrationType registrationType;
    public String latitude;
    public String longitude;

    public AylaRegistrationCandidate() {
    }

    public AylaRegistrationCandidate(AylaSetupDevice device) {
        dsn = device.getDsn();
    }
}
