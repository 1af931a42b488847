/* Stand-in for the Tuya SDK's crash callback (not served): crash file path, key and info. */
package com.tuya.smart.crashcaught;

public interface ICrashCallback {
    void onResult(String crashPath, String key, String info);
}
