/*
 * Creates a new AylaBLEWifiSetupManager on every call, acting as a plain factory function.
 */
package tw.rendalia.norsatra

object AylaBLEWifiSetupManagerFactory : () -> AylaBLEWifiSetupManager {
    override operator fun invoke(): AylaBLEWifiSetupManager {
        return AylaBLEWifiSetupManager()
    }

}
