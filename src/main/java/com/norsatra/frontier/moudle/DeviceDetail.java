/*
 * Decodes an 18-byte device status frame into flags, mode codes, hex text fields and raw
 * temperature bytes, and exposes them through getters. The main path is
 * setDeviceDetailByResponseString: it takes a hex string and fills every field, mostly by slicing
 * two-character pairs so that byte n sits at characters 2n to 2n+2. Several string setters accept
 * only "0" or "1" and otherwise keep the old value, so a parse overwrites state field by field
 * instead of resetting the object. A private byte-array decoder fills the same fields from raw
 * bytes, with slightly different text formatting.
 */
package com.norsatra.frontier.moudle;

import android.util.Log;

import com.norsatra.frontier.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceDetail {
    private static final String TAG = "DeviceDetail";

    /**
     * Codes that getSystemMode is annotated to return; the field itself is filled from the second
     * status byte's upper nibble with no range check.
     */
    public static final int SYSTEM_MODE_HEAT_ONLY = 0;
    public static final int SYSTEM_MODE_COOL_ONLY = 1;
    public static final int SYSTEM_MODE_AUTO_HEAT = 2;
    public static final int SYSTEM_MODE_AUTO_COOL = 3;
    public static final int SYSTEM_MODE_VENTILATION = 4;
    @Retention(RetentionPolicy.SOURCE)
    @interface SystemMode { }

    /**
     * Codes for fanMode, which both decoders read from bits 4–6 of byte 17, so values 0 to 7 can
     * appear although only three are named.
     */
    public static final int FAN_MODE_OFF = 0;
    public static final int FAN_MODE_AUTO = 1;
    public static final int FAN_MODE_ON = 2;
    @Retention(RetentionPolicy.SOURCE)
    @interface FanMode { }

    /**
     * Codes for fanSpeed, read from the two lowest bits of byte 17, so all four values 0–3 are
     * reachable.
     */
    public static final int FAN_STATE_SPEED_OFF = 0;
    public static final int FAN_STATE_SPEED_LOW = 1;
    public static final int FAN_STATE_SPEED_MEDIUM = 2;
    public static final int FAN_STATE_SPEED_HIGH = 3;
    @Retention(RetentionPolicy.SOURCE)
    @interface FanStateSpeed { }

    /**
     * Flags from bits of byte 0; the string-typed flags below keep their bit as "0" or "1" text.
     */
    private boolean systemPower;
    private boolean antiFreezing;
    private boolean isHeatOrCoolOn;
    private String tempFormat;
    private String overrideStatus;
    private String fanExist;
    private String holdStatus;
    private String systemModeExist;
    /**
     * Byte 1 as stored text; only getDeviceType and toString read it, and in the string parser its
     * first character also feeds systemMode.
     */
    private String _deviceType;
    private String newBoostClock;
    /**
     * Vacation start is bytes 3 and 4, vacation end bytes 5 and 6, each kept as one hex pair.
     */
    private String vacationStartFromNowHour1;
    private String vacationStartFromNowHour2;
    private String vacationEndFromNowHour1;
    private String vacationEndFromNowHour2;

    // Program Data
    private String currentProgramPeriod;

    // Override temp.
    private byte tempOverrideStart;
    private byte tempOverrideEnd;

    // Display temp.
    private String tempNowStart;
    private String tempNowEnd;
    private String tempGroundStart;
    private String tempGroundEnd;
    /**
     * Kept as signed raw bytes from bytes 14 and 15, so 0xF0 reads back as -16.
     */
    private byte tempLimitStart;
    private byte tempLimitEnd;

    private String calibrationState;

    private int systemMode;

    private int battery;

    @FanMode
    private int fanMode;
    /**
     * Set from the top bit of byte 17.
     */
    private boolean fanSpeedChangeable;
    @FanStateSpeed
    private int fanSpeed;
    private boolean fanAuto;

    /**
     * True only when byte 0 has both its lowest and highest bits set; the parser shows the mask
     * arithmetic.
     */
    private boolean isHeatCoolProgramFormat;

    /**
     * Every field stays at its default until a decoder or setter fills it, and getDeviceType
     * throws until then.
     */
    public DeviceDetail() {
    }

    public boolean isHeatCoolProgramFormat() {
        return isHeatCoolProgramFormat;
    }

    public boolean isLegacyProgramFormat() {
        return !isHeatCoolProgramFormat();
    }

    public String getVacationStartFromNowHour1() {
        return vacationStartFromNowHour1;
    }

    protected void setVacationStartFromNowHour1(String vacationStartFromNowHour1) {
        this.vacationStartFromNowHour1 = vacationStartFromNowHour1;
    }

    public String getVacationStartFromNowHour2() {
        return vacationStartFromNowHour2;
    }

    protected void setVacationStartFromNowHour2(String vacationStartFromNowHour2) {
        this.vacationStartFromNowHour2 = vacationStartFromNowHour2;
    }

    public String getVacationEndFromNowHour1() {
        return vacationEndFromNowHour1;
    }

    protected void setVacationEndFromNowHour1(String vacationEndFromNowHour1) {
        this.vacationEndFromNowHour1 = vacationEndFromNowHour1;
    }

    public String getVacationEndFromNowHour2() {
        return vacationEndFromNowHour2;
    }

    protected void setVacationEndFromNowHour2(String vacationEndFromNowHour2) {
        this.vacationEndFromNowHour2 = vacationEndFromNowHour2;
    }

    public String getTempNowStart() {
        return tempNowStart;
    }

    public void setTempNowStart(String tempNowStart) {
        this.tempNowStart = tempNowStart;
    }

    public String getTempNowEnd() {
        return tempNowEnd;
    }

    public void setTempNowEnd(String tempNowEnd) {
        this.tempNowEnd = tempNowEnd;
    }

    public String getCurrentProgramPeriod() {
        return currentProgramPeriod;
    }

    protected void setCurrentProgramPeriod(String currentProgramPeriod) {
        this.currentProgramPeriod = currentProgramPeriod;
    }

    public String getNewBoostClock() {
        return newBoostClock;
    }

    protected void setNewBoostClock(String newBoostClock) {
        this.newBoostClock = newBoostClock;
    }

    public boolean isSystemPower() {
        return systemPower;
    }

    /**
     * Accepts only "0" or "1"; any other text, null included, leaves the field as an earlier parse
     * or the boolean setter left it.
     */
    protected void setSystemPower(String systemPower) {
        if ("0".equals(systemPower))
            this.systemPower = false;
        else if ("1".equals(systemPower)) this.systemPower = true;
    }

    public void setSystemPower(boolean systemPower) {
        this.systemPower = systemPower;
    }

    public boolean isAntiFreezing() {
        return antiFreezing;
    }

    protected void setAntiFreezing(String antiFreezing) {
        if ("0".equals(antiFreezing))
            this.antiFreezing = false;
        else if ("1".equals(antiFreezing)) this.antiFreezing = true;
    }

    public boolean isHeatOrCoolOn() {
        return isHeatOrCoolOn;
    }

    public void setHeatOrCoolOn(String heatOrCoolOn) {
        if ("0".equals(heatOrCoolOn))
            this.isHeatOrCoolOn = false;
        else if ("1".equals(heatOrCoolOn)) this.isHeatOrCoolOn = true;
    }

    public String getTempFormat() {
        return tempFormat;
    }

    protected void setTempFormat(String tempFormat) {
        this.tempFormat = tempFormat;
    }

    public String getOverrideStatus() {
        return overrideStatus;
    }

    protected void setOverrideStatus(String overrideStatus) {
        this.overrideStatus = overrideStatus;
    }

    public String getHoldStatus() {
        return holdStatus;
    }

    protected void setHoldStatus(String holdStatus) {
        this.holdStatus = holdStatus;
    }

    protected void setSystemModeExistState(String systemModeExist) {
        this.systemModeExist = systemModeExist;
    }

    public boolean isSystemModeSupportHeatCool() {
        // False until a parse has stored "1"; both null and "0" read as unsupported.
        return systemModeExist != null && systemModeExist.equals("1");
    }

    protected void setFanExistState(String fanExist) {
        this.fanExist = fanExist;
    }

    public boolean isFanExist() {
        return fanExist != null && fanExist.equals("1");
    }

    @SystemMode
    public int getSystemMode() {
        return systemMode;
    }

    public String getDeviceType() {
        // Replaces the first character of the stored pair with "0", so "2A" becomes "0A"; the
        // stored string must have at least two characters, so a null or shorter value makes this
        // throw.
        return "0" + _deviceType.substring(1, 2);
    }

    public void setDeviceType(String deviceType) {
        this._deviceType = deviceType;
    }

    public String getTempGroundStart() {
        return tempGroundStart;
    }

    protected void setTempGroundStart(String tempGroundStart) {
        this.tempGroundStart = tempGroundStart;
    }

    public String getTempGroundEnd() {
        return tempGroundEnd;
    }

    protected void setTempGroundEnd(String tempGroundEnd) {
        this.tempGroundEnd = tempGroundEnd;
    }

    public byte getTempLimitStart() {
        return tempLimitStart;
    }

    public byte getTempLimitEnd() {
        return tempLimitEnd;
    }

    public byte getTempOverrideStart() {
        return tempOverrideStart;
    }

    public byte getTempOverrideEnd() {
        return tempOverrideEnd;
    }

    /**
     * @return 校准状态
     */
    public String getCalibrationState() {
        return calibrationState;
    }

    protected void setCalibrationState(String calibrationState) {
        this.calibrationState = calibrationState;
    }

    /**
     * Neither decoder touches this; only setBattery changes it.
     */
    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    @FanMode
    public int getFanMode() {
        // Logs on every read, so polling this getter often adds a debug line each time.
        Log.d(TAG, "fanMode " + fanMode);
        return fanMode;
    }

    public boolean isFanSpeedChangeable() {
        return fanSpeedChangeable;
    }

    @FanStateSpeed
    public int getFanStateSpeed() {
        return fanSpeed;
    }

    public boolean isFanAuto() {
        return fanAuto;
    }

    /**
     * Parses a hex-encoded device status string into this DeviceDetail.
     */
    public void setDeviceDetailByResponseString(String value) {
        Log.d(TAG, "setDeviceDetailByResponseString " + value);
        // The byte array serves the numeric fields, while text fields are sliced from value; both
        // index up to byte 17, so value needs at least 36 characters.
        byte[] status = Util.hexStr2ByteArray(value);
        // ~0x7E is 0xFFFFFF81 and (byte)0x81 widens to the same value, so the test holds only when
        // bits 0 and 7 are both set: 0x81 and 0xFF give true, 0x01 and 0x80 give false.
        this.isHeatCoolProgramFormat = (status[0] & (~0x7E)) == (byte)0x81;
        // Flags 0–7 each come from one index of byte 0's bit list via Util, converting the hex
        // string again for every flag, and go through the "0"/"1" setters.
        setSystemPower(String.valueOf(Util.getBitsByIndex(0, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        setAntiFreezing(String.valueOf(Util.getBitsByIndex(1, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        setHeatOrCoolOn(String.valueOf(Util.getBitsByIndex(2, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        setTempFormat(String.valueOf(Util.getBitsByIndex(3, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        setOverrideStatus(String.valueOf(Util.getBitsByIndex(4, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        setFanExistState(String.valueOf(Util.getBitsByIndex(5, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        setHoldStatus(String.valueOf(Util.getBitsByIndex(6, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        setSystemModeExistState(String.valueOf(Util.getBitsByIndex(7, Util.byte2bits(Util.HexString2Bytes(value)[0]))));
        // Byte 1 as its hex pair; its first character, the upper nibble, is parsed next as the
        // system mode.
        setDeviceType(value.substring(2, 4));
        systemMode = Util.hex2decimal(_deviceType.substring(0, 1));
        // Bytes 2–7 keep the input's own hex text, with whatever letter case it uses.
        setNewBoostClock(value.substring(4, 6));
        setVacationStartFromNowHour1(value.substring(6, 8));
        setVacationStartFromNowHour2(value.substring(8, 10));
        setVacationEndFromNowHour1(value.substring(10, 12));
        setVacationEndFromNowHour2(value.substring(12, 14));
        setCurrentProgramPeriod(value.substring(14, 16));
        // Bytes 8–9 and 14–15 are stored as signed bytes; bytes 10–13 and 16 stay as hex pairs.
        this.tempOverrideStart = status[8];
        this.tempOverrideEnd = status[9];
        setTempNowStart(value.substring(20, 22));
        setTempNowEnd(value.substring(22, 24));
        setTempGroundStart(value.substring(24, 26));
        setTempGroundEnd(value.substring(26, 28));
        this.tempLimitStart = status[14];
        this.tempLimitEnd = status[15];
        setCalibrationState(value.substring(32, 34));

        // Byte 17 packs the fan: bits 4–6 mode, bit 2 auto, bits 0–1 speed; for 0x25 that gives
        // mode 2, auto true, speed 1.
        fanMode = (status[17] & 0b01110000) >> 4;
        // The byte is sign-extended before the shift, so bit 7 of the result matches the byte's
        // own bit 7: 0x85 becomes 0xFFFFFFF8 after >> 4 and gives true, 0x25 becomes 0x02 and
        // gives false.
        fanSpeedChangeable = ((status[17] >> 4) & 0b10000000) != 0;
        fanSpeed = status[17] & 0b00000011;
        fanAuto = (status[17] & 0b00000100) != 0;
        Log.d(TAG, "Parsing " + value + " result: " + this);
    }

    @Override
    public String toString() {
        // Shows the raw stored text for string flags and device type, and joins paired fields with
        // ":" or "." only for display.
        return " systemPower: " + this.systemPower +
                " AntiFreezing: " + this.antiFreezing +
                " HeatOrCoolOn: " + this.isHeatOrCoolOn +
                " TempFormat: " + this.tempFormat +
                " OverrideStatus: " + this.overrideStatus +
                " fanExist: " + this.fanExist +
                " HoldStatus: " + this.holdStatus +
                " systemModeExist: " + this.systemModeExist +
                " device type: " + this._deviceType +
                " boost Clock: " + this.newBoostClock +
                " vacation start: " + this.vacationStartFromNowHour1 + ":" + this.vacationStartFromNowHour2 +
                " vacation end: " + this.vacationEndFromNowHour1 + ":" + this.vacationEndFromNowHour2 +
                " current program period: " + this.currentProgramPeriod +
                " override: " + this.tempOverrideStart + "." + this.tempOverrideEnd +
                " ground: " + this.tempGroundStart + "." + this.tempGroundEnd +
                " limit: " + this.tempLimitStart + "." + this.tempLimitEnd +
                " calibration: " + this.calibrationState +
                " fan mode:" + this.fanMode +
                " fan speed changeable: " + this.fanSpeedChangeable +
                " fan speed: " + this.fanSpeed +
                " fan auto: " + this.fanAuto;
    }

    /**
     * Same byte layout as the string parser, but from raw bytes; fields formatted with %02X come
     * out as two uppercase digits.
     */
    private void setDeviceDetailByBytes(byte[] status) {
        // Builds an uppercase hex dump of the whole array, used only in the log line.
        String byteString = "";
        for (byte b : status) {
            byteString += String.format("%02X", b & 0xFF);
        }
        Log.d(TAG, "setHeatCoolDeviceDetail:" + byteString);

        // One bit of byte 0 per flag, lowest bit first; (byte)0x80 widens to 0xFFFFFF80, which
        // still isolates bit 7.
        this.systemPower = (status[0] & (byte)0x01) != 0;
        this.antiFreezing = (status[0] & (byte)0x02) != 0;
        this.isHeatOrCoolOn = (status[0] & (byte)0x04) != 0;
        this.tempFormat = (status[0] & (byte)0x08) == 0 ? "0" : "1";    // 溫度格式
        this.overrideStatus = (status[0] & (byte)0x10) == 0 ? "0" : "1";
        this.fanExist = (status[0] & (byte)0x20) == 0 ? "0" : "1";
        this.holdStatus = (status[0] & (byte)0x40) == 0 ? "0" : "1";
        this.systemModeExist = (status[0] & (byte)0x80) != 0 ? "1" : "0";

        // Only low-nibble values 1, 2 and 3 set the device type, as "0" plus the digit; any other
        // value keeps the previous type.
        switch (status[1] & (byte)0x0F) {
            case 1:
                this._deviceType = "01";
                break;
            case 2:
                this._deviceType = "02";
                break;
            case 3:
                this._deviceType = "03";
                break;
        }
        // For bytes 0x00–0x7F this is the upper nibble, so 0x31 gives mode 3.
        systemMode = status[1] >>> 4;

        // Byte 2 values 1–3 become "01" to "03"; every other value is stored as "00".
        switch (status[2]) {
            case 1:
                this.newBoostClock = "01";
                break;
            case 2:
                this.newBoostClock = "02";
                break;
            case 3:
                this.newBoostClock = "03";
                break;
            default:
                this.newBoostClock = "00";
                break;
        }
        this.vacationStartFromNowHour1 = String.format("%02X", status[3] & 0xFF);
        this.vacationStartFromNowHour2 = String.format("%02X", status[4] & 0xFF);
        this.vacationEndFromNowHour1 = String.format("%02X", status[5] & 0xFF);
        this.vacationEndFromNowHour2 = String.format("%02X", status[6] & 0xFF);
        // Integer.toHexString neither pads nor uses uppercase, so 0x05 becomes "5" and 0x0A "a",
        // unlike the two-character pairs the string parser stores.
        this.currentProgramPeriod = Integer.toHexString(status[7] & 0xFF);

        this.tempOverrideStart = status[8];
        this.tempOverrideEnd = status[9];
        this.tempNowStart = String.format("%02X", status[10] & 0xFF);
        this.tempNowEnd = String.format("%02X", status[11] & 0xFF);
        this.tempGroundStart = String.format("%02X", status[12] & 0xFF);
        this.tempGroundEnd = String.format("%02X", status[13] & 0xFF);
        this.tempLimitStart = status[14];
        this.tempLimitEnd = status[15];
        // Same unpadded lowercase form as the program period, so the calibration text can differ
        // from what the string parser stores for the same byte.
        this.calibrationState = Integer.toHexString(status[16] & 0xFF);

        fanMode = (status[17] & 0b01110000) >> 4;
        fanSpeedChangeable = ((status[17] >> 4) & 0b10000000) != 0;
        fanSpeed = status[17] & 0b00000011;
        fanAuto = (status[17] & 0b00000100) != 0;
    }
}
