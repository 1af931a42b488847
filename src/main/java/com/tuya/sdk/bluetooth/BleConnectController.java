package com.tuya.sdk.bluetooth;

import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.ble.connect.ConnectBuilder;
import com.tuya.smart.android.ble.connect.ConnectOptions;

import java.util.UUID;

/**
 * The protocol delegate of a device that speaks none of the framed protocols: it opens the link
 * and keeps it; the device's notifications go to the transfer listeners as they come.
 */
public class BleConnectController extends AbsProtocolDelegate {

    public BleConnectController(ConnectOption connectOption) {
        super(connectOption);
    }

    @Override
    public ConnectBuilder assembleConnectBuilder() {
        return new ConnectBuilder.Builder()
                .setAddress(mMac)
                .addCommunicationService(new ConnectOptions.TuyaUUID(BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID))
                .addNotificationService(new ConnectOptions.TuyaUUID(BleUuids.NOTIFY_SERVICE_UUID, BleUuids.NOTIFY_CHARACTER_UUID))
                .setNotifyDelegate(this)
                .setTimeout(CONNECT_TIME_OUT)
                .setAutoConnect(mConnectOpt.autoConnect)
                .setStatusChangedListener(this)
                .build();
    }

    /** Such a device asks the app nothing, so there is nothing to answer. */
    @Override
    public void onBusinessResult(BusinessResult result, ActionResponse<Boolean> response) {
    }

    /* Without a protocol the device has no commands: these are not supported. */
    @Override
    public void syncDeviceAllDps(ActionResponse<String> response) {
        response.onFailure(205201, "FUNCTION_NOT_SUPPORT");
    }

    @Override
    public void unbindDevice(ActionResponse<Boolean> response) {
        response.onFailure(205201, "FUNCTION_NOT_SUPPORT");
    }

    @Override
    public void resetDevice(ActionResponse<Boolean> response) {
        response.onFailure(205201, "FUNCTION_NOT_SUPPORT");
    }

    @Override
    public void startDataChannel(String devId, int type, DataChannelListener listener) {
        startDataChannel(listener);
    }

    @Override
    public void onFrameReceived(UUID service, UUID character, byte[] value) {
        notifyDataTransferReport(value);
    }
}
