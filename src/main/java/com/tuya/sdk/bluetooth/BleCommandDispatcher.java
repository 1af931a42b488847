/*
 * Thin command layer over the shared BLE client. Each public method unpacks a CommandBean's mac,
 * service UUID, characteristic UUID and, for writes, its data. It then forwards them to an
 * acknowledged write, a write without response, a read, or a notify or unnotify call. MTU and
 * connection-priority requests take their arguments directly. The class keeps no state of its own,
 * and results come back only through the callbacks passed in.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.connect.response.BleMtuResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleReadResponse;
import com.tuya.sdk.blelib.connect.response.BleUnnotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.tuyamesh.bean.CommandBean;

import java.util.UUID;

/**
 * BLE命令下发类
 */
public class BleCommandDispatcher {
    /**
     * Acknowledged write; the outcome code is delivered to the given callback.
     */
    private void writeData(String mac, UUID service, UUID character, byte[] value, BleWriteResponse callback) {
        getClient().write(mac, service, character, value, callback);
    }

    /**
     * Passes a null callback, so this overload gives the caller no report of the write.
     */
    public void writeNoResponse(CommandBean commandBean) {
        writeNoResponseData(commandBean.macAddress, commandBean.serviceUUID, commandBean.characteristicUUID, commandBean.data, null);
    }

    private void readData(String mac, UUID service, UUID character, BleReadResponse callback) {
        getClient().read(mac, service, character, callback);
    }

    public void writeNoResponse(CommandBean commandBean, BleWriteResponse callback) {
        writeNoResponseData(commandBean.macAddress, commandBean.serviceUUID, commandBean.characteristicUUID, commandBean.data, callback);
    }

    /**
     * Goes to writeNoRsp, the write-without-response path, unlike writeData.
     */
    private void writeNoResponseData(String mac, UUID service, UUID character, byte[] value, BleWriteResponse callback) {
        getClient().writeNoRsp(mac, service, character, value, callback);
    }

    /**
     * Calls the client directly with the bean's addressing fields; the bean's data is not sent on
     * a read.
     */
    public void read(CommandBean commandBean, BleReadResponse callback) {
        getClient().read(commandBean.macAddress, commandBean.serviceUUID, commandBean.characteristicUUID, callback);
    }

    public void write(CommandBean commandBean, BleWriteResponse callback) {
        writeData(commandBean.macAddress, commandBean.serviceUUID, commandBean.characteristicUUID, commandBean.data, callback);
    }

    /**
     * Subscription goes through the client's notifyMesh call.
     */
    private void notifyCharacteristic(String mac, UUID serviceUUID, UUID charaUUID, BleNotifyResponse callback) {
        getClient().notifyMesh(mac, serviceUUID, charaUUID, callback);
    }

    public void write(CommandBean commandBean) {
        // Supplies an empty callback, so the result code is received and discarded.
        writeData(commandBean.macAddress, commandBean.serviceUUID, commandBean.characteristicUUID, commandBean.data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    public void notify(CommandBean commandBean, BleNotifyResponse callback) {
        notifyCharacteristic(commandBean.macAddress, commandBean.serviceUUID, commandBean.characteristicUUID, callback);
    }

    public void unnotify(CommandBean commandBean, BleUnnotifyResponse callback) {
        unnotifyCharacteristic(commandBean.macAddress, commandBean.serviceUUID, commandBean.characteristicUUID, callback);
    }

    private void unnotifyCharacteristic(String mac, UUID service, UUID character, BleUnnotifyResponse callback) {
        getClient().unnotify(mac, service, character, callback);
    }

    /**
     * The mtu value is passed through unchanged, and the outcome arrives through the callback.
     */
    public void configMtu(String mac, int mtu, BleMtuResponse callback) {
        getClient().configMtu(mac, mtu, callback);
    }

    /**
     * Argument order here, priority then mac, matches the client call.
     */
    public void requestConnectionPriority(int connectPriority, String mac) {
        getClient().requestConnectionPriority(connectPriority, mac);
    }

    /**
     * 获得蓝牙客户端
     */
    private BluetoothClient getClient() {
        // The client is fetched from the provider singleton on every call rather than kept in a
        // field.
        return BluetoothClientProvider.getInstance().getClient();
    }

    /**
     * Success-or-failure callback whose failure carries a string code and a message.
     */
    public interface OperationCallback {
        void onSuccess();

        void onFailure(String code, String msg);
    }
}
