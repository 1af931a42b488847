/*
 * Adds a heating/cooling toggle to the four-period program settings screen, but only when the
 * enable_program_heatcool_switch resource is true. onCreate reads the device's system mode once to
 * pick the starting side and to decide whether the user may flip it. Clicks on the temp label flip
 * the side, recolour the label and then call refresh(). getPeriods reads that same
 * currentHeatCoolSwitchState to return the selected day's heatPeriods or coolPeriods, and falls
 * back to the ordinary periods otherwise.
 */
package com.norsatra.frontier.activity.heatCool

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.norsatra.frontier.R
import com.norsatra.frontier.activity.Program4SettingActivity
import com.norsatra.frontier.moudle.DeviceDetail
import tw.rendalia.norsatra.ProgramHelper

/**
 * NONE makes getPeriods fall back to the day's ordinary periods; COOL and HEAT pick one side of a
 * heat/cool setting.
 */
private const val SWITCH_STATE_NONE: Int = -1
private const val SWITCH_STATE_COOL: Int = 0
private const val SWITCH_STATE_HEAT: Int = 1

class HeatCoolProgram4SettingActivity : Program4SettingActivity() {
    /**
     * True only in the two auto modes, and it gates the click toggle.
     */
    private var switchable: Boolean = false
    private var currentHeatCoolSwitchState: Int = SWITCH_STATE_NONE
    private val tempLabel by lazy { findViewById<TextView>(R.id.temp_label) }

    private val enableProgramHeatCoolSwitch: Boolean by lazy { resources.getBoolean(R.bool.enable_program_heatcool_switch) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val deviceDetail = device.deviceDetail
        if (enableProgramHeatCoolSwitch) {
            // Any other system mode leaves the defaults, switchable false and state NONE, so
            // clicks only refresh.
            when (deviceDetail.systemMode) {
            DeviceDetail.SYSTEM_MODE_HEAT_ONLY -> {
                switchable = false
                currentHeatCoolSwitchState = SWITCH_STATE_HEAT
            }
            DeviceDetail.SYSTEM_MODE_COOL_ONLY -> {
                switchable = false
                currentHeatCoolSwitchState = SWITCH_STATE_COOL
            }
            DeviceDetail.SYSTEM_MODE_AUTO_HEAT -> {
                switchable = true
                currentHeatCoolSwitchState = SWITCH_STATE_HEAT
                // Red marks heating and blue marks cooling; the heat-only and cool-only modes keep
                // the layout's own label colour.
                tempLabel.setTextColor(0xFFFF0000.toInt())
            }
            DeviceDetail.SYSTEM_MODE_AUTO_COOL -> {
                switchable = true
                currentHeatCoolSwitchState = SWITCH_STATE_COOL
                tempLabel.setTextColor(0xFF0000FF.toInt())
            }
            }
        } else {
            switchable = false
            currentHeatCoolSwitchState = SWITCH_STATE_NONE
        }
        Log.d("Program4SettingActivity", "switchable: $switchable, currentHeatCoolSwitchState: $currentHeatCoolSwitchState")

        tempLabel?.setOnClickListener {
            // Example: in auto-cool the state starts at COOL, the first click sets HEAT and red,
            // and the second click sets COOL and blue again.
            if (switchable) {
                when (currentHeatCoolSwitchState) {
                SWITCH_STATE_COOL -> {
                    currentHeatCoolSwitchState = SWITCH_STATE_HEAT
                    tempLabel.setTextColor(0xFFFF0000.toInt())
                }
                SWITCH_STATE_HEAT -> {
                    currentHeatCoolSwitchState = SWITCH_STATE_COOL
                    tempLabel.setTextColor(0xFF0000FF.toInt())
                }
                }
            }
            // This runs on every click, even when switching is disabled.
            refresh()
        }
    }

    override fun getPeriods() : Array<ProgramHelper.Period>? {
        val programSetting = programMap[dateIndex]

        // Both the flag and the setting's type must match; a null or non-heat/cool entry for
        // dateIndex returns its plain periods or null, whatever the state.
        if (enableProgramHeatCoolSwitch && programSetting is ProgramHelper.HeatCoolProgramSetting) {
            return when (currentHeatCoolSwitchState) {
                SWITCH_STATE_COOL -> programSetting.coolPeriods
                SWITCH_STATE_HEAT -> programSetting.heatPeriods
                else -> programMap[dateIndex]?.periods
            }
        } else {
            return programMap[dateIndex]?.periods
        }
    }
}
