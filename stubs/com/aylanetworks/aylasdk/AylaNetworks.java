/* Stand-in for the Ayla SDK (not served): the SDK entry point, holding the named sessions. */
package com.aylanetworks.aylasdk;

import java.util.HashMap;
import java.util.Map;

public class AylaNetworks {
    private static AylaNetworks instance;

    final Map<String, AylaSessionManager> sessions = new HashMap<>();
    private final AylaLoginManager loginManager = new AylaLoginManager(this);

    public static AylaNetworks sharedInstance() {
        return instance;
    }

    public static void initialize(AylaSystemSettings settings) {
        instance = new AylaNetworks();
    }

    public AylaSessionManager getSessionManager(String sessionName) {
        return sessions.get(sessionName);
    }

    public AylaLoginManager getLoginManager() {
        return loginManager;
    }
}
