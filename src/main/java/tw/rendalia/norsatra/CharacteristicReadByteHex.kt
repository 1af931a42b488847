package tw.rendalia.norsatra

object CharacteristicReadByteHex : (Byte) -> String {
    override fun invoke(value: Byte): String {
        return value.toString(16)
    }
}
