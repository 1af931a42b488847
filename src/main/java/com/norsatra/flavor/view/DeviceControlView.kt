/*
 * Adds a single completion callback, onSettingComplete, to the base view operations.
 */
package com.norsatra.flavor.view

interface DeviceControlView: BaseView {
    fun onSettingComplete()
}
