/*
 * Stand-in for the Tuya IoT App SDK (not served): the result callback of its device calls.
 */
package com.tuya.iotapp.network.response;

public interface ResultListener<T> {
    void onSuccess(T result);

    void onFailure(String code, String error);
}
