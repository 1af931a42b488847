/* Stand-in for the Tuya SDK's file helper (not served): reads length bytes of a file from an offset. */
package com.tuya.smart.android.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {
    public static byte[] readFile(File file, int offset, int length) {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[length];
            f.seek(offset);
            f.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
