/*
 * Keeps a bounded in-memory trail of MMKV's own log and error callbacks and uploads it when a
 * native crash involving the MMKV library is reported. Setup happens in init, which checks a
 * remote log switch and then creates the list and formatter. It then registers an MMKV handler
 * that feeds putLog, and a native crash callback that reads the crash file and reports the
 * collected lines through an analytics class found by reflection.
 */
package com.tuya.smart.android.network.mmkvlog;

import android.text.TextUtils;

import com.tuya.smart.android.common.task.TuyaExecutor;
import com.tuya.smart.android.common.utils.FileUtil;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.crashcaught.ICrashCallback;
import com.tuya.smart.crashcaught.TuyaCrash;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MMKVLog {

    /**
     * Capacity of logList; once it holds 3000 entries, each new entry evicts the oldest.
     */
    public final int maxLog = 3000;
    /**
     * Passed to TuyaSmartNetWork.getLogSwitch both at init and again when a crash is reported.
     */
    public final int switchIndex = 1;

    public List<String> logList;
    public SimpleDateFormat simpleDateFormat;

    private MMKVLog() {

    }

    /**
     * Holder idiom: the instance is built when Holder is first initialized, which the class loader
     * does once, so getInstance needs no locking.
     */
    public static class Holder {
        public static MMKVLog mmkvLog = new MMKVLog();
    }

    public static MMKVLog getInstance() {
        return Holder.mmkvLog;
    }


    private void putLog(final String log) {
        // The append runs as a Runnable submitted to TuyaExecutor.executeSingleThread rather than
        // inline in the MMKV callback; any Throwable inside it is swallowed, so a failed append is
        // dropped silently.
        TuyaExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(log)) return;
                    // Example: with 3000 lines stored, remove(0) drops the oldest and the new line
                    // brings the size back to 3000.
                    if (logList.size() >= maxLog) {
                        logList.remove(0);
                    }
                    logList.add(simpleDateFormat.format(new Date()) + ":" + log);
                } catch (Throwable e) {
                }
            }
        });
    }

    public void init() {
        try {
            doInit();
        } catch (Throwable e) {
        }
    }


    private void doInit() {
        boolean clearCacheSwitch = TuyaSmartNetWork.getLogSwitch(switchIndex);
        if (!clearCacheSwitch) {
            return;
        }

        // The formatter and list are created before the handler is registered, so putLog, which
        // only the handler calls, finds both set.
        simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
        logList = Collections.synchronizedList(new ArrayList<String>(maxLog));

        MMKV.registerHandler(new MMKVHandler() {
            @Override
            public void mmkvLog(MMKVLogLevel type, String file, int line, String function, String message) {
                putLog(type.name() + ":" + message + "\n" + "at " + function + " (" + file + ":" + line + ")");
            }

            @Override
            public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                putLog("onMMKVCRCCheckFail:" + mmapID);
                return null;
            }

            @Override
            public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                putLog("onMMKVFileLengthError:" + mmapID);
                return null;
            }

            @Override
            public boolean wantLogRedirecting() {
                // Returning true asks MMKV to route its log output into mmkvLog above.
                putLog("wantLogRedirecting");
                return true;
            }
        });

        TuyaCrash.registerNativeCrashCallback(new ICrashCallback() {
            @Override
            public void onResult(final String crashPath, String key, String info) {
                try {
                    // The switch is read again at crash time, so nothing is reported if it has
                    // turned off since init.
                    boolean debugProSwitch = TuyaSmartNetWork.getLogSwitch(switchIndex);
                    if (!debugProSwitch) {
                        return;
                    }

                    File file = new File(crashPath);
                    if (!file.exists()) {
                        return;
                    }
                    String bmp = new String(FileUtil.readFile(file, 0, (int) file.length())).toLowerCase();
                    if (bmp != null && bmp.contains("libmmkv")) {
                        if (logList != null && logList.size() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Iterating a synchronizedList requires holding its lock by hand;
                            // otherwise a concurrent putLog could throw
                            // ConcurrentModificationException.
                            synchronized (logList) {
                                for (String log : logList) {
                                    stringBuilder.append(log).append("\n");
                                }
                            }
                            final String logStr = stringBuilder.toString();
                            if (TextUtils.isEmpty(logStr)) return;

                            Map<String, String> properties = new HashMap<>();
                            properties.put("mmkv_runtime_log", logStr);

                            // The analytics class is looked up by name; if it cannot be found, the
                            // exception falls into the catch below and nothing is sent. invoke
                            // gets a null target, so reportEventSync is called as a static method.
                            Class clazz = Class.forName("com.tuya.smart.statsdk.AnalysisManager");
                            Method method = clazz.getMethod("reportEventSync", String.class, String.class, Map.class);
                            method.invoke(null, "TuyaSmartLogOnline", "Event", properties);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

}
