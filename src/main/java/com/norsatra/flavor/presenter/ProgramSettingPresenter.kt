package com.norsatra.flavor.presenter

import com.norsatra.flavor.view.ProgramSettingView
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.ProgramHelper
import tw.rendalia.kikit.model.NorsaTraDevice

private const val SET_PROGRAM_KEY = "110"

class ProgramSettingPresenter(private val view: ProgramSettingView) : BasePresenter() {

    private var device: NorsaTraDevice? = null
    private var started = false

    /** Device type 1 is P6 (six periods a day), 3 is P4. */
    val isP6: Boolean get() = device?.type?.toInt() == ProgramHelper.TH_1252A

    val isCelsius: Boolean get() = device?.detail?.isCelsius ?: true

    val minMaxTemp: Pair<Int, Int> get() = if (isCelsius) Pair(5, 35) else Pair(40, 95)

    var programSetting: ProgramHelper.ProgramSetting? = null
        private set

    fun init() {
        device = view.getStringExtra("DEVICE_ID")?.let { DeviceManager.getInstance().findDevice(it) }
    }

    /** True when the last program read from this device had another number of periods than its type now has. */
    fun numberOfPeriodIsChanged(): Boolean {
        val last = device?.let { periodsRead[it.id] } ?: return false
        return last != if (isP6) 6 else 4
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
        val type = device.type?.toInt() ?: return
        view.showLoadingProgress()
        ProgramHelper.reqProgramWithGetProgram(device, type, day) { error ->
            view.dismissLoadingProgress()
            if (!started) return@reqProgramWithGetProgram
            if (error != null) {
                view.showError(error)
                return@reqProgramWithGetProgram
            }
            val setting = if (isP6) ProgramHelper.readP6(device, day) else ProgramHelper.readP4(device, day)
            if (setting == null) {
                view.showError(Exception("program of day $day not read"))
                return@reqProgramWithGetProgram
            }
            periodsRead[device.id] = setting.periodLength
            programSetting = setting
            view.reloadPeriodView(setting)
            view.refreshTimeSlider(setting)
            view.refreshTempSlider(setting)
        }
    }

    /** Writes the shown program to its day. */
    fun setProgram() {
        val setting = programSetting ?: return
        upload(listOf(setting.toHexString()))
    }

    /** Writes the shown program to each of [days] (1 = Monday .. 7). */
    fun copyProgram(days: List<Int>) {
        val setting = programSetting ?: return
        val shownDay = setting.dayOfWeek
        val programs = days.map { day ->
            setting.dayOfWeek = day
            setting.toHexString()
        }
        setting.dayOfWeek = shownDay
        upload(programs)
    }

    private fun upload(programs: List<String>) {
        val device = device ?: return
        if (programs.isEmpty()) {
            view.dismissLoadingProgress()
            view.onUploadSuccess()
            return
        }
        view.showLoadingProgress()
        device.sendCommand(SET_PROGRAM_KEY, programs.first(), successListener = {
            upload(programs.drop(1))
        }, errorListener = {
            view.dismissLoadingProgress()
            view.showError(it)
        })
    }

    companion object {
        /** Number of periods of the last program read, by device id. */
        private val periodsRead = HashMap<String, Int>()
    }
}
