/*
 * Stand-in for the Tuya IoT App SDK (not served): its device business, here over the
 * devices described by specification files on the class path (thermostat_spec.json: the
 * device's info, its data points with types and values, the writable codes and the current
 * values). The device keeps its values and applies the commands it accepts; each answer is
 * posted to the main thread, as the SDK answers.
 */
package com.tuya.iotapp.device.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.iotapp.device.bean.DeviceBean;
import com.tuya.iotapp.device.bean.DeviceSpecificationBean;
import com.tuya.iotapp.device.bean.DeviceStatusBean;
import com.tuya.iotapp.device.bean.StandardCommandBean;
import com.tuya.iotapp.network.response.ResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class TYDeviceManager {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private IDevice business;

        private Companion() {
        }

        public synchronized IDevice getDeviceBusiness() {
            if (business == null) {
                // The SDK's business fetches an account's devices from the cloud; this one knows
                // only the ids in the spec files given here, and any other id fails.
                business = new Devices("/com/tuya/iotapp/device/thermostat_spec.json");
            }
            return business;
        }
    }

    private static final class Device {
        DeviceBean info;
        final DeviceSpecificationBean spec = new DeviceSpecificationBean();
        final Map<String, Object> dps = new LinkedHashMap<>();
    }

    private static final class Devices implements IDevice {
        private final Map<String, Device> devices = new HashMap<>();
        private final Handler main = new Handler(Looper.getMainLooper());

        Devices(String... specFiles) {
            for (String file : specFiles) {
                Device device = load(file);
                devices.put(device.info.getId(), device);
            }
        }

        private static Device load(String file) {
            try (InputStream in = TYDeviceManager.class.getResourceAsStream(file)) {
                JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                Device device = new Device();
                device.info = json.getObject("device", DeviceBean.class);
                device.spec.status = new ArrayList<>();
                device.spec.functions = new ArrayList<>();
                List<Object> writable = json.getJSONArray("functions");
                JSONArray status = json.getJSONArray("status");
                for (int i = 0; i < status.size(); i++) {
                    JSONObject dp = status.getJSONObject(i);
                    StandardCommandBean bean = new StandardCommandBean();
                    bean.code = dp.getString("code");
                    bean.name = dp.getString("name");
                    bean.type = dp.getString("type");
                    bean.values = dp.getJSONObject("values").toJSONString();
                    device.spec.status.add(bean);
                    if (writable.contains(bean.code)) {
                        device.spec.functions.add(bean);
                    }
                }
                device.dps.putAll(json.getJSONObject("dps"));
                return device;
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }

        private <T> void answer(String devId, ResultListener<T> listener, Function<Device, T> query) {
            Device device = devices.get(devId);
            main.post(() -> {
                if (device == null) {
                    listener.onFailure("DEVICE_NOT_FOUND", "no device " + devId);
                } else {
                    listener.onSuccess(query.apply(device));
                }
            });
        }

        @Override
        public void queryDeviceInfo(String devId, ResultListener<DeviceBean> listener) {
            answer(devId, listener, device -> device.info);
        }

        @Override
        public void queryDeviceSpecification(String devId, ResultListener<DeviceSpecificationBean> listener) {
            answer(devId, listener, device -> device.spec);
        }

        @Override
        public void queryDeviceStatus(String devId, ResultListener<List<DeviceStatusBean>> listener) {
            answer(devId, listener, device -> {
                List<DeviceStatusBean> list = new ArrayList<>();
                for (Map.Entry<String, Object> dp : device.dps.entrySet()) {
                    list.add(new DeviceStatusBean(dp.getKey(), dp.getValue()));
                }
                return list;
            });
        }

        @Override
        public void sendCommands(String devId, List<DeviceStatusBean> commands, ResultListener<Boolean> listener) {
            Device device = devices.get(devId);
            String error = device == null ? "no device " + devId : null;
            for (int i = 0; error == null && i < commands.size(); i++) {
                error = check(device, commands.get(i));
            }
            if (error == null) {
                for (DeviceStatusBean command : commands) {
                    device.dps.put(command.getCode(), command.getValue());
                }
            }
            String failure = error;
            main.post(() -> {
                if (failure == null) {
                    listener.onSuccess(true);
                } else {
                    listener.onFailure("COMMAND_REFUSED", failure);
                }
            });
        }

        /** Null when the device accepts the command, else why not. */
        private static String check(Device device, DeviceStatusBean command) {
            for (StandardCommandBean dp : device.spec.functions) {
                if (dp.code.equals(command.getCode())) {
                    return valid(dp, command.getValue()) ? null : "invalid value " + command.getValue() + " for " + dp.code;
                }
            }
            return "not writable: " + command.getCode();
        }

        private static boolean valid(StandardCommandBean dp, Object value) {
            JSONObject values = JSON.parseObject(dp.values);
            switch (dp.type) {
                case "bool":
                    return value instanceof Boolean;
                case "enum":
                    return values.getJSONArray("range").contains(value);
                case "string":
                    return value instanceof String && ((String) value).length() <= values.getIntValue("maxlen");
                case "value":
                    if (!(value instanceof Integer)) {
                        return false;
                    }
                    int v = (Integer) value;
                    int min = values.getIntValue("min");
                    return v >= min && v <= values.getIntValue("max") && (v - min) % values.getIntValue("step") == 0;
                case "bitmap":
                    return value instanceof Integer && (Integer) value >= 0 && (Integer) value < 1 << values.getIntValue("maxlen");
                default:
                    return false;
            }
        }
    }
}
