/*
 * Message and code string pairs for three failure cases: empty data, empty command and error
 * command, with codes -1, -2 and -3.
 */
package com.tuya.smart.androiddefaultpanelbase.constant;

public class IPanelConstant {

    public static final String EMPTY_DATA_MSG = "empty data";
    public static final String EMPTY_DATA_CODE = "-1";
    public static final String COMMAND_EMPTY_MSG = "empty command";
    public static final String COMMAND_EMPTY_CODE = "-2";
    public static final String COMMAND_ERROR_MSG = "error command";
    public static final String COMMAND_ERROR_CODE = "-3";

}
