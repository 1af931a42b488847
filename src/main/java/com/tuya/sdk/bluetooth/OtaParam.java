/*
 * Plain mutable holder of id, name, payload bytes, integer type and mac.
 */
package com.tuya.sdk.bluetooth;

public class OtaParam {
    public String id;
    public String name;
    public byte[] data;
    public int type;
    public String mac;
}
