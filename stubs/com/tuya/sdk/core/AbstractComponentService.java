/*
 * Stand-in for the Tuya app framework (not served): base of a component service, told its
 * dependencies and started with the application.
 */
package com.tuya.sdk.core;

import android.app.Application;

public abstract class AbstractComponentService {
    public abstract void dependencies();

    public abstract void init(Application application);
}
