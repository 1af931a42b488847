/*
 * Constants shared by the screens: the key under which a setting screen returns its result, the
 * two request codes of the date picker, the names of the thermostat's Ayla properties, and the
 * plain values 0 and 1.
 */
package com.norsatra.frontier;

public class Constants {
    // key of the value a setting screen hands back to MainActivity
    public static final String MAIN_RESULTS_DATA_KEY = "main_results_data";

    // request codes of DatePickerActivity
    public static final Integer INTENT_DATE_TYPE_START = 1;
    /**
     * Must differ from INTENT_DATE_TYPE_START, since the request code is what tells the two
     * returning date results apart.
     */
    public static final Integer INTENT_DATE_TYPE_END = 2;

    // Ayla property names of the thermostat
    public static final String DEVICE_PROPERTIES_KEY_GET_DEVICE_INFO = "get_device_info";
    /**
     * req_ and get_ names come in pairs for device info and for program.
     */
    public static final String DEVICE_PROPERTIES_KEY_REQ_DEVICE_INFO = "req_device_info";
    public static final String DEVICE_PROPERTIES_KEY_GET_PROGRAM = "get_program";
    public static final String DEVICE_PROPERTIES_KEY_REQ_PROGRAM = "req_program";
    public static final String DEVICE_PROPERTIES_KEY_SET_DEV_TYPE = "set_dev_type";
    public static final String DEVICE_PROPERTIES_KEY_SYS_DEVICE_NAME = "sys_device_name";
    public static final String DEVICE_PROPERTIES_KEY_SYS_POWER = "sys_power";
    public static final String DEVICE_PROPERTIES_KEY_SYS_TEMP_FORMAT = "sys_temp_format";
    public static final String DEVICE_PROPERTIES_KEY_SET_BOOST = "set_boost";
    public static final String DEVICE_PROPERTIES_KEY_SET_OVERRIDE = "set_override";
    public static final String DEVICE_PROPERTIES_KEY_SET_HOLD = "set_hold";
    public static final String DEVICE_PROPERTIES_KEY_SET_VACATION = "set_vacation";
    public static final String DEVICE_PROPERTIES_KEY_SET_CLOCK = "set_clock";
    public static final String DEVICE_PROPERTIES_KEY_SET_CALIBRATION = "set_calibration";

    /**
     * Integer values 0 and 1 for the properties above.
     */
    public static final int DEVICE_PROPERTIES_VALUE_0 = 0;
    public static final int DEVICE_PROPERTIES_VALUE_1 = 1;
}
