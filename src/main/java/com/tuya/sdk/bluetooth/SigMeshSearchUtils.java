/*
 * Turns one scan result into a SigMeshSearchDeviceBean of type 1, filling in the device, its
 * address, the raw record, RSSI, the beacon parsed from scanRecord and the device name.
 */
package com.tuya.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;
import com.tuya.smart.android.blemesh.bean.SigMeshSearchDeviceBean;

public class SigMeshSearchUtils {

    public static final String TAG = "SigMeshSearchUtils";

    public static SearchDeviceBean createSearchDeviceBean(BluetoothDevice device, byte[] scanRecord, byte[] scanRecordInfo4Mesh, int rssi) {
        SigMeshSearchDeviceBean deviceBean = new SigMeshSearchDeviceBean();
        deviceBean.setType(1);
        deviceBean.setDevice(device);
        deviceBean.setMacAdress(device.getAddress());
        deviceBean.setScanRecord(scanRecord);
        deviceBean.setRssi(rssi);
        deviceBean.setMeshBeacon(IntBytesUtils.parseMeshBeacon(scanRecord));
        if (device != null) {
            deviceBean.setMeshName(device.getName());
        }
        // When the mesh info has at least 16 bytes, bytes 0 to 5 are the MAC, 6 to 7 the type and
        // 8 to 15 the product id; anything shorter leaves product id and category unset.
        if (null != scanRecordInfo4Mesh && scanRecordInfo4Mesh.length >= 16) {
            byte[] macByte = new byte[6];
            byte[] typeByte = new byte[2];
            byte[] keyByte = new byte[8];
            System.arraycopy(scanRecordInfo4Mesh, 0, macByte, 0, macByte.length);
            System.arraycopy(scanRecordInfo4Mesh, macByte.length, typeByte, 0, typeByte.length);
            System.arraycopy(scanRecordInfo4Mesh, macByte.length + typeByte.length, keyByte, 0, keyByte.length);

            String mac = HexJoiner.join(macByte,":");
            // The two type bytes are written as hex in reverse order, so {0x34, 0x12} becomes
            // "1234".
            String type = String.format("%02x", typeByte[1] &0xff) + String.format("%02x", typeByte[0] &0xff);
            SigMeshLogger.debug(TAG, "mac:" + mac + "  type:" + type + "  pidkey:" + ProductKeyFormatter.format(keyByte));
            deviceBean.setProductId(keyByte);
            deviceBean.setCategory(type);
        }
        return deviceBean;
    }

}
