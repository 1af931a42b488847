package tw.rendalia.norsatra

object CharacteristicChangedByteHex : (Byte) -> String {
    override fun invoke(value: Byte): String {
        return value.toString(16)
    }
}
