/*
 * Base for activating a batch of found mesh devices. start clears the stopped flag, keeps the
 * listener, reports a start event and hands the constructor's device list to the subclass's
 * startDiscovery. The subclass reports each device through onDeviceSuccess or onDeviceFail, which
 * fill two shared parameter maps, send them to EventReporter and pass the outcome to the listener.
 * onGroupFinish or stop ends the run by clearing the main-thread handler and sending onFinish
 * once, after which the listener is dropped.
 */
package com.tuya.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshActivatorListener;
import com.tuya.smart.android.blemesh.bean.SigMeshSearchDeviceBean;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SigMeshBatchActivator {
    public static final String TAG = "SigBatchActivatorBase";
    public ITuyaBlueMeshActivatorListener listener;
    /**
     * Bound to the main looper; both run-ending paths clear every callback and message posted to
     * it.
     */
    public Handler handler;

    /**
     * Run-level analytics: cleared at each start, then given type, beginTime, result, errorMsg and
     * endTime.
     */
    public HashMap<String, Object> eventParams = new HashMap<>();
    /**
     * Per-device step analytics. The map is never cleared, so keys from one device stay until a
     * later report removes or overwrites them.
     */
    public HashMap<String, Object> stepParams = new HashMap<>();

    public AtomicBoolean stopped = new AtomicBoolean(false);


    public List<SigMeshSearchDeviceBean> devices;


    public SigMeshBatchActivator(List<SigMeshSearchDeviceBean> devices) {
        this.devices = devices;
        handler = new Handler(Looper.getMainLooper());
    }

    public void start(ITuyaBlueMeshActivatorListener listener) {
        L.d(TAG, "startActivator() called with: listener = [" + listener + "]");
        // Reset before reportStart, which does nothing while stopped, so a restart after stop
        // still reports.
        stopped.set(false);
        this.listener = listener;
        reportStart();
        startDiscovery(devices);
    }

    public abstract void startDiscovery(List<SigMeshSearchDeviceBean> devices);

    /**
     * Unlike stop, this neither sets the stopped flag nor calls release.
     */
    public void onGroupFinish() {
        L.e(TAG, "onGroupFinish: ");
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onFinish();
            // Dropping the listener means onFinish fires at most once across onGroupFinish and
            // stop, and later device results reach only the analytics.
            listener = null;
        }
    }

    public void reportStart() {
        if (!stopped.get()) {
            eventParams.clear();
            eventParams.put("type", "ble_config_sigmesh_quick");
            // Begin time in whole seconds since the epoch.
            eventParams.put("beginTime", String.valueOf(System.currentTimeMillis() / 1000));

            stepParams.put("type", "ble_config_sigmesh_quick");

            Map<String, Object> params = new HashMap<>();
            params.put("type", "ble_config_sigmesh_quick");
            // The start event gets its own map, holding only the type.
            EventReporter.report("bc78b0af622a504d8d1d7dc12bf84f0c", params);
        }
    }

    public boolean isStopped() {
        return stopped.get();
    }

    public void stop() {
        L.e(TAG, "stopActivator: ");
        stopped.set(true);
        handler.removeCallbacksAndMessages(null);
        release();
        if (listener != null) {
            listener.onFinish();
            listener = null;
        }
    }

    public abstract void release();


    public void onDeviceSuccess(String uuid, DeviceBean deviceBean) {
        L.d(TAG, "onPerSuccess() called with: mac = [" + uuid + "], bean = [" + deviceBean + "]");

        eventParams.put("result", "success");
        // Removes an errorMsg left in the shared map by an earlier failed device; the step map is
        // cleaned the same way below.
        eventParams.remove("errorMsg");
        eventParams.put("endTime", String.valueOf(System.currentTimeMillis() / 1000));
        EventReporter.report("e6b5236772babeeddbe2f95e5b760eae", eventParams);


        stepParams.remove("step");
        stepParams.remove("errorMsg");
        // Step end time here is in milliseconds, while the failure path uses seconds.
        stepParams.put("endTime", String.valueOf(System.currentTimeMillis()));
        // A null deviceBean reports an empty pid.
        stepParams.put("pid", deviceBean == null ? "" : deviceBean.getProductId());
        EventReporter.report("e62b9d8225419cd23e5eefe8196c2002", stepParams);


        if (listener != null) {
            listener.onSuccess(uuid, deviceBean);
        }
    }

    public void onDeviceFail(String uuid, String code, String errorMsg, String pid) {
        L.d(TAG, "onPerFail() called with: mac = [" + uuid + "], code = [" + code + "], msg = [" + errorMsg + "]");

        eventParams.put("endTime", String.valueOf(System.currentTimeMillis() / 1000));
        eventParams.put("result", "failure");
        // Combines code and text; for example, code 20019 with "timeout" gives "[20019]timeout".
        eventParams.put("errorMsg", "[" + code + "]" + errorMsg);
        EventReporter.report("e6b5236772babeeddbe2f95e5b760eae", eventParams);


        String error = "";
        // Maps a known code to a step name, for example "20019" to ble_connect. Unknown codes
        // leave the step empty, and a null code throws NullPointerException.
        switch (code) {
            case "20011": {
                error = "mesh_login";
                break;
            }
            case "20013": {
                error = "mesh_auth_key_get";
                break;
            }
            case "20015": {
                error = "mesh_reset_node_id";
                break;
            }
            case "20017": {
                error = "mesh_reset_network";
                break;
            }
            case "20019": {
                error = "ble_connect";
                break;
            }
            case "20020": {
                error = "mesh_exception";
                break;
            }
            case "20021": {
                error = "mesh_timeout";
                break;
            }
            case "210026": {
                error = "mesh_register";
                break;
            }
            case "210027": {
                error = "mesh_node_id_get";
                break;
            }
        }


        stepParams.put("step", error);
        stepParams.put("endTime", String.valueOf(System.currentTimeMillis() / 1000));
        stepParams.put("errorMsg", errorMsg);
        stepParams.put("pid", pid);

        EventReporter.report("f22f53893cedc95aa34844b792f341ba", stepParams);


        if (listener != null) {
            listener.onError(uuid, code, errorMsg);
        }
    }


}
