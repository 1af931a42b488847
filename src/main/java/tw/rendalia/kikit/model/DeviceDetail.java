/*
 * Holds the status decoded from an 18-byte device message and exposes it through getters.
 * setDeviceDetailByResponseString takes the message as hex of at least 36 characters and splits
 * byte 0 into eight flag bits, byte 1 into system mode and device type, bytes 2 to 6 into boost
 * and vacation codes, bytes 7 to 16 into program period, temperature pairs and calibration, and
 * byte 17 into fan fields. setDeviceDetailByBytes decodes the same layout from raw bytes. A parse
 * leaves battery alone, which only setBattery changes. The protected constructor limits creation
 * to the package and subclasses.
 */
package tw.rendalia.kikit.model;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tw.rendalia.kikit.Util;

public class DeviceDetail {
    private static final String TAG = "DeviceDetail";
    /**
     * Fan speed 0 to 3 fills the two-bit range of fanSpeed, while fanMode (three bits, 0 to 7) and
     * systemMode (one hex digit, 0 to 15) can hold values with no name here.
     */
    public static final int FAN_STATE_SPEED_LOW = 1;
    public static final int FAN_STATE_SPEED_MEDIUM = 2;
    public static final int FAN_STATE_SPEED_HIGH = 3;
    public static final int FAN_STATE_SPEED_OFF = 0;
    public static final int FAN_MODE_AUTO = 1;
    public static final int FAN_MODE_ON = 2;
    public static final int FAN_MODE_OFF = 0;
    public static final int SYSTEM_MODE_HEAT_ONLY = 0;
    public static final int SYSTEM_MODE_COOL_ONLY = 1;
    public static final int SYSTEM_MODE_AUTO_HEAT = 2;
    public static final int SYSTEM_MODE_AUTO_COOL = 3;
    public static final int SYSTEM_MODE_VENTILATION = 4;




    private boolean systemPower;
    private boolean antiFreezing;
    private boolean isHeatOrCoolOn;
    private boolean isHeatCoolProgramFormat;
    /**
     * tempFormat, overrideStatus, fanExist, holdStatus and systemModeExist each hold "0" or "1"
     * from one bit of byte 0 and stay null until a parse.
     */
    private String tempFormat;
    private String overrideStatus;
    private String vacationStartFromNowHour1;
    private String vacationStartFromNowHour2;
    private String vacationEndFromNowHour1;
    private String vacationEndFromNowHour2;
    private String fanExist;
    private String holdStatus;
    private String systemModeExist;
    /**
     * After a string parse this holds byte 1 as two hex characters, mode digit first; after a byte
     * parse it holds "01", "02" or "03", or keeps its old value.
     */
    private String _deviceType;
    private String newBoostClock;
    /**
     * Temperature pairs are kept as raw signed bytes; toString prints each pair as start.end.
     */
    private byte tempOverrideStart;
    private byte tempOverrideEnd;
    private byte tempGroundStart;
    private byte tempGroundEnd;
    private byte tempLimitStart;
    private byte tempLimitEnd;
    private byte calibrationState;
    private byte tempNowStart;
    private byte tempNowEnd;
    /**
     * Both parsers mask this to 0..255.
     */
    private int currentProgramPeriod;
    private int systemMode;
    private int battery;
    private int fanMode;
    private boolean fanSpeedChangeable;
    private int fanSpeed;
    private boolean fanAuto;

    public boolean isHeatCoolProgramFormat() {
        return isHeatCoolProgramFormat;
    }

    /**
     * The flag is set only by the string parser, so before one runs this returns true.
     */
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

    public byte getTempNowStart() {
        return tempNowStart;
    }

    public byte getTempNowEnd() {
        return tempNowEnd;
    }

    public int getCurrentProgramPeriod() {
        return currentProgramPeriod;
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

    public boolean isAntiFreezing() {
        return antiFreezing;
    }

    public boolean isHeatOrCoolOn() {
        return isHeatOrCoolOn;
    }

    /**
     * Needs a prior parse or setTempFormat call: tempFormat starts null and calling equals on it
     * throws NullPointerException.
     */
    public boolean isCelsius() {
        return tempFormat.equals("0");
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

    /**
     * Null-safe, like isFanExist: false before any parse and for any value other than "1".
     */
    public boolean isSystemModeSupportHeatCool() {
        return systemModeExist != null && systemModeExist.equals("1");
    }

    protected void setFanExistState(String fanExist) {
        this.fanExist = fanExist;
    }

    public boolean isFanExist() {
        return fanExist != null && fanExist.equals("1");
    }

    public int getSystemMode() {
        return this.systemMode;
    }

    /**
     * Uses only the second character, the low hex digit of byte 1: a string parse storing "31" and
     * a byte parse storing "01" both give "01". _deviceType must hold at least two characters.
     */
    public String getDeviceType() {
        return "0" + this._deviceType.substring(1, 2);
    }

    public void setDeviceType(String _deviceType) {
        this._deviceType = _deviceType;
    }

    public byte getTempGroundStart() {
        return tempGroundStart;
    }

    public byte getTempGroundEnd() {
        return tempGroundEnd;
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

    public byte getCalibrationState() {
        return calibrationState;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }


    public int getFanMode() {
        Log.d(TAG, "fanMode " + fanMode);
        return fanMode;
    }

    public boolean isFanSpeedChangeable() {
        return fanSpeedChangeable;
    }

    public int getFanStateSpeed() {
        return fanSpeed;
    }

    public boolean isFanAuto() {
        return fanAuto;
    }

    /**
     * Needs an even-length hex string of at least 36 characters: hexStr2ByteArray left-pads odd
     * input, shifting bs against the substring positions, and shorter input throws partway through
     * with earlier fields already updated.
     */
    void setDeviceDetailByResponseString(String response) {
        Log.d(TAG, "setDeviceDetailByResponseString " + response);
        byte[] bs = Util.hexStr2ByteArray(response);
        // bits 0 and 7 both set
        isHeatCoolProgramFormat = (bs[0] & 0x81) == 0x81;
        systemPower = (bs[0] & 0x01) != 0; // bit 0
        antiFreezing = (bs[0] & 0x02) != 0; // bit 1
        isHeatOrCoolOn = (bs[0] & 0x04) != 0; // bit 2
        // Each of these five lines decodes byte 0 again from the string and reads one bit counting
        // from the right: for "09..." the bits are "00001001", so bit 3 gives tempFormat "1" and
        // bit 4 gives overrideStatus "0".
        setTempFormat(String.valueOf(Util.getBitsByIndex(3, Util.byte2bits(Util.HexString2Bytes(response)[0]))));
        setOverrideStatus(String.valueOf(Util.getBitsByIndex(4, Util.byte2bits(Util.HexString2Bytes(response)[0]))));
        setFanExistState(String.valueOf(Util.getBitsByIndex(5, Util.byte2bits(Util.HexString2Bytes(response)[0]))));
        setHoldStatus(String.valueOf(Util.getBitsByIndex(6, Util.byte2bits(Util.HexString2Bytes(response)[0]))));
        setSystemModeExistState(String.valueOf(Util.getBitsByIndex(7, Util.byte2bits(Util.HexString2Bytes(response)[0]))));
        // Byte 1 is kept as text: its first hex digit is the system mode and its second the device
        // type, so "31" gives systemMode 3 and getDeviceType() "01".
        setDeviceType(response.substring(2, 4));
        systemMode = Util.hex2decimal(_deviceType.substring(0,1));
        // Bytes 2 to 6 are stored as the two hex characters given, in their original case.
        setNewBoostClock(response.substring(4, 6));
        setVacationStartFromNowHour1(response.substring(6, 8));
        setVacationStartFromNowHour2(response.substring(8, 10));
        setVacationEndFromNowHour1(response.substring(10, 12));
        setVacationEndFromNowHour2(response.substring(12, 14));
        currentProgramPeriod = bs[7] & 0xFF;
        tempOverrideStart = bs[8];
        tempOverrideEnd = bs[9];
        tempNowStart = bs[10];
        tempNowEnd = bs[11];
        tempGroundStart = bs[12];
        tempGroundEnd = bs[13];
        tempLimitStart = bs[14];
        tempLimitEnd = bs[15];
        calibrationState = bs[16];
        // Byte 17: bits 4 to 6 are fanMode, bits 0 and 1 fanSpeed, bit 2 fanAuto. Sign extension
        // copies bit 7 into bit 11 of the int, so fanSpeedChangeable is bit 7 of the byte; 0x96
        // gives mode 1, changeable true, speed 2, auto true.
        fanMode = (bs[17] & 0x70) >> 4;
        fanSpeedChangeable = ((bs[17] >> 4) & 0x80) != 0;
        fanSpeed = bs[17] & 0x03;
        fanAuto = (bs[17] & 0x04) != 0;

        Log.d(TAG, "Parsing " + response + " result: " + this);
    }

    @Override
    public String toString() {
        // Omits tempNow, systemMode, battery and isHeatCoolProgramFormat, and shows _deviceType
        // raw rather than through getDeviceType.
        return  " systemPower: " + systemPower +
                " AntiFreezing: " + antiFreezing +
                " HeatOrCoolOn: " + isHeatOrCoolOn +
                " TempFormat: " + tempFormat +
                " OverrideStatus: " + overrideStatus +
                " fanExist: " + fanExist +
                " HoldStatus: " + holdStatus +
                " systemModeExist: " + systemModeExist +
                " device type: " + this._deviceType +
                " boost Clock: " + this.newBoostClock +
                " vacation start: " + vacationStartFromNowHour1 + ":" + vacationStartFromNowHour2 +
                " vacation end: " + vacationEndFromNowHour1 + ":" + vacationEndFromNowHour2 +
                " current program period: " + currentProgramPeriod +
                " override: " + tempOverrideStart + "." + tempOverrideEnd +
                " ground: " + tempGroundStart + "." + tempGroundEnd +
                " limit: " + tempLimitStart + "." + tempLimitEnd +
                " calibration: " + calibrationState +
                " fan mode:" + fanMode +
                " fan speed changeable: " + fanSpeedChangeable +
                " fan speed: " + fanSpeed +
                " fan auto: " + fanAuto;
    }


    /**
     * Decodes the same layout from raw bytes with no length check: fewer than 18 bytes throws
     * ArrayIndexOutOfBoundsException after the earlier fields are set. Unlike the string parser it
     * never touches isHeatCoolProgramFormat and normalises several fields.
     */
    private void setDeviceDetailByBytes(byte[] response) {
        String out = "";
        for (byte b: response) {
            out += String.format("%02X", b & 0xFF);
        }
        Log.d(TAG, "setHeatCoolDeviceDetail:" + out);
        systemPower = (response[0] & 0x01) != 0; // bit 0
        antiFreezing = (response[0] & 0x02) != 0; // bit 1
        isHeatOrCoolOn = (response[0] & 0x04) != 0; // bit 2
        tempFormat = (response[0] & 0x08) == 0 ? "0" : "1"; // bit 3
        overrideStatus = (response[0] & 0x10) == 0 ? "0" : "1"; // bit 4
        fanExist = (response[0] & 0x20) == 0 ? "0" : "1"; // bit 5
        holdStatus = (response[0] & 0x40) == 0 ? "0" : "1"; // bit 6
        systemModeExist = (response[0] & 0x80) == 0 ? "0" : "1"; // bit 7
        // Only low nibbles 1 to 3 are stored; any other value keeps the previous _deviceType,
        // which is null on a fresh object.
        switch (response[1] & 0x0F) { // bit 8 ~ 11
            case 0x01: {
                _deviceType = "01";
                break;
            }
            case 0x02: {
                _deviceType = "02";
                break;
            }
            case 0x03: {
                _deviceType = "03";
                break;
            }
            default:
                break;
        }
        systemMode = response[1] >>> 4; // bits 12 ~ 15
        // Values 1 to 3 map to "01" to "03"; anything else, negatives included, becomes "00",
        // whereas the string parser keeps the raw hex.
        switch (response[2]) { // byte 2
            case 1: {
                newBoostClock = "01";
                break;
            }
            case 2: {
                newBoostClock = "02";
                break;
            }
            case 3: {
                newBoostClock = "03";
                break;
            }
            default: {
                newBoostClock = "00";
            }
        }
        // Formatted as upper-case two-digit hex, so 0x0A gives "0A".
        vacationStartFromNowHour1 = String.format("%02X", response[3] & 0xFF);
        vacationStartFromNowHour2 = String.format("%02X", response[4] & 0xFF);
        vacationEndFromNowHour1 = String.format("%02X", response[5] & 0xFF);
        vacationEndFromNowHour2 = String.format("%02X", response[6] & 0xFF);
        currentProgramPeriod = response[7] & 0xFF; // byte 7
        tempOverrideStart = response[8]; // byte 8
        tempOverrideEnd = response[9]; // byte 9
        tempNowStart = response[10]; // byte 10
        tempNowEnd = response[11]; // byte 11
        tempGroundStart = response[12]; // byte 12
        tempGroundEnd = response[13]; // byte 13
        tempLimitStart = response[14]; // byte 14
        tempLimitEnd = response[15]; // byte 15
        calibrationState = response[16]; // byte 16
        fanMode = (response[17] & 0x70) >> 4;
        fanSpeedChangeable = ((response[17] >> 4) & 0x80) != 0;
        fanSpeed = response[17] & 0x03;
        fanAuto = (response[17] & 0x04) != 0;
    }

    protected DeviceDetail() {
    }

    /**
     * With SOURCE retention these markers are dropped at compile time, and they list no allowed
     * values here.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FanMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface FanStateSpeed {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SystemMode {
    }
}
