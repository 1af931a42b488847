/*
 * A static table from numeric code to name, filled once when the class loads; getMessage looks a
 * code up and getDetail puts the number in front of it.
 */
package com.tuya.sdk.bluetooth;

import android.util.SparseArray;

/** Names of the BLE controllers' error and message codes. */
public class ErrorMessages {
    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(1, "CANCELLED");
        NAMES.put(103, "REGISTER_FAILED");
        NAMES.put(105, "ACTIVATE_FAILED");
        NAMES.put(107, "PAIR_FAILED");
        NAMES.put(110, "AUTH_KEY_FAILED");
        NAMES.put(111, "CONNECT_TIMEOUT");
        NAMES.put(113, "ACTIVATOR_STOPPED");
        NAMES.put(114, "ACTIVATE_REFUSED");
        NAMES.put(116, "QUERY_DEVICE_FAILED");
        NAMES.put(124, "GUEST_NOT_SUPPORT_STRONG_BIND");
        NAMES.put(125, "DEVICE_ALREADY_BOUND");
        NAMES.put(206, "CONNECT_DIRECTLY_ERROR");
        NAMES.put(207, "DISCONNECTED_BY_USER");
        NAMES.put(209, "NOT_DIRECTLY_CONNECTED");
        NAMES.put(212, "ATTRIBUTE_NOT_SUPPORTED");
    }

    public static String getMessage(int code) {
        // An unknown code falls back to ERROR_ plus the number, so 300 gives ERROR_300.
        return NAMES.get(code, "ERROR_" + code);
    }

    /** A code with its name, as failure records give it. */
    public static String getDetail(int code) {
        // For example 111 gives "111 CONNECT_TIMEOUT", and 5 gives "5 ERROR_5".
        return code + " " + getMessage(code);
    }
}
