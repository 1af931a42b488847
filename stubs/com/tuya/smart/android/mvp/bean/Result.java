/* Stand-in for the Tuya SDK's message payload (not served): the object a handler message carries. */
package com.tuya.smart.android.mvp.bean;

public class Result {
    private final Object obj;

    public Result(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }
}
