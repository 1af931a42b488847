/*
 * Converts between two-byte big-endian arrays and unsigned 16-bit ints; nextSequence steps a
 * sequence number that wraps after 65535.
 */
package com.tuya.sdk.bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortSequenceCodec {
    public static final String TAG = "qqbppqp";

    public static int readUnsignedShort( byte[] curSn )
    {
        ByteBuffer bbuf = ByteBuffer.wrap(curSn).order(ByteOrder.BIG_ENDIAN);
        short val = bbuf.getShort();
        // Masking turns the signed short into 0..65535, e.g. bytes FF FF read as -1 become 65535.
        return val & 0xFFFF;
    }

    public static byte[] nextSequence( byte[] curSn )
    {
        // At the top value, 65535 + 1 = 65536 is masked to 0, so the sequence wraps to bytes 00
        // 00.
        int val = readUnsignedShort( curSn ) + 1;
        return toShortBytes( val );
    }

    public static byte[] stringToShortBytes( String data )
    {
        int val = StringCodec.toInt(data);
        return toShortBytes( val );
    }

    public static byte[] toShortBytes( int val )
    {
        // Only the low 16 bits are kept, e.g. 0x12345 gives bytes 0x23, 0x45.
        int ret = val & 0xFFFF;
        byte buf[] = new byte[ 2 ];

        buf[ 0 ] = (byte) ( ( ret >> 8 ) & 0xFF );
        buf[ 1 ] = (byte) ( ret & 0xFF );

        return buf;
    }

}
