/*
 * Runs one firmware upgrade across two threads. start arms the step timer, then downloads the file
 * on a new thread and posts its bytes back to the handler's thread. There transfer hands the bytes
 * to the delegate's otaDevice. Each ready or progress callback re-arms the timer. The upgrading
 * flag is set by start and cleared by the first success or cancel, so later callbacks and timer
 * messages report nothing and at most one outcome reaches the callback and listener.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;

import com.tuya.smart.android.ble.api.OnBleUpgradeListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * One firmware upgrade: downloads the file, hands it to the device through the controller's
 * protocol and reports progress and the outcome. Each step must progress within
 * {@link #STEP_TIMEOUT_MS}; the handler's message {@link #MSG_STEP_TIMEOUT} ends it otherwise, and a
 * failed download arrives as {@link #MSG_DOWNLOAD_FAILED} (the controller routes both back through
 * {@link #onProgressMessage}).
 */
public class OtaHelper {
    public static final int MSG_STEP_TIMEOUT = 302;
    public static final int MSG_DOWNLOAD_FAILED = 303;
    public static final long STEP_TIMEOUT_MS = 15000;

    public interface Callback {
        void onProgress(int progress);

        void onSuccess(long size, String version);

        void onFailure(String errorMsg, long size, String version);
    }

    private final Builder b;
    /**
     * Volatile, so isUpgrading and the handler-thread checks see whatever start, cancel or success
     * last wrote.
     */
    private volatile boolean upgrading;
    /**
     * Stays 0 until transfer runs, so a failure during the download reports a size of 0.
     */
    private long size;

    private OtaHelper(Builder b) {
        this.b = b;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void start() {
        upgrading = true;
        // The timer is armed before the download, so a download that takes longer than 15 s also
        // ends as BLE_OTA_TIMEOUT.
        b.handler.sendEmptyMessageDelayed(MSG_STEP_TIMEOUT, STEP_TIMEOUT_MS);
        new Thread(() -> {
            try (InputStream in = new URL(b.url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                byte[] firmware = out.toByteArray();
                // Posting to the handler makes transfer and the delegate call run on the handler's
                // thread instead of the download thread.
                b.handler.post(() -> transfer(firmware));
            } catch (Exception e) {
                // The step timer stays armed here, so whichever message arrives first cancels the
                // upgrade and the second finds upgrading false.
                b.handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }
        }).start();
    }

    private void transfer(byte[] firmware) {
        // A timeout or cancel during the download has already reported failure, so the downloaded
        // bytes are dropped.
        if (!upgrading) {
            return;
        }
        size = firmware.length;
        OtaParam param = new OtaParam();
        param.id = b.devId;
        param.name = b.version;
        param.data = firmware;
        param.type = b.upgradeType;
        b.businessCallback.otaDevice(param, new OtaActionResponse() {
            @Override
            public void onReady(int version) {
                // Counts as a step for the timeout only; nothing is reported to the callback or
                // listener.
                step();
            }

            @Override
            public void onProgress(int percent) {
                if (!upgrading) {
                    return;
                }
                // The timer is re-armed before reporting, so each progress report gives the device
                // another 15 s.
                step();
                b.callback.onProgress(percent);
                if (b.listener != null) {
                    b.listener.onUpgrade(percent);
                }
            }

            @Override
            public void onSuccess(int version) {
                if (!upgrading) {
                    return;
                }
                // Cleared before reporting, so a late onError or timer message finds the upgrade
                // already over.
                upgrading = false;
                b.handler.removeMessages(MSG_STEP_TIMEOUT);
                b.callback.onSuccess(size, b.version);
                if (b.listener != null) {
                    b.listener.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The device's message becomes the failure reason; only the reason is passed on.
                cancel(msg);
            }
        });
    }

    private void step() {
        // Remove then send, so a pending timeout is replaced rather than added; the upgrade ends
        // only after 15 s with no step.
        b.handler.removeMessages(MSG_STEP_TIMEOUT);
        b.handler.sendEmptyMessageDelayed(MSG_STEP_TIMEOUT, STEP_TIMEOUT_MS);
    }

    public void onProgressMessage(int what) {
        // Example: 302 gives BLE_OTA_TIMEOUT, while 303 or any other value gives
        // BLE_OTA_DOWNLOAD_FAILED.
        cancel(what == MSG_STEP_TIMEOUT ? "BLE_OTA_TIMEOUT" : "BLE_OTA_DOWNLOAD_FAILED");
    }

    public void cancel(String reason) {
        // Only the first ending reports; repeated cancels, or a cancel after success, do nothing.
        if (!upgrading) {
            return;
        }
        upgrading = false;
        b.handler.removeMessages(MSG_STEP_TIMEOUT);
        b.callback.onFailure(reason, size, b.version);
        if (b.listener != null) {
            // The listener gets the reason as both of its strings.
            b.listener.onFail(reason, reason);
        }
    }

    public static class Builder {
        private String devId;
        private Handler handler;
        private ConfigTokenService service;
        private ProtocolDelegate businessCallback;
        private String productId;
        private int upgradeType;
        private String version;
        private String url;
        private OnBleUpgradeListener listener;
        private Callback callback;

        public Builder devId(String devId) { this.devId = devId; return this; }
        public Builder handler(Handler handler) { this.handler = handler; return this; }
        public Builder service(ConfigTokenService service) { this.service = service; return this; }
        public Builder businessCallback(ProtocolDelegate d) { this.businessCallback = d; return this; }
        public Builder productId(String productId) { this.productId = productId; return this; }
        public Builder upgradeType(int upgradeType) { this.upgradeType = upgradeType; return this; }
        public Builder version(String version) { this.version = version; return this; }
        public Builder url(String url) { this.url = url; return this; }
        public Builder listener(OnBleUpgradeListener listener) { this.listener = listener; return this; }
        public Builder callback(Callback callback) { this.callback = callback; return this; }

        /**
         * start and its callbacks use handler, businessCallback and callback without null checks;
         * listener is the only one that may be left unset.
         */
        public OtaHelper build() {
            return new OtaHelper(this);
        }
    }
}
