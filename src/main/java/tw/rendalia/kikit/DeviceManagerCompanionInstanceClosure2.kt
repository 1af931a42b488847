/*
 * Factory function object that returns a new DeviceManager each time it is invoked.
 */
package tw.rendalia.kikit

internal object DeviceManagerCompanionInstanceClosure2: () -> DeviceManager {
    override fun invoke(): DeviceManager = DeviceManager()
}
