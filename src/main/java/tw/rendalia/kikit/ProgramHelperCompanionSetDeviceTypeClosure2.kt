/*
 * Forwards a device-type failure to the callback unchanged.
 */
package tw.rendalia.kikit

class ProgramHelperCompanionSetDeviceTypeClosure2(
    private val callback: (Exception?) -> Unit
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        callback(error)
    }
}
