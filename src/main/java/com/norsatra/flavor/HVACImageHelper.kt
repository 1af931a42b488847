package com.norsatra.flavor

import android.util.Log
import com.norsatra.frontier.R
import com.norsatra.frontier.moudle.DeviceDetail

private const val TAG = "HVACImageHelper"

object HVACImageHelper {

    fun getPowerButtonImageByDeviceInfo(deviceDetail: DeviceDetail): Int {
        var imageName: String

        imageName = "power_button"

        when(deviceDetail.systemMode) {
            4 -> {
                imageName += "_ventilation"
            }
            1 -> {
                imageName += "_cool"
            }
            0 -> {
                imageName += "_heat"
            }
            3 -> {
                imageName += "_auto_cool"
            }
            2 -> {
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

        when(deviceDetail.systemMode) {
            4 -> {
                imageName += "_ventilation"
            }
            1 -> {
                imageName += "_cool"
            }
            0 -> {
                imageName += "_heat"
            }
            3 -> {
                imageName += "_auto_cool"
            }
            2 -> {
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

        when(deviceDetail.fanStateSpeed) {
            0 -> {
                imageName += "off"
            }
            1,
                    2,
                    3 -> {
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
        var imageName: String = "fan_button_speed_"

        imageName += if (deviceDetail.isFanSpeedChangeable) {
            "changeable"
        } else {
            "unchangeable"
        }
        imageName += "_"

        when(deviceDetail.fanMode) {
            1 -> {
                imageName += "mode_auto"
            }
            0 -> {
                imageName += "mode_on"
            }
            2 -> {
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
            0 -> {
                imageName += "speed_off"
            }
            1 -> {
                imageName += "speed_low"
            }
            2 -> {
                imageName += "speed_medium"
            }
            3 -> {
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
