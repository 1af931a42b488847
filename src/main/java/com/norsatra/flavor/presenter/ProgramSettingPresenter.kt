/*
 * Reads and writes a thermostat's program one day at a time. init finds the device named by the
 * DEVICE_ID extra. requestProgram asks the device for a day's program, decodes it as P6 or P4,
 * stores it in programSetting and hands it to the view. setProgram and copyProgram encode that
 * setting for one or more days. upload writes each day, reads it back before the next one, and
 * finally reads the shown day again. onStart and onStop decide whether a read result reaches the
 * view.
 */
package com.norsatra.flavor.presenter

import com.norsatra.flavor.view.ProgramSettingView
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.ProgramHelper
import tw.rendalia.kikit.model.NorsaTraDevice

class ProgramSettingPresenter(private val view: ProgramSettingView) : BasePresenter() {

    /**
     * Null until init finds the device; every request method then returns without doing anything.
     */
    private var device: NorsaTraDevice? = null
    private var started = false

    /** Device type 1 is P6 (six periods a day), 3 is P4. */
    val isP6: Boolean get() = device?.type?.toInt() == ProgramHelper.TH_1252A

    /**
     * Celsius is assumed while the device or its detail is unknown.
     */
    val isCelsius: Boolean get() = device?.detail?.isCelsius ?: true

    /**
     * Lowest and highest temperature for the unit in use.
     */
    val minMaxTemp: Pair<Int, Int> get() = if (isCelsius) Pair(5, 35) else Pair(40, 95)

    /**
     * Set only by a successful read in requestProgram; setProgram and copyProgram do nothing while
     * it is null.
     */
    var programSetting: ProgramHelper.ProgramSetting? = null
        private set

    fun init() {
        device = view.getStringExtra("DEVICE_ID")?.let { DeviceManager.getInstance().findDevice(it) }
    }

    /** True when the program the device last answered (dp 104) has another number of periods than its type now has. */
    fun numberOfPeriodIsChanged(): Boolean {
        val device = device ?: return false
        // No stored answer, or one that is not a String, counts as unchanged.
        val last = device.getProperty(NorsaTraDevice.GET_PROGRAM_KEY) as? String ?: return false
        // Example: a P4 device in the new format expects 44 characters, so a stored answer 64
        // characters long returns true.
        val expected = if (device.detail!!.isLegacyProgramFormat) {
            if (isP6) 38 else 26
        } else {
            if (isP6) 64 else 44
        }
        return last.length != expected
    }

    fun onStart() {
        started = true
    }

    fun onStop() {
        started = false
    }

    /** Reads the program of [day] (1 = Monday .. 7) from the device. */
    fun requestProgram(day: Int) {
        val device = device ?: return
        // Without a type, nothing is requested and no loading indicator is shown.
        val type = device.type?.toInt() ?: return
        view.showLoadingProgress()
        ProgramHelper.reqProgramWithGetProgram(device, type, day) { error ->
            view.dismissLoadingProgress()
            // Loading is hidden first so it never stays up; a result arriving after onStop is
            // dropped.
            if (!started) return@reqProgramWithGetProgram
            if (error != null) {
                view.showError(error)
                return@reqProgramWithGetProgram
            }
            val setting = if (isP6) ProgramHelper.readP6(device, day) else ProgramHelper.readP4(device, day)
            // Null means the answer did not decode for that day.
            if (setting == null) {
                view.showError(Exception("program of day $day not read"))
                return@reqProgramWithGetProgram
            }
            programSetting = setting
            view.reloadPeriodView(setting)
            view.refreshTimeSlider(setting)
            view.refreshTempSlider(setting)
        }
    }

    /** Writes the shown program to its day. */
    fun setProgram() {
        val setting = programSetting ?: return
        // A one-day upload, after which the same day is read again.
        upload(listOf(setting.dayOfWeek to setting.toHexString()), setting.dayOfWeek)
    }

    /** Writes the shown program to each of [days] (1 = Monday .. 7). */
    fun copyProgram(days: List<Int>) {
        val setting = programSetting ?: return
        val shownDay = setting.dayOfWeek
        // The one setting object is reused: dayOfWeek is set to each target so toHexString encodes
        // that day. Example: shown day 1 with days [2, 3] gives [(2, hex of day 2), (3, hex of day
        // 3)].
        val programs = days.map { day ->
            setting.dayOfWeek = day
            day to setting.toHexString()
        }
        // map has already built every string, so the shown setting gets its own day back.
        setting.dayOfWeek = shownDay
        upload(programs, shownDay)
    }

    /** Writes each day's program (dp 110) and reads it back (dp 102 -> 104), then shows [shownDay] as the device has it. */
    private fun upload(programs: List<Pair<Int, String>>, shownDay: Int) {
        val device = device ?: return
        val type = device.type?.toInt() ?: return
        // An empty list ends the chain, including an empty days list from copyProgram. Success is
        // reported and the shown day is read again, replacing programSetting with what the device
        // now holds.
        if (programs.isEmpty()) {
            view.dismissLoadingProgress()
            view.onUploadSuccess()
            requestProgram(shownDay)
            return
        }
        val (day, program) = programs.first()
        view.showLoadingProgress()
        // An error at any day stops the chain; later days are not sent and earlier ones stay
        // written.
        device.sendCommand(NorsaTraDevice.SET_PROGRAM_KEY, program, successListener = {
            ProgramHelper.reqProgramWithGetProgram(device, type, day) { error ->
                if (error != null) {
                    view.dismissLoadingProgress()
                    view.showError(error)
                    return@reqProgramWithGetProgram
                }
                // The next day goes out only after this one was written and read back.
                upload(programs.drop(1), shownDay)
            }
        }, errorListener = {
            view.dismissLoadingProgress()
            view.showError(it)
        })
    }
}
