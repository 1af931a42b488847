/*
 * Builds drawable resource names from a DeviceDetail's state and turns them into resource ids by
 * reflection. Each public method starts from a fixed prefix and appends suffixes chosen from the
 * system mode, the power flag or the fan fields. It then logs the name and passes it to getResId,
 * which looks the name up among the fields of R.drawable. The object holds no state, so calls can
 * come in any order. A drawable must exist under each name that can be built; when one is missing,
 * a transparent color id is returned.
 */
package com.norsatra.flavor

import android.util.Log
import com.norsatra.frontier.R
import com.norsatra.frontier.moudle.DeviceDetail

private const val TAG = "HVACImageHelper"

object HVACImageHelper {

    fun getPowerButtonImageByDeviceInfo(deviceDetail: DeviceDetail): Int {
        var imageName: String

        imageName = "power_button"

        // A systemMode outside the five listed constants gets the _unknown suffix, so drawables
        // under those names are needed too. For example, cool-only with power on gives
        // power_button_cool_on.
        when(deviceDetail.systemMode) {
            DeviceDetail.SYSTEM_MODE_VENTILATION -> {
                imageName += "_ventilation"
            }
            DeviceDetail.SYSTEM_MODE_COOL_ONLY -> {
                imageName += "_cool"
            }
            DeviceDetail.SYSTEM_MODE_HEAT_ONLY -> {
                imageName += "_heat"
            }
            DeviceDetail.SYSTEM_MODE_AUTO_COOL -> {
                imageName += "_auto_cool"
            }
            DeviceDetail.SYSTEM_MODE_AUTO_HEAT -> {
                imageName += "_auto_heat"
            }
            else -> {
                imageName += "_unknown"
            }
        }

        imageName += if (deviceDetail.isSystemPower)
            "_on"
        else
            "_off"

        Log.d(TAG, "get image name: $imageName")
        return getResId(imageName, R.drawable::class.java)
    }

    fun getModeButtonImageByDeviceInfo(deviceDetail: DeviceDetail): Int {
        var imageName: String

        imageName = "mode_button"

        // Uses the same mode and power suffixes as the power button and differs only in the
        // mode_button prefix. For example, auto heat with power off gives
        // mode_button_auto_heat_off.
        when(deviceDetail.systemMode) {
            DeviceDetail.SYSTEM_MODE_VENTILATION -> {
                imageName += "_ventilation"
            }
            DeviceDetail.SYSTEM_MODE_COOL_ONLY -> {
                imageName += "_cool"
            }
            DeviceDetail.SYSTEM_MODE_HEAT_ONLY -> {
                imageName += "_heat"
            }
            DeviceDetail.SYSTEM_MODE_AUTO_COOL -> {
                imageName += "_auto_cool"
            }
            DeviceDetail.SYSTEM_MODE_AUTO_HEAT -> {
                imageName += "_auto_heat"
            }
            else -> {
                imageName += "_unknown"
            }
        }

        imageName += if (deviceDetail.isSystemPower)
            "_on"
        else
            "_off"

        Log.d(TAG, "get image name: $imageName")
        return getResId(imageName, R.drawable::class.java)
    }

    fun getFanImageByDeviceInfo(deviceDetail: DeviceDetail): Int {
        var imageName: String = "fan_image_"

        // Low, medium and high all map to the single on image; only the off state and unlisted
        // speeds get names of their own.
        when(deviceDetail.fanStateSpeed) {
            DeviceDetail.FAN_STATE_SPEED_OFF -> {
                imageName += "off"
            }
            DeviceDetail.FAN_STATE_SPEED_LOW,
                    DeviceDetail.FAN_STATE_SPEED_MEDIUM,
                    DeviceDetail.FAN_STATE_SPEED_HIGH -> {
                imageName += "on"
            }
            else -> {
                imageName += "unknown"
            }
        }

        Log.d(TAG, "get image name: $imageName")
        return getResId(imageName, R.drawable::class.java)
    }

    fun getFanButtonImageByDeviceInfo(deviceDetail: DeviceDetail): Int {
        // Joins five parts with underscores in a fixed order: changeability, fan mode, auto flag,
        // speed, then power. For example, changeable, FAN_MODE_AUTO, auto on, low speed and
        // powered gives fan_button_speed_changeable_mode_auto_auto_on_speed_low_power_on.
        var imageName: String = "fan_button_speed_"

        imageName += if (deviceDetail.isFanSpeedChangeable) {
            "changeable"
        } else {
            "unchangeable"
        }
        imageName += "_"

        // FAN_MODE_OFF and FAN_MODE_ON both append mode_on, so those two modes resolve to the same
        // drawables.
        when(deviceDetail.fanMode) {
            DeviceDetail.FAN_MODE_AUTO -> {
                imageName += "mode_auto"
            }
            DeviceDetail.FAN_MODE_OFF -> {
                imageName += "mode_on"
            }
            DeviceDetail.FAN_MODE_ON -> {
                imageName += "mode_on"
            }
            else -> {
                imageName += "mode_unknown"
            }
        }
        imageName += "_"

        imageName += if (deviceDetail.isFanAuto) {
            "auto_on"
        } else {
            "auto_off"
        }
        imageName += "_"

        Log.d(TAG, "deviceDetail.fanStateSpeed: ${deviceDetail.fanStateSpeed}")
        when(deviceDetail.fanStateSpeed) {
            DeviceDetail.FAN_STATE_SPEED_OFF -> {
                imageName += "speed_off"
            }
            DeviceDetail.FAN_STATE_SPEED_LOW -> {
                imageName += "speed_low"
            }
            DeviceDetail.FAN_STATE_SPEED_MEDIUM -> {
                imageName += "speed_medium"
            }
            DeviceDetail.FAN_STATE_SPEED_HIGH -> {
                imageName += "speed_high"
            }
            else -> {
                imageName += "speed_unknown"
            }
        }

        imageName += "_"

        imageName += if (deviceDetail.isSystemPower)
            "power_on"
        else
            "power_off"

        Log.d(TAG, "get image name: $imageName")
        return getResId(imageName, R.drawable::class.java)
    }

    /**
     * Reads the static int field named resName from class c by reflection; for a static field, the
     * object passed to getInt is ignored. Any Exception from the lookup, such as a name with no
     * matching drawable, is logged and replaced by android.R.color.transparent, so callers get an
     * id back rather than an exception.
     */
    private fun getResId(resName: String, c: Class<*>): Int {
        return try {
            Log.d(TAG, "Find $resName")
            val idField = c.getDeclaredField(resName)
            idField.getInt(idField)
        } catch (e: Exception) {
            Log.d(TAG, "Cannot find $resName")
            e.printStackTrace()
            android.R.color.transparent
        }
    }

}
