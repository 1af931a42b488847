package com.tuya.sdk.bluetooth;

/** Where a controller is with its device: idle, activating, connecting, connected, pre-connecting or pre-connected. */
public class DeviceState {
    private static final int IDLE = 0, ACTIVATING = 1, CONNECTING = 2, CONNECTED = 3, PRE_CONNECTING = 4, PRE_CONNECTED = 5;
    private volatile int state = IDLE;

    public boolean isIdle() { return state == IDLE; }
    public boolean isActivating() { return state == ACTIVATING; }
    public boolean isConnecting() { return state == CONNECTING; }
    public boolean isConnected() { return state == CONNECTED; }
    public boolean isPreConnecting() { return state == PRE_CONNECTING; }
    public boolean isPreConnected() { return state == PRE_CONNECTED; }

    public void setIdle() { state = IDLE; }
    public void setActivating() { state = ACTIVATING; }
    public void setConnecting() { state = CONNECTING; }
    public void setConnected() { state = CONNECTED; }
    public void setPreConnecting() { state = PRE_CONNECTING; }
    public void setPreConnected() { state = PRE_CONNECTED; }

    /* A protocol-delegate controller's steps, set by its host: pairing or configuring Wi-Fi, the
       provisioning token, and whether a status report is acked under the session key. */
    public volatile boolean pairing, configuring, ackId;
    public volatile String token;

    public boolean isPairing() { return pairing; }
    public boolean isConfiguring() { return configuring; }
    public String getToken() { return token; }
    public boolean getAckId() { return ackId; }

    /** After a successful activation or connection: connected, unless a failure or disconnect set it idle meanwhile. */
    public void reset() {
        state = state == IDLE ? IDLE : CONNECTED;
    }
}
