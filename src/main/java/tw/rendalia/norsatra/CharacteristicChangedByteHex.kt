/*
 * Formats one byte as two lowercase hex digits; for example, -1 gives ff.
 */
package tw.rendalia.norsatra

object CharacteristicChangedByteHex : (Byte) -> String {
    override fun invoke(value: Byte): String {
        return (value.toInt() and 0xff).toString(16).padStart(2, '0')
    }
}
