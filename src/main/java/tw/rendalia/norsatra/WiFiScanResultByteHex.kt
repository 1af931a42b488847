package tw.rendalia.norsatra

object WiFiScanResultByteHex : (Byte) -> String {
    override fun invoke(value: Byte): String {
        return value.toString(16)
    }
}
