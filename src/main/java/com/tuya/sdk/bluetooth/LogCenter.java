/*
 * Process-wide logger that timestamps each message and hands it, with a daily file name per
 * category, to an optional BleLogCallback. The three writers differ only in the file-name prefix:
 * upgrade_, ble_ or channel_, followed by the yyyy-MM-dd date, the given uuid and .txt.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.ble.api.BleLogCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCenter {
    public static final LogCenter INSTANCE = new LogCenter();
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Line prefix pattern; for example, content "connected" becomes "[MM-dd
     * HH:mm:ss.SSS]connected" plus a newline.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    public static final String EXTENSION = ".txt";


    public BleLogCallback callback;

    public void setCallback(BleLogCallback callback) {
        this.callback = callback;
    }

    public void writeUpgradeLog(String uuid, String content) {
        String timePrefix = timeFormat.format(new Date());
        String log = "[" + timePrefix + "]" + content + "\n";
        String fileName = "upgrade_" + dateFormat.format(new Date()) + "_" + uuid + EXTENSION;
        // Without a callback set, the formatted line is dropped.
        if (callback != null) {
            callback.onLogPrint(fileName, log);
        }
    }

    public void writeBleLog(String uuid, String content) {
        String timePrefix = timeFormat.format(new Date());
        String log = "[" + timePrefix + "]" + content + "\n";
        String fileName = "ble_" + dateFormat.format(new Date()) + "_" + uuid + EXTENSION;
        if (callback != null) {
            callback.onLogPrint(fileName, log);
        }
    }

    public void writeChannelLog(String uuid, String content) {
        String timePrefix = timeFormat.format(new Date());
        String log = "[" + timePrefix + "]" + content + "\n";
        String fileName = "channel_" + dateFormat.format(new Date()) + "_" + uuid + EXTENSION;
        if (callback != null) {
            callback.onLogPrint(fileName, log);
        }
    }
}
