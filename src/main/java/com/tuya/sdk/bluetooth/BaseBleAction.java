package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A BLE action with a main-thread handler for its timeouts; started by startAction, torn down by destroyAction. */
public abstract class BaseBleAction implements Handler.Callback {
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    public abstract void startAction();

    public abstract void destroyAction();

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
