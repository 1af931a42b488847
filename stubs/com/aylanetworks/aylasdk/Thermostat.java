/*
 * Stand-in for the Ayla SDK (not served). Not an SDK type: the simulated thermostat behind a
 * device of the in-memory cloud. Each property write is applied to its state, which it reports
 * back as the properties the app reads:
 *
 * get_device_info, 18 status bytes as 36 hex digits:
 *   0  flags: 0x01 power, 0x02 anti-freeze, 0x04 heating/cooling now, 0x08 Fahrenheit, 0x10 override,
 *      0x20 fan fitted, 0x40 hold, 0x80 heat/cool model
 *   1  system mode << 4 | program type (1: six periods a day, 3: four)
 *   2  boost hours            3-6  vacation start and end, hours from now, low byte first
 *   7  current program period 8-9  set temperature (whole, tenths)   10-11 room temperature
 *   12-13 floor temperature   14-15 hold temperature (0 without hold) 16 calibration step (8 = none)
 *   17 fan (heat/cool model): 0x80 speed selectable | mode << 4 (1 auto, 2 on) | 0x04 auto | speed
 *   Temperatures are in the unit of flag 0x08 (whole degrees in Fahrenheit).
 * get_program, the day asked for with req_program: heat/cool model while on: 00, day, then a time byte
 *   (hour << 3 | minutes / 10) and heat and cool temperatures a period; otherwise the day (two decimal
 *   digits), then a time byte and a temperature a period. set_program takes the same formats, or
 *   01, source day, mask of target days (bit 0 = day 1) to copy a day. Day 1 is Monday.
 */
package com.aylanetworks.aylasdk;

import com.aylanetworks.aylasdk.change.Change;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class Thermostat {
    static final String OEM_MODEL = "nst_thermo_p6";
    private static final String[] NAMES = {"get_device_info", "req_device_info", "get_program", "req_program",
            "set_program", "set_dev_type", "set_clock", "set_override", "set_hold", "set_boost", "set_vacation",
            "set_calibration", "sys_power", "sys_temp_format", "sys_device_name"};
    private static final Random RANDOM = new Random();
    private static int made;

    public final String dsn = String.format(Locale.US, "TH%010d", RANDOM.nextInt(Integer.MAX_VALUE));
    public final String ssid = String.format("KingI-%012X", RANDOM.nextLong() & 0xFFFFFFFFFFFFL);
    public String owner;
    public String setupToken;
    public boolean online;
    String productName = "Thermostat";
    final String tzId = "Europe/London";
    final List<AylaProperty<Object>> properties = new ArrayList<>();
    final Map<AylaDevice.DeviceChangeListener, AylaDevice> listeners = new LinkedHashMap<>();

    // State; temperatures in tenths of a degree Celsius. Every second thermostat is a heat/cool model.
    private final boolean heatCool = made++ % 2 == 1;
    private boolean power = true, antiFreeze, fahrenheit, override, hold, fanAuto = true;
    private int type = 1, mode, boost, overrideTemp = 210, holdTemp = 210, calibration = 8, fanSpeed;
    private final int room = 195;
    private String vacation = "00000000";
    private final Map<Integer, int[][]> programs = new HashMap<>(); // type * 10 + day: {time byte, heat, cool}

    Thermostat() {
        for (String name : NAMES) {
            properties.add(new AylaProperty<>(this, name));
        }
        Date now = new Date();
        property("get_device_info").set(status(), now, "device");
        property("get_program").set(program(1), now, "device");
    }

    AylaProperty<Object> property(String name) {
        for (AylaProperty<Object> p : properties) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Applies a written value (throws on a malformed one before changing anything). */
    void apply(String name, String v, Date now) {
        switch (name) {
            case "req_program":
                showProgram(Integer.parseInt(v), now);
                break;
            case "set_program":
                setProgram(v, now);
                break;
            case "set_dev_type":
                type = Integer.parseInt(v);
                break;
            case "set_override": {
                int t = Integer.parseInt(v);
                override = t != 0;
                overrideTemp = override ? tenths(t >> 8, t & 0xFF) : overrideTemp;
                break;
            }
            case "set_hold": {
                int t = Integer.parseInt(v);
                hold = t != 0;
                holdTemp = hold ? tenths(t >> 8, t & 0xFF) : holdTemp;
                break;
            }
            case "set_boost":
                boost = Integer.parseInt(v);
                break;
            case "set_vacation":
                vacation(v);
                break;
            case "set_calibration":
                calibration(Integer.parseInt(v));
                break;
            case "sys_power":
                power = Integer.parseInt(v) == 1;
                break;
            case "sys_temp_format":
                fahrenheit = Integer.parseInt(v) == 1;
                break;
            default: // set_clock, req_device_info, sys_device_name: kept as the property's value
        }
    }

    /** Reports the status word: always after a write (and tells the listeners), else when it changed. */
    void report(boolean written) {
        AylaProperty<Object> info = property("get_device_info");
        String status = status();
        if (written || !status.equals(info.getValue())) {
            info.set(status, new Date(), "device");
        }
        if (written) {
            for (Map.Entry<AylaDevice.DeviceChangeListener, AylaDevice> e : new ArrayList<>(listeners.entrySet())) {
                e.getKey().deviceChanged(e.getValue(), new Change());
            }
        }
    }

    private String status() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(tzId));
        int[][] p = prog((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        int now = c.get(Calendar.HOUR_OF_DAY) << 3 | c.get(Calendar.MINUTE) / 10;
        int period = p.length; // before the first period of the day the last one still runs
        for (int i = 0; i < p.length; i++) {
            period = p[i][0] <= now ? i + 1 : period;
        }
        int target = hold ? holdTemp : override ? overrideTemp : p[period - 1][mode == 1 ? 2 : 1];
        int shown = room + (calibration - 8) * 5;
        boolean on = power && (boost > 0 || (mode == 1 ? shown > target : shown < target));
        int flags = (power ? 1 : 0) | (antiFreeze ? 2 : 0) | (on ? 4 : 0) | (fahrenheit ? 8 : 0)
                | (override ? 0x10 : 0) | (hold ? 0x40 : 0) | (heatCool ? 0xA0 : 0);
        int fan = heatCool ? 0x80 | (fanAuto ? 0x14 : 0x20) | fanSpeed : 0;
        return String.format("%02X%02X%02X", flags, mode << 4 | type, boost) + vacation
                + String.format("%02X", period) + temp(target) + temp(shown) + temp(shown)
                + (hold ? temp(holdTemp) : "0000") + String.format("%02X%02X", calibration, fan);
    }

    private String temp(int tenths) {
        return fahrenheit ? String.format("%02X00", Math.round(tenths * 9 / 50f + 32))
                : String.format("%02X%02X", tenths / 10, tenths % 10);
    }

    private int tenths(int whole, int decimal) {
        return fahrenheit ? Math.round((whole + decimal / 10f - 32) * 50 / 9) : whole * 10 + decimal;
    }

    private int[][] prog(int day) {
        return programs.computeIfAbsent(type * 10 + day, k -> {
            int[] times = type == 1 ? new int[]{6 << 3, 8 << 3 | 3, 12 << 3, 14 << 3, 17 << 3 | 3, 22 << 3}
                    : new int[]{6 << 3, 8 << 3 | 3, 17 << 3 | 3, 22 << 3};
            int[][] p = new int[times.length][];
            for (int i = 0; i < times.length; i++) {
                int heat = i % 2 == 0 ? 210 : 160;
                p[i] = new int[]{times[i], heat, heat + 30};
            }
            return p;
        });
    }

    private String program(int day) {
        boolean heatCoolFormat = heatCool && power; // the format the status word announces
        StringBuilder s = new StringBuilder(heatCoolFormat ? String.format("00%02X", day) : String.format("%02d", day));
        for (int[] period : prog(day)) {
            s.append(String.format("%02X", period[0])).append(temp(period[1]));
            if (heatCoolFormat) {
                s.append(temp(period[2]));
            }
        }
        return s.toString();
    }

    private void showProgram(int day, Date now) {
        property("get_program").set(program(day), now, "device");
    }

    private void setProgram(String v, Date now) {
        byte[] b = new byte[v.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
        }
        if (b.length == 3) { // copy
            for (int day = 1; day <= 7; day++) {
                if ((b[2] >> (day - 1) & 1) != 0) {
                    programs.put(type * 10 + day, prog(b[1]));
                }
            }
            showProgram(b[1], now);
            return;
        }
        boolean heatCoolFormat = b.length == 22 || b.length == 32;
        int day = heatCoolFormat ? b[1] : b[0], first = heatCoolFormat ? 2 : 1, size = heatCoolFormat ? 5 : 3;
        int[][] p = new int[(b.length - first) / size][];
        for (int i = 0; i < p.length; i++) {
            int o = first + i * size, heat = tenths(b[o + 1] & 0xFF, b[o + 2]);
            p[i] = new int[]{b[o] & 0xFF, heat, heatCoolFormat ? tenths(b[o + 3] & 0xFF, b[o + 4]) : heat + 30};
        }
        programs.put((p.length == 6 ? 1 : 3) * 10 + day, p);
        showProgram(day, now);
    }

    /** mode (01: anti-freeze) | start hours from now | end hours from now, each low byte first. */
    private void vacation(String v) {
        Long.parseLong(v, 16);
        String hours = v.substring(2, 10).toUpperCase(Locale.US);
        boolean started = hours.startsWith("0000") && !hours.endsWith("0000");
        vacation = hours;
        power = !started;
        antiFreeze = started && v.startsWith("01");
    }

    /** 0x0N calibration step, 0x1N system mode, 0x2N fan auto (1) or manual (2), 0x3N fan speed. */
    private void calibration(int v) {
        switch (v >> 4) {
            case 0:
                calibration = v;
                break;
            case 1:
                mode = v & 15;
                break;
            case 2:
                fanAuto = (v & 15) == 1;
                break;
            case 3:
                fanSpeed = v & 3;
                break;
            default:
                throw new IllegalArgumentException("set_calibration " + v);
        }
    }
}
