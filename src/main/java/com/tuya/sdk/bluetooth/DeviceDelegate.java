package com.tuya.sdk.bluetooth;

/** The keys a device session encrypts and decrypts with, by key type. */
public interface DeviceDelegate {
    byte[] getSecretKey(int keyType);
}
