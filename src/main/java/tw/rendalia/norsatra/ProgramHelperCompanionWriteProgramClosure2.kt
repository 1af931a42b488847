/*
 * Error handler for a program write; it passes the exception unchanged to the caller.
 */
package tw.rendalia.norsatra

internal class ProgramHelperCompanionWriteProgramClosure2(private val callback: (Exception?) -> Unit) : (Exception) -> Unit {
    override fun invoke(it: Exception) = callback(it)
}
