/*
 * Singleton function that looks up the shared SDK instance's login manager on every call.
 */
package com.norsatra.frontier.util

import com.aylanetworks.aylasdk.AylaLoginManager
import com.aylanetworks.aylasdk.AylaNetworks

internal object AccountManagerLoginManagerClosure2: () -> AylaLoginManager {

    override fun invoke(): AylaLoginManager {
        return AylaNetworks.sharedInstance().loginManager
    }
}
