/*
 * Factory function object: each invoke builds and returns a new SetupManager.
 */
package tw.rendalia.norsatra

internal object SetupManagerCompanionInstanceClosure2 : () -> SetupManager {
    override fun invoke(): SetupManager {
        return SetupManager()
    }
}
