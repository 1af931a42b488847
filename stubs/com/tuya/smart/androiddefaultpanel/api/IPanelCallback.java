/*
 * Stand-in for the Tuya default-panel API (not served): the result callback of a panel call.
 */
package com.tuya.smart.androiddefaultpanel.api;

public interface IPanelCallback<T> {
    void onSuccess(T result);

    void onError(String code, String message);
}
