/*
 * Converts thermostat weekly program schedules between the device's hex strings and editable
 * Period objects, and drives the device commands that request, read and advance them.
 * ProgramSetting handles the legacy text layout: two day digits, then six characters per period.
 * HeatCoolProgramSetting handles the byte layout: two header bytes, then five bytes per period
 * holding a time, a heat temperature and a cool temperature. Each Period keeps a weak link to its
 * owning setting, so edits on one side of a heat/cool pair are mirrored to the other. The
 * companion checks property "104" lengths per device type, posts a delayed closure when
 * getProgram's check fails and retries remain, and works out which period comes next across day
 * boundaries.
 */
package tw.rendalia.kikit

import android.os.Handler
import android.util.Log

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmStatic

import tw.rendalia.kikit.model.NorsaTraDevice

/**
 * 用於處理程式排程的類別。
 */
class ProgramHelper {
  /**
   * 用於抽象化程式排程的類別。
   */
  open class ProgramSetting protected constructor(
      /** 星期幾的資料。 */
      var dayOfWeek: Int,
      periodNum: Int
  ) {
    /**
     * Each Period is created with this setting as its owner, which updateTime and updateTemp use
     * to reach the partner period.
     */
    private val _period: Array<Period> = Array(periodNum) { Period(owner = this) }
    /**
     * For HeatCoolProgramSetting this same array holds the heat periods, so callers of readP4 or
     * readP6 that ask for periods get the heat side.
     */
    val periods: Array<Period> get() {
      return this._period
    }
    val periodLength: Int get() {
      return periods.size
    }
    companion object {
      /**
       * 解析來自 get_program 的 [response]。
       */
      fun parse(response: String): ProgramSetting {
        // The day is read as two hex digits, and the remaining length gives the period count: 38
        // characters yield (38 - 2) / 6 = 6 periods, and 26 characters yield 4.
        val dayOfWeek = response.substring(0, 2).toInt(16)
        val periodLength = (response.length - 2) / 6
        val setting = ProgramSetting(dayOfWeek, periodLength)
        for (i in 0 until periodLength) {
          // 每個時段 6 個字元：時間、溫度整數、溫度小數各 2 個
          val index = i * 6
          // For period i the time sits at characters 2+6i to 4+6i, the integer temperature at 4+6i
          // and the decimal part at 6+6i; startTemp and endTemp hold those two parts of one
          // temperature.
          val time = getTime(Util.getFormat8String(response.substring(index + 2, index + 4)))
          val startTemp = Util.hex2decimal(response.substring(index + 4, index + 6))
          val endTemp = Util.hex2decimal(response.substring(index + 6, index + 8))
          setting.periods[i].apply {
            hour = time[0]
            minute = time[1]
            tempInt = startTemp
            tempDec = endTemp
          }
        }
        return setting
      }
    }

    open fun toHexString(): String {
      // The day goes out as two decimal digits, followed for each period by its time command and
      // then its temperature command, in the order parse reads them.
      var result = "%02d".format(dayOfWeek)
      periods.forEach {
        result += getTimeCommand(it) + getTempCommand(it)
      }
      Log.d(TAG, "toHexString: $result")
      return result
    }
  }

  /**
   * 用於儲存加熱/冷氣程式設定的類別。
   */
  class HeatCoolProgramSetting private constructor(dayOfWeek: Int, periodNum: Int) : ProgramSetting(dayOfWeek, periodNum) {
    /**
     * Holds the cool side, while the inherited periods array holds the heat side; index i of each
     * belongs to the same time slot.
     */
    private val _anotherPeriod: Array<Period> = Array(periodNum) { Period(owner = this) }
    val heatPeriods: Array<Period> get() {
      return this.periods
    }
    val coolPeriods: Array<Period> get() {
      return this._anotherPeriod
    }
    companion object {
      /**
       * 解析來自 get_program 的 [response]。
       */
      fun parse(response: String): HeatCoolProgramSetting {
        // A 64-character response becomes 32 bytes and (32 - 2) / 5 = 6 periods, while 44
        // characters give 4 periods. Byte 0 is not read, and byte 1 is the day.
        val bytes = Util.hexStr2ByteArray(response)
        val dayOfWeek = bytes[1]
        val periodLength = (bytes.size - 2) / 5
        val result = HeatCoolProgramSetting(dayOfWeek.toInt(), periodLength)

        for (i in 0 until periodLength) {
          val offset = i * 5 + 2
          // 高 5 位元為小時，低 3 位元為分鐘 / 10
          val hour = bytes[offset].toInt().shr(3).and(0b11111)
          val minute = bytes[offset].toInt().and(0b111) * 10
          // First see heatTempInt
          result.heatPeriods[i].apply {
            this.hour = hour
            this.minute = minute
            // Offsets 1 and 2 are the heat temperature's integer and decimal parts, and offsets 3
            // and 4 below are the cool ones; all four are read as signed bytes.
            tempInt = bytes[offset + 1].toInt()
            tempDec = bytes[offset + 2].toInt()
          }
          // Then see coolTempInt
          result.coolPeriods[i].apply {
            this.hour = hour
            this.minute = minute
            tempInt = bytes[offset + 3].toInt()
            tempDec = bytes[offset + 4].toInt()
          }
        }
        return result
      }
    }

    override fun toHexString(): String {
      // Only the heat period's time is written, so cool times must match it, which updateTime
      // maintains; byte 0 is written as 0.
      val lastResp = ByteArray(2 + periodLength * 5)
      lastResp[0] = 0
      lastResp[1] = dayOfWeek.toByte()
      for (i in 0 until periodLength) {
        val offset = 2 + i * 5
        val heatPeriod = heatPeriods[i]
        val coolPeriod = coolPeriods[i]
        // The leading 0.shl(5) contributes nothing, leaving hour << 3 | minute / 10. For example,
        // 7:30 gives 56 | 3 = 59 (0x3B), and 7:35 also gives 0x3B because minutes are truncated to
        // tens.
        lastResp[offset] = 0.shl(5).or(heatPeriod.hour).shl(3).or(heatPeriod.minute / 10).toByte()
        lastResp[offset + 1] = heatPeriod.tempInt.toByte()
        lastResp[offset + 2] = heatPeriod.tempDec.toByte()
        lastResp[offset + 3] = coolPeriod.tempInt.toByte()
        lastResp[offset + 4] = coolPeriod.tempDec.toByte()
      }
      val result = Util.byte2hex(lastResp)
      Log.d(TAG, result)
      return result
    }
  }

  /**
   * 時間點類別
   */
  class Period constructor(hour: Int = 0, minute: Int = 0, tempInt: Int = 0, tempDec: Int = 0, owner: ProgramSetting? = null) {
    /** 所屬的 [ProgramSetting] */
    private val ownerRef = WeakReference(owner)
    /** 小時 */
    var hour: Int = hour
    /** 分鐘，為 10 的倍數 */
    var minute: Int = minute
    /** 攝氏溫度或是華氏溫度(整數部分) */
    var tempInt: Int = tempInt
    /** 攝氏溫度或是華氏溫度(小數部分) */
    var tempDec: Int = tempDec

    /**
     * Set the [hour] and [minute] for current Period.
     */
    fun updateTime(hour: Int, minute: Int) {
      // If the owner is a HeatCoolProgramSetting, the period at the same index in the other array
      // gets the same time. It is found by identity, since Period does not override equals. A
      // Period whose owner is null, collected or a plain ProgramSetting updates alone.
      this.hour = hour
      this.minute = minute
      ownerRef.get().apply {
        if (this is HeatCoolProgramSetting) {
          if (coolPeriods.contains(this@Period)) {
            val i = coolPeriods.indexOf(this@Period)
            heatPeriods[i].also {
              it.hour = hour
              it.minute = minute
            }
          } else if (heatPeriods.contains(this@Period)) {
            val i = heatPeriods.indexOf(this@Period)
            coolPeriods[i].also {
              it.hour = hour
              it.minute = minute
            }
          }
        }
      }
    }

    /**
     * Set the [tempInt] and [tempDec] for current Period.
     */
    fun updateTemp(tempInt: Int, tempDec: Int, isCelsius: Boolean) {
      // Temperatures are compared as tempInt * 100 + tempDec. Setting cool to 24.50 with heat at
      // 24.00 gives 2450 - 2400 = 50, which is under the Celsius threshold of 100, so heat becomes
      // 2350, that is 23 and 50.
      this.tempInt = tempInt
      this.tempDec = tempDec

      ownerRef.get().apply {
        if (this is HeatCoolProgramSetting) {
          // 確保冷氣與暖氣溫度至少相差 1 度（攝氏）或 2 度（華氏），溫度以整數 * 100 + 小數計算
          if (coolPeriods.contains(this@Period)) {
            val threshold = (if (isCelsius) 1 else 2) * 100

            val i = coolPeriods.indexOf(this@Period)
            val coolTemp = coolPeriods[i].tempInt * 100 + coolPeriods[i].tempDec
            val heatTemp = heatPeriods[i].tempInt * 100 + heatPeriods[i].tempDec
            if (coolTemp - heatTemp < threshold) {
              val newTemp = coolTemp - threshold
              heatPeriods[i].also {
                it.tempInt = newTemp / 100
                it.tempDec = newTemp % 100
              }
            }
          } else if (heatPeriods.contains(this@Period)) {
            // Editing the heat side raises cool instead: in Fahrenheit, heat 2500 against cool
            // 2550 differs by 50 < 200, so cool becomes 2700.
            val threshold = (if (isCelsius) 1 else 2) * 100
            val i = heatPeriods.indexOf(this@Period)
            val coolTemp = coolPeriods[i].tempInt * 100 + coolPeriods[i].tempDec
            val heatTemp = heatPeriods[i].tempInt * 100 + heatPeriods[i].tempDec
            if (coolTemp - heatTemp < threshold) {
              val newTemp = heatTemp + threshold
              coolPeriods[i].also {
                it.tempInt = newTemp / 100
                it.tempDec = newTemp % 100
              }
            }
          }

        }
      }
    }
  }

  companion object {
    const val TAG = "ProgramHelper"

    /**
     * Raw "104" string most recently read by readP4 or readP6.
     */
    private var lastGetProgramSrc: String? = null
    internal var lastRequestTime: Long = 0

    /**
     * Type 1 pairs with six-period programs (readP6, 38 or 64 characters) and type 3 with
     * four-period ones (readP4, 26 or 44). Type 2 gets no length check in getProgram and no
     * periods from getPeroidsOfSelectedDay.
     */
    const val TH_1252A = 1
    const val TH_1252B = 2
    const val TH_1252C = 3

    /**
     * 指定 [type] 的設備類別。需要附上一個 [callback]，告知是否成功。
     */
    fun setDeviceType(device: NorsaTraDevice, type: Int, callback: (e: Exception?) -> Unit) { // set device type
      // The type code is sent as the value of command "111", and the callback is passed to both
      // handler objects that sendCommand receives.
      Log.d(TAG, "set device type: ${device.id} $type")
      device.sendCommand(
          "111",
          type,
          ProgramHelperCompanionSetDeviceTypeClosure(device, type, callback),
          ProgramHelperCompanionSetDeviceTypeClosure2(callback)
      )
    }

    @Suppress("SameParameterValue")
    internal fun getProgram(day: Int, device: NorsaTraDevice, type: Int, retryCount: Int, callback: (e: Exception?) -> Unit) {
      // Only validates the cached "104" string against the expected day and type, then reports
      // through callback, where null means it passed; it does not parse the string.
      Log.d(TAG, "getProgram with type code: $type")
      val resp: String
      if (device.hasProperty("104")) {
        // A non-String value becomes an empty string, which the legacy branch then rejects as too
        // short.
        resp = device.getProperty("104") as? String ?: ""
      } else {
        Log.w(TAG, "property == null, get_program not found")
        callback.invoke(Exception("get_program not found"))
        return
      }
      var exception: Exception? = null

      if (device.detail!!.isLegacyProgramFormat) {
        // Legacy responses must start with "%02d" of day (day 3 needs "03"). They must also be 38
        // characters for type 1 or 26 for type 3; other types get only the day check.
        if (resp.length <= 2) {
          Log.d(TAG, "length <= 2, skip ${resp.length}")
          exception = Exception("length <= 2, skip ${resp.length}")
        } else {
          Log.d(TAG, "result: $resp")
          resp.substring(0, 2).also {
            "%02d".format(day).also { s ->
              if (it != s) {
                exception = Exception("substring $it expect: $s")
                Log.d(TAG, "next line: $exception")
              }
            }
          }
        }
        if (exception == null && type == 1) {
          if (resp.length != 38) {
            Log.d(TAG, "TH_1252A_PROG (P6) without length 38, got ${resp.length}")
            exception =
                Exception("TH_1252A_PROG (P6) without length 38, got ${resp.length}")
          }

        } else if (exception == null && type == 3) {
          if (resp.length != 26) {
            Log.d(TAG, "P4 without length 26, got ${resp.length}")
            exception = Exception("P4 without length 26, got ${resp.length}")
          }
        }
      } else {
        // In the newer format, a six-character string starting with "01" skips the length check
        // and passes. Anything else must be 64 characters for type 1 or 44 for type 3.
        if (resp.length != 6 || !resp.startsWith("01")) {
          // resp probably response error
          if (type == 1) {
            if (resp.length != 64) {
              Log.d(TAG, "P6 without length 64, got ${resp.length}")
              exception = Exception("P6 without length 64, got ${resp.length}")
            }
          } else if (type == 3) {
            if (resp.length != 44) {
              Log.d(TAG, resp)
              Log.d(TAG, "P4 without length 44, got ${resp.length}")
              exception = Exception("P4 without length 44, got ${resp.length}")
            }
          }
        }
      }

      // Any non-zero retryCount, including a negative one, posts a closure after 3000 ms instead
      // of reporting the error. Handler() binds to the calling thread's Looper, so this path needs
      // a thread that has one.
      if (exception != null && retryCount != 0) {
        Log.d(TAG, "set retry $retryCount")
        Handler().postDelayed(
            ProgramHelperCompanionGetProgramClosure(retryCount, day, device, type, callback),
            3000
        )
      } else {
        Log.d(TAG, "return callback: $exception")
        callback.invoke(exception)
      }
    }

    private fun reqProgram(device: NorsaTraDevice, day: Int, callback: (lastReqTime: Long?, e: Exception?) -> Unit) { // request program and get the time for request
      Log.d(TAG, "req program: ${device.id} $day")

      // Without property "102", the callback receives a null time and an error; otherwise day is
      // sent as the value of command "102".
      if (!device.hasProperty("102")) {
        callback.invoke(null, Exception("req_program not found"))
        return
      } else {
        device.sendCommand(
            "102",
            day,
            ProgramHelperCompanionReqProgramClosure(device, day, callback),
            ProgramHelperCompanionReqProgramClosure2(callback)
        )
      }
    }

    fun reqProgramWithGetProgram(device: NorsaTraDevice, type: Int, day: Int, callback: (e: Exception?) -> Unit) {
      Log.d(TAG, "reqProgramWithGetProgram")
      // reqProgram's result goes to a closure that also carries day, device and type.
      reqProgram(device, day, ProgramHelperCompanionReqProgramWithGetProgramClosure(callback, day, device, type))
    }

    /**
     * Get the [Period]s of selected device on the given day. [day] starts from 0.
     */
    fun getPeroidsOfSelectedDay(device: NorsaTraDevice, day: Int): Array<Period>? {
      // day is 0-based here but 1-based in the read functions, so day 0 reaches readP6 or readP4
      // as 1. Other types, and missing or malformed responses, give null.
      val detail = device.detail!!
      val deviceType = detail.deviceType

      return if (deviceType.toInt() == TH_1252A) readP6(device, day + 1)?.periods

      else if (detail.deviceType.toInt() == TH_1252C) readP4(device, day + 1)?.periods

      else {
        Log.w(TAG, "unknown product type: ${detail.deviceType}")
        null
      }
    }

    @JvmStatic
    fun readP4(device: NorsaTraDevice, day: Int): ProgramSetting? {
      device.getProperty("get_program")
      val ret: String
      if (device.hasProperty("104")) {
        // The value of "104" must be a String here, because the hard cast throws otherwise, unlike
        // getProgram's as?.
        ret = device.getProperty("104") as String
      } else {
        Log.w(TAG, "property == null, get_program not found")
        return null
      }

      lastGetProgramSrc = ret

      // Legacy format needs 26 characters (four periods) and a matching day; the newer format
      // needs 44 characters, and its day byte is not compared to day.
      return if (device.detail!!.isLegacyProgramFormat) {
        if (ret.length != 26) {
          Log.d(TAG, "read(P4) without length 26")
          null
        } else {
          ProgramSetting.parse(ret).let {
            if (it.dayOfWeek != day) {
              Log.w(TAG, "response.substring(0,2).toInt(16) != day, want $day, got ${ret.substring(0, 2)
                  .toInt(16)}")
              null
            } else {
              it
            }
          }
        }
      } else {
        if (ret.length != 44) {
          Log.d(TAG, "read(P4) without length 44")
          null
        } else {
          HeatCoolProgramSetting.parse(ret)
        }
      }
    }

    @JvmStatic
    fun readP6(device: NorsaTraDevice, day: Int): ProgramSetting? {
      val ret: String
      if (device.hasProperty("104")) {
        ret = device.getProperty("104") as String
      } else {
        Log.w(TAG, "property == null, get_program not found")
        return null
      }

      lastGetProgramSrc = ret

      // Same checks as readP4 but for six periods: 38 legacy characters or 64 newer ones.
      return if (device.detail!!.isLegacyProgramFormat) {
        if (ret.length != 38) {
          Log.d(TAG, "read(P6) without length 38")
          null
        } else {
          ProgramSetting.parse(ret).let {
            if (it.dayOfWeek != day) {
              Log.w(TAG, "response.substring(0,2).toInt(16) != day, want $day, got ${ret.substring(0, 2)
                  .toInt(16)}")
              null
            } else {
              it
            }
          }
        }
      } else {
        if (ret.length != 64) {
          Log.d(TAG, "read(P6) without length 64")
          null
        } else {
          HeatCoolProgramSetting.parse(ret)
        }
      }
    }

    fun getNextPeriodWith(device: NorsaTraDevice, callback: (period: Period?, e: Exception?) -> Unit) {
      // today and period live in AtomicReference holders that are handed to the closure objects
      // below, which therefore work on the same values.
      val today = AtomicReference<Int?>(getTodayWeekdayIndex())

      if (device.detail == null) {
        callback.invoke(null, Exception("device.detail == null"))
        return
      }

      val detail = device.detail!!
      val productType = detail.deviceType
      val period = AtomicReference<Int?>(detail.currentProgramPeriod)

      Log.d(TAG, "productType: $productType, period: ${period.get()}")

      // A current period of 0 takes the device-time route instead of stepping locally.
      if (period.get() == 0) {
        TimezoneHelper.getDeviceTime(
            device,
            ProgramHelperCompanionGetNextPeriodWithClosure(device, productType, today, callback, period, detail)
        )
        return
      }
      // Stepping wraps after the last period, which is 4 for TH_1252C and 6 for TH_1252A. For
      // example, Sunday (6) at period 6 of a TH_1252A becomes Monday (0), period 1.
      if ((productType.toInt() == TH_1252C && period.get() == 4) || (productType.toInt() == TH_1252A && period.get() == 6)) {
        // 週期結束，換下一天
        today.set((today.get()!! + 1) % 7)
        period.set(1)
      } else {
        // day not change
        period.set(period.get()!! + 1)
      }
      Log.d(
          TAG, "program type: $productType, period: ${detail.currentProgramPeriod} " +
          "next period: ${period.get()} day: ${today.get()}"
      )

      // The stepped day and period travel in the closure passed as setDeviceType's callback.
      setDeviceType(
          device,
          productType.toInt(),
          ProgramHelperCompanionGetNextPeriodWithClosure2(callback, device, productType, today, period)
      )
    }

    /**
     * 今天的星期索引，星期一為 0、星期日為 6。
     */
    private fun getTodayWeekdayIndex(): Int {
      // Maps Calendar's Sunday-first numbering (SUNDAY = 1) to Monday = 0 through Sunday = 6. It
      // uses the phone's default time zone, not the device's.
      val weekDay: Int
      val calendar = Calendar.getInstance();
      val day = calendar.get(Calendar.DAY_OF_WEEK);
      weekDay = when (day) {
        Calendar.MONDAY -> {
          0
        }
        Calendar.TUESDAY -> {
          1
        }
        Calendar.WEDNESDAY -> {
          2
        }
        Calendar.THURSDAY -> {
          3
        }
        Calendar.FRIDAY -> {
          4
        }
        Calendar.SATURDAY -> {
          5
        }
        Calendar.SUNDAY -> {
          6
        }
        else -> {
          0
        }
      }
      return weekDay
    }

    /**
     * 將 8 位元的二進位字串轉為 [小時, 分鐘]：前 5 位為小時，後 3 位為分鐘 / 10。
     */
    private fun getTime(binary: String): IntArray {
      // For example, "00111011" gives hour 7, and appending a zero to the decimal value of "011"
      // gives minute 30.
      val hour = binary.substring(0, 5).toInt(2)
      val minute = "${binary.substring(5).toInt(2)}0".toInt()

      return intArrayOf(hour, minute)
    }

    private fun getTimeCommand(period: Period): String {
      // Reverses getTime: 7:30 becomes "00111" + "011". Strings that are not five or three digits
      // long go through the Util format helpers before they are joined.
      val minuteDec = period.minute / 10
      var hourBinary = Integer.toBinaryString(period.hour)
      var minuteBinary = Integer.toBinaryString(minuteDec)

      if (hourBinary.length != 5) {
        hourBinary = Util.getFormat5String(hourBinary)
      }

      if (minuteBinary.length != 3) {
        minuteBinary = Util.getFormat3String(minuteBinary)
      }

      return Util.binaryToHexString(hourBinary + minuteBinary)
    }

    /**
     * Temperature的hexString(十六進制)，每個溫度由兩端組成，分別為整數及小數點部分，須拆開為兩個hex後組合。
     * 回傳大概長相："0f0a"
     */
    private fun getTempCommand(period: Period): String {
      // Each part goes out as one two-character hex field, matching the pairs parse reads at index
      // + 4 and index + 6.
      var integer = Util.decimal2hex(period.tempInt)
      var decimal = Util.decimal2hex(period.tempDec)

      if (integer.length != 2) {
        integer = Util.getFormat2String(integer)
      }

      if (decimal.length != 2) {
        decimal = Util.getFormat2String(decimal)
      }

      return integer + decimal
    }
  }
}
