package com.tuya.sdk.user.base;

public final class R {
    public static final class string {
        public static final int app_name = com.tuya.sdk.user.R.string.app_name;
    }
}
