// Stand-in for the Tuya home SDK (not served): the simulated thermostat behind each device of the in-memory cloud (TuyaCloud).
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.bean.DeviceBean;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/** Keeps a thermostat's state and shows it in the dps of its one live bean, coded the way the app's decoders read them. */
final class Thermostat {
    private static final long HOUR = 3_600_000L;
    final DeviceBean bean;
    final long homeId;
    private boolean power;
    private boolean celsius = true;
    private int type;               // dp 111: 1 = six periods a day (P6), 3 = four (P4)
    private int room = 205;         // temperatures in tenths of a degree of the current unit; hold/override 0 = off
    private int hold;
    private int override;
    private int boost;              // hours, 0 = off
    private int calibration;        // 2..14, 8 = no offset
    private int vacationMode;       // 1 = frost protection while away
    private long vacationStart;     // ms on whole hours; end 0 = no vacation
    private long vacationEnd;
    /** [0] P4, [1] P6; per day (0 = Monday) the periods {hour, minute, temperature}. */
    private final int[][][][] programs = new int[2][7][][];

    Thermostat(DeviceBean bean, long homeId) {
        this.bean = bean;
        this.homeId = homeId;
        for (int d = 0; d < 7; d++) {
            programs[0][d] = new int[][] {{6, 0, 210}, {8, 0, 160}, {18, 0, 210}, {22, 0, 160}};
            programs[1][d] = new int[][] {{6, 0, 210}, {8, 0, 160}, {12, 0, 210}, {14, 0, 160}, {18, 0, 210}, {22, 0, 160}};
        }
        apply(JSON.parseObject("{\"1\":true,\"17\":\"c\",\"102\":1,\"105\":0,\"106\":8,"
                + "\"108\":\"0000\",\"109\":\"0000\",\"111\":1,\"112\":\"0000000000\"}"));
    }

    /** Applies written dps; returns what the device reports: the written dps, 104 for a program request, 103 if it changed. */
    Map<String, Object> apply(Map<String, Object> written) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : written.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "1": power = (Boolean) v; break;
                case "17": unit(v.toString()); break;
                case "102": out.put("104", program(((Number) v).intValue())); break;
                case "105": boost = ((Number) v).intValue(); break;
                case "106": calibration = ((Number) v).intValue(); break;
                case "108": hold = temperature((String) v); break;
                case "109": override = temperature((String) v); break;
                case "110": store((String) v); break;
                case "111": type = ((Number) v).intValue(); break;
                case "112": vacation((String) v); break;
                default: throw new IllegalArgumentException("The thermostat has no dp " + e.getKey());
            }
            out.put(e.getKey(), v);
        }
        String status = status();
        if (!status.equals(bean.getDps().get("103"))) {
            out.put("103", status);
        }
        bean.getDps().putAll(out);
        return out;
    }

    /** Brings dp 103 up to the clock (program period, vacation hours). */
    void refresh() {
        bean.getDps().put("103", status());
    }

    private void unit(String unit) {
        boolean c = unit.equals("c");
        if (!c && !unit.equals("f")) {
            throw new IllegalArgumentException("The unit is c or f");
        }
        if (c == celsius) {
            return;
        }
        celsius = c;
        int step = c ? 5 : 10;
        room = convert(room, 1);
        hold = convert(hold, step);
        override = convert(override, step);
        for (int[][][] days : programs) {
            for (int[][] day : days) {
                for (int[] period : day) {
                    period[2] = convert(period[2], step);
                }
            }
        }
    }

    /** Tenths of a degree into the (new) current unit, rounded to step tenths; 0 (off) stays 0. */
    private int convert(int t, int step) {
        if (t == 0) {
            return 0;
        }
        double x = celsius ? (t - 320) / 1.8 : t * 1.8 + 320;
        return (int) Math.round(x / step) * step;
    }

    /** "IIDD": whole degrees and tenths in hex. */
    private static int temperature(String s) {
        return hex(s, 0) * 10 + hex(s, 2);
    }

    private static int hex(String s, int at) {
        return Integer.parseInt(s.substring(at, at + 2), 16);
    }

    /** dp 104 for day 1..7 (Monday = 1): the day, then per period its start (hour * 8 + minute / 10), whole degrees and tenths, in hex. */
    private String program(int day) {
        StringBuilder s = new StringBuilder(String.format("%02d", day));
        for (int[] p : programs[type == 3 ? 0 : 1][day - 1]) {
            s.append(String.format("%02X%02X%02X", p[0] << 3 | p[1] / 10, p[2] / 10, p[2] % 10));
        }
        return s.toString();
    }

    /** dp 110: a day's program laid out as dp 104, kept as P4 or P6 by its number of periods. */
    private void store(String s) {
        int n = (s.length() - 2) / 6;
        if (n != 4 && n != 6) {
            throw new IllegalArgumentException("A program has 4 or 6 periods");
        }
        int[][] day = new int[n][];
        for (int i = 0; i < n; i++) {
            int at = 2 + i * 6;
            int time = hex(s, at);
            day[i] = new int[] {time >> 3, (time & 7) * 10, hex(s, at + 2) * 10 + hex(s, at + 4)};
        }
        programs[n == 4 ? 0 : 1][Integer.parseInt(s.substring(0, 2)) - 1] = day;
    }

    /** dp 112: mode, then hours from now to the start and to the end, 16 bits each, low byte first; end 0 = none. */
    private void vacation(String s) {
        vacationMode = hex(s, 0);
        long now = hourNow();
        vacationStart = now + (short) (hex(s, 4) << 8 | hex(s, 2)) * HOUR;
        int end = (short) (hex(s, 8) << 8 | hex(s, 6));
        vacationEnd = end == 0 ? 0 : now + end * HOUR;
    }

    private static long hourNow() {
        long t = System.currentTimeMillis();
        return t - t % HOUR;
    }

    /** dp 103: the 18 status bytes in hex, as DeviceDetail reads them. */
    private String status() {
        long now = hourNow();
        if (vacationEnd != 0 && vacationEnd <= now) {
            vacationEnd = 0;
        }
        int start = vacationEnd == 0 ? 0 : (int) ((vacationStart - now) / HOUR);
        int end = vacationEnd == 0 ? 0 : (int) ((vacationEnd - now) / HOUR);
        boolean away = vacationEnd != 0 && start <= 0;
        boolean on = power && !away;
        // the program period of today running now, in the device's time zone; before the day's first it is 0
        // (none of today's yet) and the day before's last one still runs
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(bean.getTimezoneId()));
        int d = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int[][][] days = programs[type == 3 ? 0 : 1];
        int period = 0;
        int[] current = days[(d + 6) % 7][days[(d + 6) % 7].length - 1];
        for (int i = 0; i < days[d].length; i++) {
            if (days[d][i][0] * 60 + days[d][i][1] <= minutes) {
                period = i + 1;
                current = days[d][i];
            }
        }
        int set = hold != 0 ? hold : override != 0 ? override : current[2];
        int shown = room + (calibration - 8) * (celsius ? 5 : 10);
        int[] b = {
            (on ? 1 : 0) | (away && vacationMode == 1 ? 2 : 0) | (on && (boost > 0 || shown < set) ? 4 : 0)
                | (celsius ? 0 : 8) | (override != 0 ? 16 : 0) | (hold != 0 ? 64 : 0),
            type, boost, start & 255, start >> 8 & 255, end & 255, end >> 8 & 255, period,
            set / 10, set % 10, shown / 10, shown % 10, 0, 0, hold / 10, hold % 10, calibration, 0};
        StringBuilder s = new StringBuilder();
        for (int x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
