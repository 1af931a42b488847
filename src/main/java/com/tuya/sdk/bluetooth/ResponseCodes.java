/*
 * Integer response codes grouped by hundreds: 1xx, 2xx, 3xx, 4xx and 5xx. A code's group is code /
 * 100 in integer division, for example 404 / 100 = 4, and only 200 falls in group 2.
 */
package com.tuya.sdk.bluetooth;

/**
 * 响应代码常量
 */
public class ResponseCodes {
    public static final int CODE_OK = 200;

    public static final int CODE_CONTINUE = 100;

    public static final int CODE_SWITCHING = 101;

    public static final int CODE_PROCESSING = 102;

    public static final int CODE_MULTIPLE_CHOICES = 300;

    public static final int CODE_CREATED = 301;

    public static final int CODE_FOUND = 302;

    public static final int CODE_SEE_OTHER = 303;

    public static final int CODE_NOT_MODIFIED = 304;

    public static final int CODE_BAD_REQUEST = 400;

    public static final int CODE_UNAUTHORIZED = 401;

    public static final int CODE_PAYMENT_REQUIRED = 402;

    public static final int CODE_FORBIDDEN = 403;

    public static final int CODE_NOT_FOUND = 404;

    public static final int CODE_SERVER_ERROR = 500;
}
