/*
 * Stand-in for the Tuya SDK's network layer base class (not served): a request names a cloud API and
 * its parameters; the answer comes from the in-process cloud set in {@link #server} (tests and runs
 * install one), is turned into the caller's type with fastjson, and is delivered on the main thread.
 */
package com.tuya.smart.android.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.lang.reflect.Type;
import java.util.Map;

public class Business {

    public interface ResultListener<T> {
        void onFailure(BusinessResponse response, T result, String apiName);

        void onSuccess(BusinessResponse response, T result, String apiName);
    }

    /** The cloud side: answers one API call with a JSON-able value, or throws {@link Failure}. */
    public interface Server {
        Object handle(String apiName, Map<String, Object> params) throws Failure;
    }

    public static class Failure extends Exception {
        public final String code;

        public Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static volatile Server server;

    private final Handler main = new Handler(Looper.getMainLooper());

    protected <T> void asyncRequest(com.tuya.smart.android.base.ApiParams params, Type type, ResultListener<T> listener) {
        asyncRequest(params.apiName, params.postData, type, listener);
    }

    protected <T> void asyncRequest(String apiName, Map<String, Object> params, Type type, ResultListener<T> listener) {
        main.post(() -> {
            Server s = server;
            if (s == null) {
                listener.onFailure(new BusinessResponse(false, "NETWORK_ERROR", "no server", null), null, apiName);
                return;
            }
            try {
                Object answer = s.handle(apiName, params);
                String json = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
                @SuppressWarnings("unchecked")
                T value = answer == null ? null : type == String.class ? (T) json : (T) JSON.parseObject(json, type);
                listener.onSuccess(new BusinessResponse(true, null, null, json), value, apiName);
            } catch (Failure f) {
                listener.onFailure(new BusinessResponse(false, f.code, f.getMessage(), null), null, apiName);
            }
        });
    }
}
