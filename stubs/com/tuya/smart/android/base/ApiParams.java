/*
 * Stand-in for the Tuya SDK's request parameters (not served): the API's name and version, whether
 * it needs a session, and its post data, which Business hands to the in-process cloud.
 */
package com.tuya.smart.android.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiParams {
    public final String apiName;
    public final String apiVersion;
    public final Map<String, Object> postData = new LinkedHashMap<>();
    public boolean sessionRequire;

    public ApiParams(String apiName, String apiVersion) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
    }

    public void setSessionRequire(boolean sessionRequire) {
        this.sessionRequire = sessionRequire;
    }

    public void putPostData(String key, Object value) {
        postData.put(key, value);
    }
}
