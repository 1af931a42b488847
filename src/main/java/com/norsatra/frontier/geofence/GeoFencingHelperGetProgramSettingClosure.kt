/*
 * Logs in to an Ayla session, waits for its device manager to be Ready, finds one device by DSN,
 * reads its current program period and that day's schedule, and reports whether entering or
 * leaving the geofence should act on it. Control passes from onResponse to the listener's Ready
 * branch, then to fetchProperties, then to ProgramHelper.reqProgramWithGetProgram. Every path that
 * ends the work calls callback, either with flags and temperatures or with an exception. Error
 * results always carry false flags, 0.0 temperatures and no device.
 */
package com.norsatra.frontier.geofence

import android.content.Context
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDeviceManager
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.auth.AylaAuthorization
import com.aylanetworks.aylasdk.change.ListChange
import com.aylanetworks.aylasdk.error.AylaError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.frontier.moudle.NorsaTraDevice
import tw.rendalia.norsatra.ProgramHelper

/**
 * Volley success listener for the login step. It holds the DSN to look for, the session name used
 * to reach the device manager, and the context used for debug notifications.
 */
class GeoFencingHelperGetProgramSettingClosure(
        private val helper: GeoFencingHelper,
        private val sessionName: String,
        private val deviceId: String,
        private val callback: (enter: Boolean, exit: Boolean, triggerPeriodTemp: Double, oppositePeriodTemp: Double, norsaTraDevice: NorsaTraDevice?, e: Exception?) -> Unit,
        private val context: Context) : Response.Listener<AylaAuthorization> {

    /**
     * Runs after authorization succeeds. The result arrives later, because nothing is decided
     * until the device manager reports Ready.
     */
    override fun onResponse(authorization: AylaAuthorization) {
        Log.d("GeoFencingHelper", "getProgramSetting login success")

        // wait for device manager success
        val sessionManager = AylaNetworks.sharedInstance().getSessionManager(sessionName)
        val deviceManager = sessionManager.deviceManager
        Log.d("GeoFencingHelper", "device manger status ${deviceManager.state}")
        // Only deviceManagerStateChanged does any work. The other callbacks just log, so an init
        // failure or manager error never reaches callback from here.
        val listener = object : AylaDeviceManager.DeviceManagerListener {
            override fun deviceManagerInitComplete(deviceFailures: MutableMap<String, AylaError>?) {
                Log.d("GeoFencingHelper", "deviceManagerInitComplete:$deviceFailures")
            }

            override fun deviceManagerInitFailure(error: AylaError?, failureState: AylaDeviceManager.DeviceManagerState?) {
                Log.d("GeoFencingHelper", "deviceManagerInitFailure:$error:$failureState")
            }

            override fun deviceListChanged(change: ListChange?) {
                Log.d("GeoFencingHelper", "deviceListChanged:$change")
            }

            override fun deviceManagerError(error: AylaError?) {
                Log.d("GeoFencingHelper", "deviceManagerError:$error")
            }

            override fun deviceManagerStateChanged(oldState: AylaDeviceManager.DeviceManagerState?, newState: AylaDeviceManager.DeviceManagerState?) {
                Log.d("GeoFencingHelper", "deviceManagerStateChanged:$oldState:$newState")
                // Every state other than Ready is ignored, and the listener stays registered until
                // Ready arrives.
                if (newState == AylaDeviceManager.DeviceManagerState.Ready) {
                    // Removing itself first stops a later Ready transition, such as one caused by
                    // fetchDevices below, from running the lookup again.
                    deviceManager.removeListener(this)
                    // get device
                    val aylaDevice = deviceManager.devices.find { it.dsn == deviceId }
                    Log.d("GeoFencingHelper", "found device: ${aylaDevice?.productName ?: "null"}")
                    if (aylaDevice == null) {
                        callback(false, false, 0.0, 0.0, null, Exception("device not found: $deviceId"))
                        return
                    }
                    val kIDevice = NorsaTraDevice(aylaDevice)
                    // All three properties must be fetched before deviceDetail is read. The first
                    // lambda makes the decision, and the trailing lambda reports a fetch failure.
                    kIDevice.fetchProperties(listOf("get_device_info", "get_program", "req_program"),
                            {
                                Log.d("GeoFencingHelper", "fetchProperties success")
                                var enterGeofence: Boolean = false
                                var exitGeofence: Boolean = false
                                val deviceDetailObject = kIDevice.deviceDetail
                                val deviceType = deviceDetailObject.deviceType
                                var programSelect = 0
                                val programPeriod = deviceDetailObject.currentProgramPeriod
                                Log.d("GeoFencingHelper", "found device: $kIDevice.aylaDevice.productName programType:$deviceType programPeriod:$programPeriod")
                                val programPeriodInt = helper.periodStringtoInt(programPeriod)

                                // Example: type "01" with period 3 sets exit, and period 4 sets
                                // enter. Type "03" uses only periods 1 to 3. Any other type leaves
                                // both flags false and programSelect at 0.
                                if (deviceType == "01") {
                                    programSelect = 1
                                    if (programPeriodInt == 1 || programPeriodInt == 3 || programPeriodInt == 5) {
                                        exitGeofence = true
                                    }
                                    if (programPeriodInt == 2 || programPeriodInt == 4) {
                                        enterGeofence = true
                                    }
                                } else if (deviceType == "03") {
                                    programSelect = 3
                                    if (programPeriodInt == 1 || programPeriodInt == 3) {
                                        exitGeofence = true
                                    }
                                    if (programPeriodInt == 2) {
                                        enterGeofence = true
                                    }
                                }

                                // judge override
                                if (deviceDetailObject.overrideStatus == "1" || deviceDetailObject.holdStatus == "1" || !deviceDetailObject.isSystemPower) {
                                    // An active override, an active hold or system power off
                                    // cancels both triggers, whatever the period.
                                    enterGeofence = false
                                    exitGeofence = false
                                }
                                // With nothing to trigger, the result has no error, no device and
                                // zero temperatures, and the schedule is never requested.
                                if (!enterGeofence && !exitGeofence) {
                                    callback(enterGeofence, exitGeofence, 0.0, 0.0, null, null)
                                    Log.d("GeoFencingHelper", "neither enter or exit, exit")
                                    if (helper.isDebugModeEnable()) {
                                        helper.sendTestingNotification(context, "neither enter or exit, exit")
                                    }
                                    return@fetchProperties
                                }
                                Log.d("GeoFencingHelper", "trigger enter: $enterGeofence, trigger exit: $exitGeofence")

                                // enter geofence/exit geofence
                                val day = GeoFencingHelper.dayNumberOfWeek()
                                ProgramHelper.reqProgramWithGetProgram(kIDevice, programSelect, day, { it ->
                                    if (it != null) {
                                        FirebaseCrashlytics.getInstance().log("getProgramSetting getProgram error: $it")
                                        Log.d("GeoFencingHelper", "getProgramSetting getProgram error: $it")
                                        if (helper.isDebugModeEnable()) {
                                            helper.sendTestingNotification(context, "getProgramSetting getProgram error: $it")
                                        }
                                        callback(false, false, 0.0, 0.0, null, Exception("getProgramSetting getProgram error: $it"))
                                        return@reqProgramWithGetProgram
                                    }
                                    FirebaseCrashlytics.getInstance().log("getProgramSetting getProgram success")
                                    var periodsOfSelectedDay: Array<ProgramHelper.Period>? = null
                                    // Type "01" is read through readP6, and every other type
                                    // through readP4. In the non-legacy format, periods come only
                                    // from a HeatCoolProgramSetting, otherwise
                                    // periodsOfSelectedDay stays null.
                                    if (deviceType == "01") {
                                        val weekProgramSetting = ProgramHelper.readP6(kIDevice, day)
                                        periodsOfSelectedDay = if (deviceDetailObject.isLegacyProgramFormat) {
                                            weekProgramSetting?.periods
                                        } else {
                                            (weekProgramSetting as? ProgramHelper.HeatCoolProgramSetting)?.periods
                                        }
                                    } else {
                                        val weekProgramSetting = ProgramHelper.readP4(kIDevice, day)
                                        periodsOfSelectedDay = if (deviceDetailObject.isLegacyProgramFormat) {
                                            weekProgramSetting?.periods
                                        } else {
                                            (weekProgramSetting as? ProgramHelper.HeatCoolProgramSetting)?.periods
                                        }
                                    }
                                    Log.d("GeoFencingHelper", "periodsOfSelectedDay: $periodsOfSelectedDay")
                                    // The program period counts from 1 while the array counts from
                                    // 0. So the current period is at programPeriodInt - 1 and the
                                    // next at programPeriodInt. For period 2 these are indexes 1
                                    // and 2.
                                    val nextPeriod: ProgramHelper.Period? = (periodsOfSelectedDay as? Array<ProgramHelper.Period>)?.get(programPeriodInt - 1 + 1)
                                    val thisPeriod: ProgramHelper.Period? = (periodsOfSelectedDay as? Array<ProgramHelper.Period>)?.get(programPeriodInt - 1)
                                    Log.d("GeoFencingHelper", "target period: $nextPeriod")
                                    // If either period is missing the call ends with an error, so
                                    // the temperature arithmetic below always has both values.
                                    if (nextPeriod != null && thisPeriod != null) {
                                        Log.d("GeoFencingHelper", "period ${nextPeriod.tempInt} ${nextPeriod.hour}")
                                    } else {
                                        Log.d("GeoFencingHelper", "nextPeriod == null || thisPeriod == null")
                                        if (helper.isDebugModeEnable()) {
                                            helper.sendTestingNotification(context, "nextPeriod == null || thisPeriod == null")
                                        }
                                        callback(false, false, 0.0, 0.0, null, Exception("nextPeriod == null || thisPeriod == null"))
                                        return@reqProgramWithGetProgram
                                    }
                                    // A temperature is the whole part plus tenths: tempInt 21 and
                                    // tempDec 5 give 21.5.
                                    val nextPeriodTemp = nextPeriod.tempInt + nextPeriod.tempDec * 0.1
                                    val thisPeriodTemp = thisPeriod.tempInt + thisPeriod.tempDec * 0.1
                                    // An exit trigger stays only if the next period is not warmer
                                    // than the current one. An enter trigger stays only if the
                                    // next period is not cooler. For example, entering with 21.5
                                    // now and 18.0 next clears enter.
                                    if (exitGeofence && thisPeriodTemp < nextPeriodTemp) {
                                        exitGeofence = false
                                    }
                                    if (enterGeofence && thisPeriodTemp > nextPeriodTemp) {
                                        enterGeofence = false
                                    }
                                    // Both flags may be false by now, but the device and both
                                    // temperatures are still returned, with no error.
                                    callback(enterGeofence, exitGeofence, thisPeriodTemp, nextPeriodTemp, kIDevice, null)
                                })
                            }) { e ->
                                Log.d("GeoFencingHelper", "fetchProperties failure $e")
                                // A failed property fetch passes its own exception through with
                                // both flags false.
                                callback(false, false, 0.0, 0.0, null, e)
                            }
                }
            }
        }
        // The listener is registered before the Ready check, so a transition that happens around
        // the check is still seen.
        deviceManager.addListener(listener)
        if (deviceManager.state == AylaDeviceManager.DeviceManagerState.Ready) {
            // A manager that is already Ready sends no new transition, so the listener is called
            // directly with Ready as both the old and the new state.
            listener.deviceManagerStateChanged(deviceManager.state, deviceManager.state)
        }
        // The device list is refreshed after the listener is in place. If the listener already ran
        // above, it has removed itself, and the refresh does not repeat the lookup.
        deviceManager.fetchDevices()
    }
}
