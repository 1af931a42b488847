/*
 * Drives a device settings screen. init finds the device named by the view's extra, the getters
 * decode temperatures, calibration and vacation times from its detail, and the setters encode
 * values into numbered commands. Each setter shows loading progress, and both of its callbacks
 * dismiss that progress before reporting to the view. The getters use !!, so they throw until init
 * has found a device whose detail is loaded.
 */
package com.norsatra.flavor.presenter

import android.util.Log
import com.norsatra.flavor.view.DeviceControlView
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.model.NorsaTraDevice
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

private const val TAG = "DeviceControlPresenter"

class DeviceControlPresenter(private val view:DeviceControlView):BasePresenter() {

    /**
     * Both fields stay null if the extra is missing or no device matches it, and the setters then
     * send nothing.
     */
    private var deviceId:String? = null
    private var device: NorsaTraDevice? = null

    /**
     * The limits follow the device's scale, so reading them needs a loaded device detail.
     */
    val MAX_TEMP: Double
        get() = if(isCelsius()) 35.0 else 95.0

    val MIN_TEMP: Double
        get() = if(isCelsius()) 5.0 else 40.0

    val TEMP_ADD: Double
        get() = 1.0

    fun init(){
        val id = view.getStringExtra("DEVICE_ID")
        id?.let { deviceId ->
            this.deviceId = deviceId
            DeviceManager.getInstance().findDevice(deviceId)?.let { device ->
                this.device = device
            }
        }
    }

    fun getDeviceName(): String {
        device?.name?.let { return it}
        return ""
    }

    fun isCelsius():Boolean{
        val detail = device!!.detail!!
        return detail.isCelsius
    }

    fun getNowTemp():Double{
        val detail = device!!.detail!!
        // Adds whole degrees and tenths: start 22 and end 5 give 22.5.
        return (detail.tempNowStart.toDouble()) + (detail.tempNowEnd / 10.0)
    }

    fun setBoost(boost: Int){
        // Accepts 0 to 3 inclusive; any other value throws before the view shows progress.
        if(boost < 0 || boost > 3) throw Exception("Invalid value")
        view.showLoadingProgress()
        device?.let {
            it.sendCommand("105", boost, {
                view.dismissLoadingProgress()
                view.onSettingComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    fun getHold():Double{
        val detail = device!!.detail!!
        var start = detail.tempLimitStart
        var end = detail.tempLimitEnd
        // Fall back to the override temperature when the limit is unset or has the high bit set
        if (start.toInt() and 0x80 != 0 || start.toInt() == 0) {
            start = detail.tempOverrideStart
            end = detail.tempOverrideEnd
        }
        // For example, a limit start of 0x85 has the high bit set, so the override is read
        // instead.
        return (start.toDouble()) + (end/10.0)
    }
    fun setHold(temperature: Double){
        val temp = temperature * 10
        // Encodes whole degrees and tenths as two hex bytes: 22.5 becomes 225, then 22 and 5, so
        // the command is 1605. Digits past the tenths are dropped.
        val command = String.format("%02X%02X", temp.toInt()/10, temp.toInt()%10)
        view.showLoadingProgress()
        device?.let {
            it.sendCommand("108", command, {
                view.dismissLoadingProgress()
                view.onSettingComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    fun getOverride(): Double {
        val detail = device!!.detail!!
        return (detail.tempOverrideStart.toDouble()) + (detail.tempOverrideEnd/10.0)
    }

    fun setOverride(temperature: Double) {
        val temp = temperature * 10
        // Uses the same encoding as setHold, sent under command 109.
        val command = String.format("%02X%02X", temp.toInt()/10, temp.toInt()%10)
        view.showLoadingProgress()
        device?.let {
            it.sendCommand("109", command, {
                view.dismissLoadingProgress()
                view.onSettingComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    val startVacation: Date? get() {
        val detail = device!!.detail!!
        // Joins the two hour fields into one four-digit hex string of signed hours from now. If
        // their text forms do not total four characters, parsing throws.
        val sth = "${detail.vacationStartFromNowHour2}" +
                "${detail.vacationStartFromNowHour1}"
        val now = parseVacationHexString(sth)
        // A negative offset yields null rather than a past date.
        if(now < 0) return null
        val cal = Calendar.getInstance()
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        // Counts from the top of the current hour, so an offset of 3 read at 14:40 gives 17:00.
        cal.add(Calendar.HOUR_OF_DAY, (now.toInt()))
        return cal.time
    }

    val endVacation: Date? get() {
        val detail = device!!.detail!!
        val sth = "${detail.vacationEndFromNowHour2}" +
                "${detail.vacationEndFromNowHour1}"
        val now = parseVacationHexString(sth)
        if(now < 0) return null
        val cal = Calendar.getInstance()
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.add(Calendar.HOUR_OF_DAY, (now.toInt()))
        return cal.time
    }

    fun setVacation(freeze:Boolean,power:Boolean,startDate:Date,endDate:Date){
        var command: String
        val cal = Calendar.getInstance()
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal.set(Calendar.MILLISECOND, 0)
        val now = cal.time
        val nowT = now.time
        val sttT = startDate.time
        val endT = endDate.time
        // Sends 00 only when freeze is off and power is on, and 01 otherwise.
        val bPower = if(!freeze && power) "00" else "01"
        // The mask keeps a negative start as 16-bit two's complement, so a start 2 hours in the
        // past gives fffe. The hex digits are lowercase.
        val sth = (getHour(sttT -nowT) and 0xFFFF).toString(16)
        // Left-pads to four digits; a value needing more than four digits makes substring throw.
        val stt = "0000".substring(0, 4-sth.length) + sth
        // The end offset uses its absolute hour count, so an end in the past is sent as a positive
        // offset.
        val edh = getHour(abs((endT -nowT))).toString(16)
        Log.d(TAG,"endStr:"+edh+"edhour:"+getHour(abs((endT -nowT)))+" Math:"+abs(endT -nowT))
        val edt = "0000".substring(0, 4-edh.length) + edh

        // The command is two power characters, then the start and end hours with their bytes
        // swapped. For example, start 3 and end 24 hours ahead give 01 + 0300 + 1800.
        command = bPower + getTimeCommand(stt) + getTimeCommand(edt)
        Log.d(TAG,"stt:"+stt+"edt:"+edt+" command:$command")
        view.showLoadingProgress()
        device?.let {
            it.sendCommand("112", command, {
                view.dismissLoadingProgress()
                view.onSettingComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    private fun getHour(ms:Long):Int{
        // Truncates toward zero, so 90 minutes gives 1 and minus 90 minutes gives -1.
        return (ms / 1000 / 60 / 60).toInt()
    }

    // Swaps the two bytes of a four-digit hex string
    private fun getTimeCommand(value: String):String{
        // Needs at least four characters; 00a8 becomes a800.
        val chars = value.toCharArray()
        return "${chars[2]}${chars[3]}${chars[0]}${chars[1]}"
    }

    fun renameDevice(name: String) {
        view.showLoadingProgress()
        device?.let {
            // The cached name changes only after the device confirms the rename, so a failed
            // rename leaves it as it was.
            it.rename(name, {
                view.dismissLoadingProgress()
                device!!.name = name
                view.onSettingComplete()
            } , {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    fun getCalibration():Int{
        val detail = device!!.detail!!
        return detail.calibrationState.toInt()
    }

    fun setCalibration(value: Int) {
        view.showLoadingProgress()
        device?.let {
            it.sendCommand("106", value, {
                view.dismissLoadingProgress()
                view.onSettingComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    fun setTempScale(isCelsius: Boolean) {
        // The scale flag is sent as the character with this code.
        val value = if(isCelsius) 0x63 else 0x66
        view.showLoadingProgress()
        device?.let {
            it.sendCommand("17", value.toChar(), {
                view.dismissLoadingProgress()
                view.onSettingComplete()
            }, {
                view.dismissLoadingProgress()
                view.showError(it)
            })
        }
    }

    companion object{
        /**
         * Requires exactly four hex digits and reads them as a signed 16-bit value: FFFE is 65534,
         * which is returned as -2. Non-hex characters make toInt throw NumberFormatException.
         */
        fun parseVacationHexString(num:String): Short {
            if (num.length != 4) {
                throw NumberFormatException("Wrong length: " + num.length + ", must be 4.");
            }
            val raw = num.toInt(radix = 16)
            return (if(raw and 0x8000 > 0) (raw-0x10000) else raw).toShort()
        }
    }
}
