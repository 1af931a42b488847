package com.tuya.smart.security.jni;

import android.content.Context;

/** The native entry points of libjnimain, which {@link JNICLibrary} loads; the library itself is not in this tree. */
final class SecureNativeApi {
    private SecureNativeApi() {
    }

    static native String getChKey(Context context, byte[] data);

    static native byte[] encryptPostData(String devId, byte[] data);

    static native Object doCommandNative(Context context, int command, byte[] data1, byte[] data,
                                         boolean createNewKeyPair, boolean createNewClientId);

    static native byte[] getEncryptoKey(String s, String s1);
}
