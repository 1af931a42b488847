/* Stand-in for the Tuya mesh SDK's SIG-mesh found device (not served): adds the mesh beacon. */
package com.tuya.smart.android.blemesh.bean;

public class SigMeshSearchDeviceBean extends SearchDeviceBean {
    private byte[] meshBeacon;

    public byte[] getMeshBeacon() { return meshBeacon; }
    public void setMeshBeacon(byte[] meshBeacon) { this.meshBeacon = meshBeacon; }
}
