/*
 * Request with code 131072004, a 2000 ms timeout, codes 204 and 205, and a null final argument.
 */
package com.tuya.sdk.bluetooth;

public class LightModeSetDefaultAction extends BaseRequest {
    public static final String TAG = "LightModeSetAction";
    public static final int TIMEOUT_MS = 2000;

    public static final int SET_SUCCESS_CODE = 204;
    public static final int SET_FAIL_CODE = 205;

    public LightModeSetDefaultAction() {
        super(131072004, TIMEOUT_MS, SET_SUCCESS_CODE, SET_FAIL_CODE, null);
    }
}
