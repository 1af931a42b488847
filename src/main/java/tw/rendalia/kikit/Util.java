/*
 * Converts between hex strings, byte arrays, bit strings and zero-padded numbers, which
 * DeviceDetail uses to pick fields out of device responses, and sets one window flag. The two
 * hex-to-byte routines differ on odd input: hexStr2ByteArray left-pads it, while HexString2Bytes
 * drops the last character and returns null for empty input.
 */
package tw.rendalia.kikit;

import android.view.Window;
import android.view.WindowManager;

public class Util {
    /**
     * Example: "ABC" becomes "0ABC" and then {0x0A, 0xBC}; a non-hex character throws
     * NumberFormatException.
     */
    public static byte[] hexStr2ByteArray(String hexStr) {
        String str = hexStr;
        if (hexStr.length() % 2 != 0) {
            str = "0" + hexStr;
        }
        byte[] bArray = new byte[(str.length() / 2)];
        for (int i = 0; i < bArray.length; i++) {
            bArray[i] = (byte) Integer.parseInt(str.substring(i * 2, (i * 2) + 2), 16);
        }
        return bArray;
    }

    /**
     * Masking with 255 maps negative bytes to 0..255 and one-digit values are padded, so {0x0A,
     * (byte) 0xFF} gives "0AFF".
     */
    public static String byte2hex(byte[] bArray) {
        String str = "";
        for (int i = 0; i < bArray.length; i++) {
            String temp = Integer.toHexString(bArray[i] & 255);
            if (temp.length() == 1) {
                str = str + "0" + temp;
            } else {
                str = str + temp;
            }
        }
        return str.toUpperCase();
    }

    // Returns the binary digits read as a decimal number, for zero-padded formatting
    private static Integer hexString2binaryString(String hexString) {
        // Each hex digit becomes four bits, so "05" gives "00000101", read in decimal as 101,
        // which getFormat8String pads back to "00000101"; input such as "FFFF" exceeds the int
        // range and throws NumberFormatException.
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        String bString = "";
        int i = 0;
        while (i < hexString.length()) {
            String tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString = bString + tmp.substring(tmp.length() - 4);
            i++;
        }
        return Integer.parseInt(bString);
    }

    public static Integer hex2decimal(String s) {
        return Integer.parseInt(s, 16);
    }

    public static String decimal2hex(int d) {
        return Integer.toHexString(d);
    }

    /**
     * The shift weights each group of four bits 8, 4, 2, 1, so "1010" gives 10 and the output is
     * the lower-case "a"; a length not divisible by four throws StringIndexOutOfBoundsException.
     */
    public static String binaryToHexString(String bString) {
        if (bString == null || bString.equals("")) {
            return null;
        }
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j) - 1;
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    public static String getFormat8String(String value) {
        return String.format("%08d", new Object[]{hexString2binaryString(value)});
    }

    public static String getFormat2String(String value) {
        if (value.length() == 1) {
            return "0" + value;
        }
        return value;
    }

    public static String getFormat5String(String value) {
        return String.format("%05d", new Object[]{Integer.valueOf(Integer.parseInt(value))});
    }

    public static String getFormat3String(String value) {
        return String.format("%03d", new Object[]{Integer.valueOf(Integer.parseInt(value))});
    }

    public static void displayStatusBar(Window window) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        // The value is assigned, not combined, so any other systemUiVisibility bits on the window
        // are cleared.
        attrs.systemUiVisibility = 1;
        window.setAttributes(attrs);
    }

    /**
     * Reads characters two at a time; with odd length the last one is ignored, so "ABC" gives
     * {0xAB}.
     */
    public static byte[] HexString2Bytes(String src) {
        if (src == null || src.length() == 0) {
            return null;
        }
        byte[] ret = new byte[(src.length() / 2)];
        byte[] tmp = src.getBytes();
        for (int i = 0; i < tmp.length / 2; i++) {
            ret[i] = uniteBytes(tmp[i * 2], tmp[(i * 2) + 1]);
        }
        return ret;
    }

    public static byte uniteBytes(byte src0, byte src1) {
        // Each character is decoded as one hex digit; the high one is shifted four bits and XORed
        // with the low one, so '7', 'F' give 0x70 ^ 0x0F = 0x7F.
        return (byte) (((byte) (Byte.decode("0x" + new String(new byte[]{src0})).byteValue() << 4)) ^ Byte.decode("0x" + new String(new byte[]{src1})).byteValue());
    }

    public static String byte2bits(byte a) {
        // OR with 256 guarantees at least nine binary digits, so the last eight keep leading
        // zeros: 5 gives "100000101" and then "00000101".
        String str = Integer.toBinaryString(a | 256);
        int len = str.length();
        return str.substring(len - 8, len);
    }

    public static int getBitsByIndex(int idx, String str) {
        // idx counts from the right end, so idx 0 is the last character; for "00000101", idx 2
        // reads "1".
        return Integer.parseInt(str.substring((str.length() - 1) - idx, str.length() - idx));
    }
}
