/*
 * Stand-in for the Tuya SDK's module registry (not served): base of a module, with its id
 * and version, started with a context.
 */
package com.tuya.smart.optimus.sdk;

import android.content.Context;

public abstract class AbstractOptimusManager {
    public abstract long identifier();

    public abstract String version();

    public abstract void init(Context context);
}
