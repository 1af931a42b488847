/*
 * Reads, edits and writes a device's per-day heating/cooling schedule through device properties.
 * reqProgram asks for a day by writing req_program. getProgram then checks the cached get_program
 * value for staleness, day prefix and length, retrying after a delay. readP6 and readP4 parse that
 * value into a ProgramSetting (legacy text layout, six characters per period) or a
 * HeatCoolProgramSetting (binary layout, five bytes per period). Periods are edited through
 * Period.updateTime and updateTemp, encoded with toHexString and sent with writeProgram. The
 * companion keeps lastRequestTime and lastGetProgramSrc as shared state, and the coroutine entry
 * points run on new Main-dispatcher scopes.
 */
package tw.rendalia.norsatra

import android.os.Handler
import android.util.Log
import com.aylanetworks.aylasdk.AylaDatapoint
import com.norsatra.frontier.Constants
import com.norsatra.frontier.Util
import com.norsatra.frontier.moudle.NorsaTraDevice
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Acts only as a namespace: all behavior lives in the companion object and the nested schedule
 * types, and instances hold no state.
 */
class ProgramHelper {

    companion object {
        const val TAG = "ProgramHelper"

        /**
         * Product type codes compared against deviceDetail.deviceType.toInt(). The length checks
         * below tie TH_1252A to six-period days and TH_1252C to four-period days, while TH_1252B
         * has no schedule branch here.
         */
        const val TH_1252A = 1
        const val TH_1252B = 2
        const val TH_1252C = 3

        /**
         * Raw get_program string last seen by readP6 or readP4, overwritten on each read even when
         * that response is then rejected.
         */
        private var lastGetProgramSrc: String? = null
        /**
         * getProgram treats a get_program value stamped earlier than this epoch-millisecond time
         * as stale; it starts at 0, so before it is set every timestamped value passes.
         */
        internal var lastRequestTime: Long = 0

        /**
         * Writes the type code to the set-device-type property; both closures handed to
         * setProperty carry callback, so the caller hears back only through them.
         */
        fun setDeviceType(device: NorsaTraDevice,
                          type: Int, callback: (Exception?) -> Unit) {
            Log.d(TAG, "set device type: ${device.dsn} $type")

            device.setProperty(Constants.DEVICE_PROPERTIES_KEY_SET_DEV_TYPE, type,
                    ProgramHelperCompanionSetDeviceTypeClosure(device, type, callback),
                    ProgramHelperCompanionSetDeviceTypeClosure2(callback))
        }

        /**
         * Asks the device for one day's schedule by writing the day number to req_program. If the
         * device lacks that property, the names it does have are logged and callback gets (null,
         * exception) at once, without any setProperty call.
         */
        private fun reqProgram(device: NorsaTraDevice, day: Int, callback: (AylaDatapoint<Number>?, Exception?) -> Unit) {
            Log.d(TAG, "req program: ${device.dsn} $day")
            val property = device.getProperty("req_program")
            if(property == null) {
                Log.w(TAG, "property == null, req_program not found")
                for (p in device.properties) {
                    Log.w(TAG, "list: ${p.name}")
                }
                callback(null, Exception("req_program not found"))
                return
            }

            device.setProperty("req_program", day,
                    ProgramHelperCompanionReqProgramClosure2(device, day, callback),
                    ProgramHelperCompanionReqProgramClosure3(callback))
        }

        /**
         * Chains a req_program write with later handling: the closure passed to reqProgram
         * captures callback, day, device and type, and the caller's callback is reached only
         * through it.
         */
        fun reqProgramWithGetProgram(device: NorsaTraDevice, type: Int, day: Int, callback: (Exception?) -> Unit) {
            Log.d(TAG, "reqProgramWithGetProgram")

            reqProgram(device, day, ProgramHelperCompanionReqProgramWithGetProgramClosure(callback, day, device, type))
        }

        /**
         * Launches the work on a fresh Main-dispatcher coroutine and returns at once; days,
         * programSetting and deviceDetail are captured by reference, so changes made to them
         * before the coroutine runs are what it sees.
         */
        fun setTypeAProgramWith(device: NorsaTraDevice, type: Int, days: List<Int>, programSetting: ProgramSetting,
                                callback: Callback?) {
            Log.d(TAG, "setTypeAProgramWith $days period: ${programSetting.periods}")
            val deviceDetail = device.deviceDetail
            val group = DispatchGroup()

            CoroutineScope(Dispatchers.Main).launch(block =
                    ProgramHelperCompanionSetTypeAProgramWithClosure(days, programSetting, deviceDetail, device, callback, type))
        }

        fun copyProgram(device: NorsaTraDevice, type: Int,
                        days: List<Int>, copySrc: Int, callback: Callback?) {
            // Legacy-format devices are refused through callback before any command is built or
            // sent.
            if (device.deviceDetail.isLegacyProgramFormat) {
                callback?.invoke(Exception("Copy method not supported for this device"))
                return
            }
            // 1 | source day | destination day mask
            val commands = ByteArray(3)
            commands[0] = 1
            commands[1] = copySrc.toByte()
            // des is a bit mask with bit day-1 set for each destination day, e.g. days [1, 3] give
            // 0b101 = 5; toByte keeps only the low eight bits, so only days 1 to 8 land in the
            // byte.
            var des = 0
            for (day in days) {
                des = des or (1 shl (day - 1))
            }
            commands[2] = des.toByte()

            // The three command bytes become a string via Util.byte2hex and go, with copySrc and
            // type, to the closure launched on the Main dispatcher.
            val convertedStr = Util.byte2hex(commands)
            CoroutineScope(Dispatchers.Main).launch(block =
                    ProgramHelperCompanionCopyProgramClosure2(device, convertedStr, callback, copySrc, type))
        }

        /**
         * Reads the already-cached get_program value rather than asking the device. day is taken
         * as zero-based and shifted by one before readP6/readP4 compare it with the day in the
         * response. Returns null for TH_1252B, unknown types, or any response the parser rejects.
         */
        fun getPeroidsOfSelectedDay(device: NorsaTraDevice, day: Int): Array<Period>? {
            val deviceDetail = device.deviceDetail
            val productType = deviceDetail.deviceType
            when (productType.toInt()) {
                TH_1252A -> {
                    val programSetting = readP6(device, day + 1)
                            ?: return null
                    return programSetting.periods
                }
                TH_1252C -> {
                    val programSetting = readP4(device, day + 1)
                            ?: return null
                    return programSetting.periods
                }
            }

            Log.w(TAG, "unknown product type: ${deviceDetail.deviceType}")
            return null
        }

        fun getNextPeriodWith(device: NorsaTraDevice, callback: (Period?, Exception?) -> Unit) {
            // Today's index and the period number sit in AtomicReference holders so the closures
            // below share and mutate the same values the wrap-around step computes.
            val todayIndex = AtomicReference<Int?>(getTodayWeekdayIndex())

            val deviceDetail = device.deviceDetail
            val productType = deviceDetail.deviceType
            val currentProgramPeriod = deviceDetail.currentProgramPeriod
            val currentPeriod = AtomicReference<Int?>(currentProgramPeriod.toInt())
            Log.d(TAG, "productType: $productType, period: ${currentPeriod.get()}")

            // Period 0 gives no position to advance from, so the device clock is fetched and the
            // closure takes over; nothing below runs in that case.
            if (currentPeriod.get() == 0) {
                TimezoneHelper.getDeviceTime(device, ProgramHelperCompanionGetNextPeriodWithClosure(device, productType, todayIndex, callback, currentPeriod, deviceDetail))
                return
            }

            // The last period of a day wraps to period 1 of the next day: after 4 for TH_1252C and
            // after 6 for TH_1252A, with the modulo turning Sunday's 6 into Monday's 0. Any other
            // period advances by one, e.g. 2 becomes 3. && binds tighter than ||, so each type is
            // paired with its own limit.
            if (productType.toInt() == ProgramHelper.TH_1252C && currentPeriod.get() == 4 || productType.toInt() == ProgramHelper.TH_1252A && currentPeriod.get() == 6) {
                //next day
                todayIndex.set((todayIndex.get()!! + 1) % 7)
                currentPeriod.set(1)
            } else {
                currentPeriod.set(currentPeriod.get()!! + 1)
            }

            Log.d(TAG, "program type: $productType, period: ${deviceDetail.currentProgramPeriod} next period: ${currentPeriod.get()} day: ${todayIndex.get()}")

            // The device-type write is issued next; the closure carries the shifted day and
            // period, and callback is reached only through it.
            setDeviceType(device, productType.toInt(), ProgramHelperCompanionGetNextPeriodWithClosure2(callback, device, productType, todayIndex, currentPeriod))
        }

        // Monday is 0, Sunday is 6
        private fun getTodayWeekdayIndex(): Int {
            val calendar = Calendar.getInstance()
            // Calendar numbers Sunday 1 through Saturday 7; this remaps to a Monday-first index,
            // with Monday falling through to else for 0.
            return when (calendar[Calendar.DAY_OF_WEEK]) {
                Calendar.SUNDAY -> 6
                Calendar.TUESDAY -> 1
                Calendar.WEDNESDAY -> 2
                Calendar.THURSDAY -> 3
                Calendar.FRIDAY -> 4
                Calendar.SATURDAY -> 5
                else -> 0
            }
        }

        /**
         * Packs a start time into one byte: five hour bits, then three bits of minute/10, so
         * minutes are truncated to tens. For example, 07:30 gives 00111 and 011, which is 0x3B.
         * This is the same layout HeatCoolProgramSetting.toHexString builds with shifts. Hours
         * above 31 or minutes of 80 and up do not fit these widths.
         */
        private fun getTimeCommand(period: Period): String {
            val minuteIndex = period.minute/10
            var binaryHour = Integer.toBinaryString(period.hour)
            var binaryMin = Integer.toBinaryString(minuteIndex)

            if (binaryHour.length != 5) {
                binaryHour = Util.getFormat5String(binaryHour)
            }
            if (binaryMin.length != 3) {
                binaryMin = Util.getFormat3String(binaryMin)
            }

            var command = binaryHour + binaryMin
            command = Util.binaryToHexString(command)
            return command
        }

        /**
         * Whole and fractional temperature are each meant as two hex digits, padded when shorter,
         * so one period's temperature spans four characters, e.g. 21 and 50 give 15 and 32.
         */
        private fun getTempCommand(period: Period): String {
            var tempInt = Util.decimal2hex(period.tempInt)
            var tempDec = Util.decimal2hex(period.tempDec)
            if (tempInt.length != 2) {
                tempInt = Util.getFormat2String(tempInt)
            }
            if (tempDec.length != 2) {
                tempDec = Util.getFormat2String(tempDec)
            }
            return tempInt + tempDec
        }

        @JvmStatic
        fun readP6(device: NorsaTraDevice, day: Int):ProgramSetting? {
            val property = device.getProperty("get_program")
            if (property == null) {
                Log.w(TAG, "property == null, get_program not found")
                for (p in device.properties) {
                    Log.w(TAG, "list: ${p.name}")
                }
                return null
            }
            val response: String = property.value as String
            lastGetProgramSrc = response
            if(device.deviceDetail.isLegacyProgramFormat) {
                if (response.length != 38) {
                    Log.d(TAG, "read(P6) without length 38")
                    return null
                }
                val programSetting = ProgramSetting.parse(response)
                if (programSetting.dayOfWeek != day) {
                    Log.w(TAG, "response.substring(0,2).toInt(16) != day, want $day, got ${response.substring(0, 2).toInt(16)}")
                    return null
                }

                device.deviceDetail.tempFormat
                return programSetting
            } else {
                if (response.length != 64) {
                    Log.d(TAG, "read(P6) without length 64")
                    return null
                }

                return HeatCoolProgramSetting.parse(response)
            }
        }

        @JvmStatic
        fun readP4(device: NorsaTraDevice, day: Int):ProgramSetting? {
            val property = device.getProperty("get_program")
            if (property == null) {
                Log.w(TAG, "property == null, get_program not found")
                for (p in device.properties) {
                    Log.w(TAG, "list: ${p.name}")
                }
                return null
            }
            val response: String = property.value as String
            lastGetProgramSrc = response
            if(device.deviceDetail.isLegacyProgramFormat) {
                if (response.length != 26) {//4 periods
                    Log.d(TAG, "read(P4) without length 26")
                    return null
                }

                val programSetting = ProgramSetting.parse(response)
                if (programSetting.dayOfWeek != day) {
                    Log.w(TAG, "response.substring(0,2).toInt(16) != day, want $day, got ${response.substring(0, 2).toInt(16)}")
                    return null
                }

                return programSetting
            } else {
                if (response.length != 44) {
                    Log.d(TAG, "read(P4) without length 44")
                    return null
                }

                return HeatCoolProgramSetting.parse(response)
            }
        }

        /**
         * Reverses getTimeCommand's packing: the first five binary digits are the hour and the
         * rest the tens of minutes, and appending "0" multiplies by ten, so 00111011 gives 7 and
         * 30.
         */
        private fun getTime(binary: String): IntArray {
            val result = IntArray(2)
            val hourStr = binary.substring(0, 5)
            val hour = Integer.valueOf(hourStr, 2)
            val minStr = binary.substring(5)
            val minute = Integer.valueOf(minStr, 2)

            result[0] = hour
            result[1] = Integer.parseInt(minute.toString() + "0")
            return result
        }

        /**
         * Returns a Deferred whose result type, Exception?, matches getProgram's callback
         * argument, so callers can await instead of passing a callback; each call builds a new
         * Main-dispatcher scope.
         */
        internal fun getProgramAsync(day: Int, device: NorsaTraDevice, type: Int,
                                     retryCount: Int): Deferred<Exception?> {
            return CoroutineScope(Dispatchers.Main).async(block = ProgramHelperCompanionGetProgramAsyncClosure(day, device, type, retryCount))
        }

        /**
         * Validates the cached get_program value instead of fetching it. Any failure with
         * retryCount above 0 schedules another attempt after 3000 ms; with retryCount 0 the
         * failure goes to callback. Success calls callback(null).
         */
        internal fun getProgram(day: Int, device: NorsaTraDevice, type: Int,
                                retryCount: Int, callback: (Exception?) -> Unit) {
            Log.d(TAG, "getProgram with type code: $type")

            val property = device.getProperty("get_program")
            if(property == null) {
                Log.w(TAG, "property == null, get_program not found $property")
                for (p in device.properties) {
                    Log.w(TAG, "list: ${p.name}")
                }
                callback(Exception("get_program not found"))
                return
            }
            // A missing value becomes an empty string, which fails the legacy length check and the
            // TH_1252A/TH_1252C checks instead of throwing.
            val result: String = (property.value ?: "") as String
            val deviceDetail = device.deviceDetail
            var exception: Exception? = null
            val dataUpdatedAt = property.dataUpdatedAt
            // A value with no timestamp, or one updated before lastRequestTime, is stale, e.g. a
            // request at 10:00:05 and a value stamped 10:00:02. Most later checks run only while
            // exception is still null, so this error usually wins.
            if(dataUpdatedAt == null || lastRequestTime > dataUpdatedAt.time) {
                val date = Date(lastRequestTime)
                exception = Exception("old data: last request time: $date, " +
                        "response time: ${property.dataUpdatedAt}")
            }

            if (deviceDetail.isLegacyProgramFormat) {
                // Two characters or fewer cannot hold a day prefix plus a period; this error
                // replaces any stale-data error already set.
                if (result.length <= 2) {
                    Log.d(TAG, "length <= 2, skip ${result.length}")
                    exception = Exception("length <= 2, skip ${result.length}")
                } else {
                    Log.d(TAG, "result: $result")

                    val prefix = result.substring(0, 2)
                    // The prefix is compared with day written as two decimal digits, e.g. day 3
                    // expects "03".
                    val expect = String.format("%02d", day)

                    if (exception == null) {
                        if (prefix != expect) {
                            exception = Exception("substring $prefix expect: $expect")
                            Log.d(TAG, "next line: $exception")
                        }
                    }
                }
                // Length is enforced only for the two known types; any other type passes once the
                // prefix matches.
                if (exception == null && type == TH_1252A) {
                    if (result.length != 38) {
                        Log.d(TAG, "TH_1252A_PROG (P6) without length 38, got ${result.length}")
                        exception = Exception("TH_1252A_PROG (P6) without length 38, " +
                                "got ${result.length}")
                    }
                } else if (exception == null && type == TH_1252C) {
                    if (result.length != 26) {//4 periods
                        Log.d(TAG, "P4 without length 26, got ${result.length}")
                        exception = Exception("P4 without length 26, got ${result.length}")
                    }
                }
            } else {
                if (result.length == 6 && result.startsWith("01")) {
                    // a 6-char response starting with 01 skips the length checks
                } else {
                    // The heat/cool form expects 64 characters for six periods and 44 for four,
                    // the same totals readP6 and readP4 demand.
                    if (exception == null && type == TH_1252A) {
                        if (result.length != 64) {
                            Log.d(TAG, "P6 without length 64, got ${result.length}")
                            exception = Exception("P6 without length 64, got ${result.length}")
                        }
                    } else if (exception == null && type == TH_1252C) {
                        if (result.length != 44) {//4 periods
                            Log.d(TAG, result)
                            Log.d(TAG, "P4 without length 44, got ${result.length}")
                            exception = Exception("P4 without length 44, got ${result.length}")
                        }
                    }
                }
            }

            // Retries go through a Handler bound to the calling thread's Looper, so getProgram
            // must run on a thread that has one; the closure gets retryCount, day, device, type
            // and callback for the next attempt.
            if (exception != null) {
                if( retryCount == 0) {
                    Log.d(TAG, "return callback: $exception")
                    callback(exception)
                } else {
                    Log.d(TAG, "set retry $retryCount")
                    Handler().postDelayed(ProgramHelperCompanionGetProgramClosure2(retryCount, day, device, type, callback),
                            3000)
                }
            } else {
                Log.d(TAG, "return callback: $exception")
                callback(null)
            }
        }

        /**
         * Gives the write a Deferred<Exception?> to await, built on a new Main-dispatcher scope,
         * in place of writeProgram's callback.
         */
        internal fun writeProgramAsync(device: NorsaTraDevice,
                                       value: String): Deferred<Exception?> {
            return CoroutineScope(Dispatchers.Main).async(block = ProgramHelperCompanionWriteProgramAsyncClosure(device, value))
        }

        /**
         * Sends an encoded day schedule by writing value to set_program; both closures handed to
         * setProperty carry callback.
         */
        fun writeProgram(device: NorsaTraDevice, value: String, callback: (Exception?) -> Unit) {
            Log.d(TAG, "writeProgram: $value")

            val dp = "set_program"
            Log.d(TAG, "pro: $dp dp: $value")
            device.setProperty(dp, value,
                    ProgramHelperCompanionWriteProgramClosure(callback),
                    ProgramHelperCompanionWriteProgramClosure2(callback))
        }
    }

    /**
     * One day's schedule in the legacy text layout, with a period count fixed at construction. The
     * constructor is protected, so instances come from parse or from HeatCoolProgramSetting. Each
     * period is created with this setting as owner, which lets Period edits reach paired periods
     * in the subclass.
     */
    open class ProgramSetting protected constructor(var dayOfWeek: Int, periodNum:Int) {
        private val _period: Array<Period> = Array(periodNum) {
            Period(owner = this)
        }

        val periods: Array<Period> get() = _period

        val periodLength: Int get() = periods.size

        open fun toHexString(): String {
            // The day is written as two decimal digits while parse reads it as hex; the two agree
            // for values 0 to 9.
            var result = String.format("%02d", dayOfWeek)
            for (period in periods) {
                result += (getTimeCommand(period) + getTempCommand(period))
            }
            Log.d(TAG, "toHexString: $result")
            return result
        }

        companion object {
            fun parse(response: String): ProgramSetting {
                val dayOfWeek = response.substring(0, 2).toInt(16)
                // Each period takes six characters after the two-character day: 26 characters give
                // 4 periods and 38 give 6. Leftover characters fewer than six are dropped by the
                // integer division.
                val num = (response.length - 2)/6
                val programSetting = ProgramSetting(dayOfWeek, num)

                for (i in 0 until num) {
                    // For period i, characters 2+6i to 4+6i hold the packed time byte, then two
                    // characters hold the whole temperature and two the fraction, each read as
                    // hex.
                    val timeCommand = response.substring(2 + i * 6, 4 + i * 6)
                    val timeBinary = Util.getFormat8String(timeCommand)
                    val time = getTime(timeBinary)
                    val heatValue = response.substring(4 + i * 6, 6 + i * 6)
                    val heatInt = Util.hex2decimal(heatValue)
                    val heatDecValue = response.substring(6 + i * 6, 8 + i * 6)
                    val heatDec = Util.hex2decimal(heatDecValue)
                    val period = programSetting.periods[i]
                    period.hour = time[0]
                    period.minute = time[1]
                    period.tempInt = heatInt
                    period.tempDec = heatDec
                }

                return programSetting
            }
        }
    }

    /**
     * Binary layout holding a heat and a cool temperature per period that share one start time.
     * heatPeriods is the inherited periods array, and coolPeriods is a second array of the same
     * length; both are owned by this setting.
     */
    class HeatCoolProgramSetting private constructor(dayOfWeek: Int, periodNum: Int): ProgramSetting(dayOfWeek, periodNum) {
        private val _anotherPeriod: Array<Period> = Array(periodNum) {
            Period(owner = this)
        }

        //heat periods
        val heatPeriods: Array<Period> get() = super.periods

        // cool periods
        val coolPeriods: Array<Period> get() = _anotherPeriod

        override fun toHexString(): String {
            // Byte 0 is 0 and byte 1 the day, then five bytes per period: time, heat whole, heat
            // fraction, cool whole, cool fraction. Six periods make 32 bytes. Only the heat
            // period's time is encoded, which is why Period.updateTime keeps each pair equal.
            val commands = ByteArray(2 + periodLength * 5)
            commands[0] = 0
            commands[1] = dayOfWeek.toByte()

            for (i in 0 until periodLength) {
                val offset = 2 + i * 5
                val heatPeriod = heatPeriods[i]
                val coolPeriod = coolPeriods[i]

                // Time Stamp
                commands[offset] = ((heatPeriod.hour shl 3) or (heatPeriod.minute/10)).toByte()
                // Heat Temperature
                commands[offset + 1] = heatPeriod.tempInt.toByte()
                commands[offset + 2] = heatPeriod.tempDec.toByte()
                // Cool Temperature
                commands[offset + 3] = coolPeriod.tempInt.toByte()
                commands[offset + 4] = coolPeriod.tempDec.toByte()
            }

            val result = Util.byte2hex(commands)
            Log.d(TAG, result)

            return result
        }

        companion object {
            fun parse(response: String): HeatCoolProgramSetting {
                // The day comes from byte 1 and byte 0 is skipped; the period count is (bytes - 2)
                // / 5, e.g. 22 bytes give 4.
                val commands = Util.hexStr2ByteArray(response)

                val dayOfWeek = commands[1].toInt()
                val num = (commands.size - 2)/5
                val programSetting = HeatCoolProgramSetting(dayOfWeek, num)

                for (i in 0 until num) {
                    val offset = 2 + i * 5

                    // Time Stamp
                    val hour = commands[offset].toInt() ushr 3 and 0x1f
                    val minute = (commands[offset].toInt() and 7) * 10
                    // Heat Temperature
                    val heatPeriod = programSetting.heatPeriods[i]
                    heatPeriod.hour = hour
                    heatPeriod.minute = minute
                    heatPeriod.tempInt = commands[offset + 1].toInt()
                    heatPeriod.tempDec = commands[offset + 2].toInt()
                    // Cool Temperature
                    val coolPeriod = programSetting.coolPeriods[i]
                    // Both periods at an index receive the same decoded time.
                    coolPeriod.hour = hour
                    coolPeriod.minute = minute
                    coolPeriod.tempInt = commands[offset + 3].toInt()
                    coolPeriod.tempDec = commands[offset + 4].toInt()
                }

                return programSetting
            }
        }
    }

    /**
     * One schedule slot. Its owner is held weakly; when the owner is gone or is not a
     * HeatCoolProgramSetting, updateTime and updateTemp change only this period.
     */
    class Period(var hour: Int = 0, var minute: Int = 0, var tempInt: Int = 0, var tempDec: Int = 0,
                 owner: ProgramSetting? = null) {
        @Suppress("JoinDeclarationAndAssignment")
        private val ownerRef: WeakReference<ProgramSetting?>

        /**
         * Zero-padded display form, e.g. hour 7 and minute 0 give 07:00.
         */
        val time: String
            get() = String.format("%02d:%02d", hour, minute)

        init {
            ownerRef = WeakReference(owner)
        }

        /**
         * Keeps the heat and cool periods at one index on the same time, since the encoded form
         * stores one time per period. contains and indexOf use equals, which for Period is
         * identity, so the match is this exact object.
         */
        fun updateTime(hour: Int, minute: Int) {
            this.hour = hour
            this.minute = minute

            val programSetting = ownerRef.get()
            if (programSetting != null && programSetting is HeatCoolProgramSetting) {
                if (programSetting.coolPeriods.contains(this)) {
                    val index = programSetting.coolPeriods.indexOf(this)
                    val heatPeriod = programSetting.heatPeriods[index]
                    heatPeriod.hour = hour
                    heatPeriod.minute = minute
                } else if (programSetting.heatPeriods.contains(this)) {
                    val index = programSetting.heatPeriods.indexOf(this)
                    val coolPeriod = programSetting.coolPeriods[index]
                    coolPeriod.hour = hour
                    coolPeriod.minute = minute
                }
            }
        }

        /**
         * Holds a minimum gap between cool and heat at the same index: 1 degree in Celsius, 2 in
         * Fahrenheit, compared in hundredths as tempInt * 100 + tempDec. Editing cool pushes heat
         * down; editing heat pushes cool up.
         */
        fun updateTemp(tempInt: Int, tempDec: Int, isCelsius: Boolean) {
            this.tempInt = tempInt
            this.tempDec = tempDec

            val programSetting = ownerRef.get()
            if (programSetting != null && programSetting is HeatCoolProgramSetting) {
                if (programSetting.coolPeriods.contains(this)) {
                    val minimumDifference = if (isCelsius) {
                        1
                    } else {
                        2
                    }
                    val index = programSetting.coolPeriods.indexOf(this)
                    val cool = programSetting.coolPeriods[index]
                    val coolTemp = cool.tempInt * 100 + cool.tempDec
                    val heat = programSetting.heatPeriods[index]
                    val heatTemp = heat.tempInt * 100 + heat.tempDec
                    val diff = coolTemp - heatTemp

                    // Celsius example: cool set to 22.00 with heat at 21.50 gives diff 50 < 100,
                    // so heat becomes 2200 - 100 = 2100, i.e. 21 and 0.
                    if (diff < minimumDifference * 100) {
                        val newHeatTemp = coolTemp - minimumDifference * 100
                        val heatPeriod = programSetting.heatPeriods[index]
                        heatPeriod.tempInt = newHeatTemp/100
                        heatPeriod.tempDec = newHeatTemp%100
                    }
                } else if (programSetting.heatPeriods.contains(this)) {
                    val minimumDifference = if (isCelsius) {
                        1
                    } else {
                        2
                    }
                    val index = programSetting.heatPeriods.indexOf(this)
                    val cool = programSetting.coolPeriods[index]
                    val coolTemp = cool.tempInt * 100 + cool.tempDec
                    val heat = programSetting.heatPeriods[index]
                    val heatTemp = heat.tempInt * 100 + heat.tempDec
                    val diff = coolTemp - heatTemp

                    // Fahrenheit example: heat set to 70.00 with cool at 71.00 gives diff 100 <
                    // 200, so cool becomes 7200, i.e. 72 and 0.
                    if (diff < minimumDifference * 100) {
                        val newCoolTemp = heatTemp + minimumDifference * 100
                        val coolPeriod = programSetting.coolPeriods[index]
                        coolPeriod.tempInt = newCoolTemp/100
                        coolPeriod.tempDec = newCoolTemp%100
                    }
                }
            }
        }
    }

    /**
     * Single-method result hook taken by setTypeAProgramWith and copyProgram; copyProgram passes
     * an Exception through it for legacy-format devices.
     */
    interface Callback {
        fun invoke(err: Exception?)
    }
}
