/*
 * Connects to one BLE device through the shared client from BleClientProvider, checks that the
 * discovered GATT services hold the required characteristics, and reports the outcome to a
 * BleActionCallback. Call init first, then startAction; destroyAction tears the link down. The
 * connecting and connected flags and the delayed message 100 on the inherited handler are shared
 * state: connectDevice sets them, and onConnectSuccess, notifyError and notifyDisconnected clear
 * the timeout and the flags. A registered status listener turns a later drop into
 * notifyDisconnected, which also unregisters the listener and drops the callback.
 */
package com.tuya.sdk.bluetooth;

import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.model.BleGattCharacter;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.smart.android.ble.connect.ConnectOptions;
import com.tuya.smart.android.common.utils.L;

import java.util.HashMap;
import java.util.List;

public class BleConnectAction extends BaseBleAction implements BleActionCallback {
    public static final String TAG = "tyble_BleConnectAction";
    /**
     * Maps each discovered characteristic UUID string to its service UUID string; rebuilt on every
     * service discovery and set to null by destroyAction, so getCharacteristicServiceMap may
     * return null.
     */
    public HashMap<String, String> characteristicServiceMap;

    public ConnectOptions connectOptions;
    public BleActionCallback actionCallback;
    public boolean connecting = false;
    public boolean connected = false;

    //曾经connect成功过的mac
    public String connectedMac = "";

    public BleConnectStatusListener statusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            BleLogger.debug(TAG, "onConnectStatusChanged() called with: mac = [" + mac + "], status = [" + status + "], isConnecting = [" + connecting + "],isConnected =[" + connected + "]");
            // Status 32 is acted on only after a completed connection and outside a connect
            // attempt, so events raised while connectDevice is still running are ignored.
            if (status == BluetoothClient.STATUS_DISCONNECTED && !connecting) {
                if (connected) {
                    notifyDisconnected(mac);
                }
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Message 100 is the overall timeout posted by connectDevice; the success and error paths
        // remove it, so it only arrives here if neither ran in time. In auto-connect mode it is
        // ignored and the attempt stays open.
        if (msg.what == 100) {
            if (!connectOptions.isAutoConnect()) {//自动链接模式不进行超时逻辑处理
                BleClientProvider.getInstance().getClient().disconnect(connectOptions.getAddress());
                notifyError(connectOptions.getAddress(), 205105, "MSG_CONN_ERROR_CONNECT_TIMEOUT");
            }
        }
        return super.handleMessage(msg);
    }

    private void connectDevice() {
        // Up to 3 retries, with per-attempt connect timeouts of 8, 10 and 16 seconds and one
        // 3-second service discovery try; the overall timeout from ConnectOptions runs separately
        // on the handler.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(10000)
                .setConnectTimeoutTimes(1, 8000)
                .setConnectTimeoutTimes(2, 10000)
                .setConnectTimeoutTimes(3, 16000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(3000)
                .setAutoConnect(connectOptions.isAutoConnect())//是否自动连接
                .build();
        // Flags are set before the connect call so the status listener ignores drops during this
        // attempt, and connectedMac is cleared so startAction cannot reuse a previous link.
        connecting = true;
        connected = false;
        connectedMac = "";
        handler.sendEmptyMessageDelayed(100, connectOptions.getTimeout());
        // Registered per address; destroyAction unregisters it, but notifyError does not.
        BleClientProvider.getInstance().getClient().registerConnectStatusListener(connectOptions.getAddress(), statusListener);
        BleClientProvider.getInstance().getClient().connect(connectOptions.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                BleLogger.info(TAG, "connect onResponse code " + code);
                if (!connecting) {
                    return;
                }
                // A null profile reports 205101 and a profile without a service list 205102;
                // otherwise the services go on to the characteristic check.
                if (data == null) {
                    notifyError(connectOptions.getAddress(), 205101, "MSG_CONN_ERROR_CONNECT_STAT");
                } else {
                    List services = data.getServices();
                    if (services == null) {
                        notifyError(connectOptions.getAddress(), 205102, "MSG_CONN_ERROR_DISCOVER_SERVICE");
                    } else {
                        initRemoteDeviceData(services);
                    }
                }
            }
        });
    }

    /**
     * Builds the characteristic-to-service map, then requires every forced pair in the service and
     * notify lists to have its characteristic under exactly the named service. A characteristic
     * missing from the map yields null, which never equals the expected UUID, so it fails. If two
     * services share a characteristic UUID, the one visited last wins. Pairs without force are not
     * checked.
     */
    private void initRemoteDeviceData(List<BleGattService> bleGattServices) {
        BleLogger.info(TAG, "discoverServices...");
        List<ConnectOptions.TuyaUUID> serviceList = connectOptions.getServiceList();
        List<ConnectOptions.TuyaUUID> notifyList = connectOptions.getNotifyList();
        characteristicServiceMap = new HashMap<>();
        for (BleGattService service : bleGattServices) {
            String serUUID = service.getUUID().toString();
            List<BleGattCharacter> bleGattCharacters = service.getCharacters();

            for (BleGattCharacter character : bleGattCharacters) {
                String charUUID = character.getUuid().toString();
                characteristicServiceMap.put(charUUID, serUUID);
            }
        }
        // Any failed forced pair ends in error 205103; the break leaves only the current loop, but
        // one failure is enough.
        boolean hasDataError = false;
        for (ConnectOptions.TuyaUUID pair : serviceList) {
            if (pair.force) {
                String relatedServiceUUID = characteristicServiceMap.get(pair.character.toString());
                if (!TextUtils.equals(relatedServiceUUID, pair.service.toString())) {
                    hasDataError = true;
                    break;
                }
            }
        }
        for (ConnectOptions.TuyaUUID pair : notifyList) {
            if (pair.force) {
                String relatedServiceUUID = characteristicServiceMap.get(pair.character.toString());
                if (!TextUtils.equals(relatedServiceUUID, pair.service.toString())) {
                    hasDataError = true;
                    break;
                }
            }
        }
        if (!hasDataError) {
            BleLogger.info(TAG, "initRemoteDeviceData ... send CONNECT_DISCOVER_SERVICE");
            onConnectSuccess(connectOptions.getAddress());
        } else {
            BleLogger.error(TAG, "initRemoteDeviceData ... data error.");
            notifyError(connectOptions.getAddress(), 205103, "MSG_CONN_ERROR_SERVICE_NOT_MATCH");
        }
    }

    public HashMap<String, String> getCharacteristicServiceMap() {
        return characteristicServiceMap;
    }

    @Override
    public void onConnectSuccess(String device) {
        // Also reached directly from startAction when an existing link is reused, so it holds only
        // the success bookkeeping and the callback.
        this.connectedMac = device;
        handler.removeMessages(100);
        connecting = false;
        connected = true;
        L.i(TAG, "onConnectSuccess: response" + this.actionCallback);
        if (actionCallback != null) {
            actionCallback.onConnectSuccess(device);
        }
    }

    public void init(ConnectOptions connectOptions, BleActionCallback callback) {
        if (this.connectOptions != null && !TextUtils.equals(this.connectOptions.getAddress(), connectOptions.getAddress())) {
            BleClientProvider.getInstance().getClient().unregisterConnectStatusListener(this.connectOptions.getAddress(), statusListener);
        }
        this.actionCallback = callback;
        this.connectOptions = connectOptions;
    }

    /**
     * Reads the client's status for mac and, if this action believes it is connected but the
     * status is not 2, runs notifyDisconnected as a side effect before returning the status.
     */
    public int getConnectStatus2(String mac) {
        int connectStatus = BleClientProvider.getInstance().getClient().getConnectStatus(mac);
        if (connected && connectStatus != BluetoothProfile.STATE_CONNECTED) {
            notifyDisconnected(connectOptions.getAddress());
        }
        return connectStatus;
    }

    @Override
    public void startAction() {
        // An existing link is reused only if it is up and was made to the same address; a link to
        // a different address is disconnected first, then a fresh connect starts.
        // getConnectStatus2 may already fire notifyDisconnected here.
        if (connected && !TextUtils.equals(connectedMac, connectOptions.getAddress())) {
            L.d(TAG, "startAction: isConnected = " + connected);
            BleClientProvider.getInstance().getClient().disconnect(connectedMac);
        } else if (connected && getConnectStatus2(connectOptions.getAddress()) == BluetoothProfile.STATE_CONNECTED) {
            onConnectSuccess(connectOptions.getAddress());
            return;
        }
        connectDevice();
    }

    @Override
    public void destroyAction() {
        connecting = false;
        connected = false;
        // Flags are cleared and the listener unregistered before the disconnect call, so the
        // disconnect this method triggers is not reported again through statusListener.
        BleClientProvider.getInstance().getClient().unregisterConnectStatusListener(connectOptions.getAddress(), statusListener);
        L.i(TAG, "destroyAction: ");
        BleClientProvider.getInstance().getClient().disconnect(connectOptions.getAddress());
        if (characteristicServiceMap != null) {
            characteristicServiceMap.clear();
            characteristicServiceMap = null;
        }
    }

    @Override
    public void notifyError(String device, int errorCode, String errorMsg) {
        // Unlike notifyDisconnected, this keeps the status listener registered and the callback
        // set.
        handler.removeMessages(100);
        this.connecting = false;
        this.connected = false;
        if (actionCallback != null) {
            actionCallback.notifyError(device, errorCode, errorMsg);
        }
    }

    @Override
    public void notifyDisconnected(String device) {
        // destroyAction runs first, then the callback is told once and cleared, so later errors or
        // disconnects from this action reach no caller until init is called again.
        destroyAction();
        if (actionCallback != null) {
            actionCallback.notifyDisconnected(device);
            this.actionCallback = null;
        }
    }
}
