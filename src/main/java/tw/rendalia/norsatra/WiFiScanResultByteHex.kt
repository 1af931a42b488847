/*
 * Renders a byte as a zero-padded, two-digit, lowercase hex string.
 */
package tw.rendalia.norsatra

object WiFiScanResultByteHex : (Byte) -> String {
    override fun invoke(value: Byte): String {
        return (value.toInt() and 0xFF).toString(16).padStart(2, '0')
    }
}
