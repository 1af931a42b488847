package com.norsatra.frontier;

import com.norsatra.frontier.moudle.DeviceDetail;

import java.util.Calendar;

// Reads the thermostat's status word (get_device_info) as DeviceDetail decodes it.
public class CommandManager {
    private static DeviceDetail detail(String info) {
        DeviceDetail detail = new DeviceDetail();
        detail.setDeviceDetailByResponseString(info);
        return detail;
    }

    // true: Celsius
    public static boolean getTemperatureFormat(String info) {
        return "0".equals(detail(info).getTempFormat());
    }

    // the room temperature, as MainActivity shows it: whole degrees "." tenths
    public static double getTemperature(String info) {
        DeviceDetail detail = detail(info);
        return Double.parseDouble(Util.hex2decimal(detail.getTempNowStart()).byteValue() + "." + Util.hex2decimal(detail.getTempNowEnd()));
    }

    // "1": heating
    public static String getDeviceIsHeat(String info) {
        return detail(info).isHeatOrCoolOn() ? "1" : "0";
    }

    // the req_program value asking for today's program (1: Monday ... 7: Sunday)
    public static int getWriteCmdIntReadProGram() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }
}
