/*
 * Four int light modes, numbered 0 to 3, from off to timer.
 */
package com.tuya.sdk.bluetooth;

/**
 * 灯光模式
 */
public class LightModes {
    public static final int MODE_OFF = 0;
    public static final int MODE_AUTO = 1;
    public static final int MODE_ON = 2;
    public static final int MODE_TIMER = 3;
}
