/*
 * Builds a new device list adapter on every call and exposes it as a function object.
 */
package com.norsatra.flavor.activity

object DeviceRecycleViewAdapterProvider: () -> DeviceActivity.DeviceRecycleViewAdapter {
    override fun invoke(): DeviceActivity.DeviceRecycleViewAdapter {
        return DeviceActivity.DeviceRecycleViewAdapter()
    }
}
