/*
 * Holds six program periods, each with a start hour and minute and two temperatures, as plain
 * integer fields with getters and setters, and declares itself Parcelable. The getPnTime methods
 * build a period's time text from its hour and minute. An isChange flag sits apart from the period
 * data: no setter touches it, so code that edits periods must call setChange itself.
 */
package com.norsatra.frontier.moudle;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsatra.frontier.Util;

/**
 * Deprecated, so new code is discouraged from using it, though it still works as a plain data
 * holder.
 */
@Deprecated
public class Program implements Parcelable {
    /**
     * Starts false and changes only through setChange; editing any period leaves it as it is.
     */
    private boolean isChange = false;
    /**
     * All period values start at 0 and are stored unchecked, so an unfilled period reads as time
     * 0:0 with both temperatures 0.
     */
    private int p1Hour, p1Minute, p1StartTemp, p1EndTemp;
    private int p2Hour, p2Minute, p2StartTemp, p2EndTemp;
    private int p3Hour, p3Minute, p3StartTemp, p3EndTemp;
    private int p4Hour, p4Minute, p4StartTemp, p4EndTemp;
    private int p5Hour, p5Minute, p5StartTemp, p5EndTemp;
    private int p6Hour, p6Minute, p6StartTemp, p6EndTemp;

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public int getP1Hour() {
        return p1Hour;
    }

    /**
     * Hour and minute setters store the value as given, with no range check and no effect on
     * isChange.
     */
    public void setP1Hour(int p1Hour) {
        this.p1Hour = p1Hour;
    }

    public int getP1Minute() {
        return p1Minute;
    }

    public void setP1Minute(int p1Minute) {
        this.p1Minute = p1Minute;
    }

    public int getP2Hour() {
        return p2Hour;
    }

    public void setP2Hour(int p2Hour) {
        this.p2Hour = p2Hour;
    }

    public int getP2Minute() {
        return p2Minute;
    }

    public void setP2Minute(int p2Minute) {
        this.p2Minute = p2Minute;
    }

    public int getP3Hour() {
        return p3Hour;
    }

    public void setP3Hour(int p3Hour) {
        this.p3Hour = p3Hour;
    }

    public int getP3Minute() {
        return p3Minute;
    }

    public void setP3Minute(int p3Minute) {
        this.p3Minute = p3Minute;
    }

    public int getP4Hour() {
        return p4Hour;
    }

    public void setP4Hour(int p4Hour) {
        this.p4Hour = p4Hour;
    }

    public int getP4Minute() {
        return p4Minute;
    }

    public void setP4Minute(int p4Minute) {
        this.p4Minute = p4Minute;
    }

    public int getP5Hour() {
        return p5Hour;
    }

    public void setP5Hour(int p5Hour) {
        this.p5Hour = p5Hour;
    }

    public int getP5Minute() {
        return p5Minute;
    }

    public void setP5Minute(int p5Minute) {
        this.p5Minute = p5Minute;
    }

    public int getP6Hour() {
        return p6Hour;
    }

    public void setP6Hour(int p6Hour) {
        this.p6Hour = p6Hour;
    }

    public int getP6Minute() {
        return p6Minute;
    }

    public void setP6Minute(int p6Minute) {
        this.p6Minute = p6Minute;
    }

    public int getP1StartTemp() {
        return p1StartTemp;
    }

    /**
     * Temperatures are plain ints stored as passed in; nothing here converts or limits them.
     */
    public void setP1StartTemp(int p1StartTemp) {
        this.p1StartTemp = p1StartTemp;
    }

    public int getP1EndTemp() {
        return p1EndTemp;
    }

    public void setP1EndTemp(int p1EndTemp) {
        this.p1EndTemp = p1EndTemp;
    }

    public int getP2StartTemp() {
        return p2StartTemp;
    }

    public void setP2StartTemp(int p2StartTemp) {
        this.p2StartTemp = p2StartTemp;
    }

    public int getP2EndTemp() {
        return p2EndTemp;
    }

    public void setP2EndTemp(int p2EndTemp) {
        this.p2EndTemp = p2EndTemp;
    }

    public int getP3StartTemp() {
        return p3StartTemp;
    }

    public void setP3StartTemp(int p3StartTemp) {
        this.p3StartTemp = p3StartTemp;
    }

    public int getP3EndTemp() {
        return p3EndTemp;
    }

    public void setP3EndTemp(int p3EndTemp) {
        this.p3EndTemp = p3EndTemp;
    }

    public int getP4StartTemp() {
        return p4StartTemp;
    }

    public void setP4StartTemp(int p4StartTemp) {
        this.p4StartTemp = p4StartTemp;
    }

    public int getP4EndTemp() {
        return p4EndTemp;
    }

    public void setP4EndTemp(int p4EndTemp) {
        this.p4EndTemp = p4EndTemp;
    }

    public int getP5StartTemp() {
        return p5StartTemp;
    }

    public void setP5StartTemp(int p5StartTemp) {
        this.p5StartTemp = p5StartTemp;
    }

    public int getP5EndTemp() {
        return p5EndTemp;
    }

    public void setP5EndTemp(int p5EndTemp) {
        this.p5EndTemp = p5EndTemp;
    }

    public int getP6StartTemp() {
        return p6StartTemp;
    }

    public void setP6StartTemp(int p6StartTemp) {
        this.p6StartTemp = p6StartTemp;
    }

    public int getP6EndTemp() {
        return p6EndTemp;
    }

    public void setP6EndTemp(int p6EndTemp) {
        this.p6EndTemp = p6EndTemp;
    }

    public String getP1Time() {
        // Hour and minute are each turned into decimal text and passed through
        // Util.getFormat2String, then joined with a colon; hour 7 and minute 30 give
        // getFormat2String("7") + ":" + getFormat2String("30").
        return Util.getFormat2String(String.valueOf(p1Hour)) + ":" + Util.getFormat2String(String.valueOf(p1Minute));
    }

    public String getP2Time() {
        return Util.getFormat2String(String.valueOf(p2Hour)) + ":" + Util.getFormat2String(String.valueOf(p2Minute));
    }

    public String getP3Time() {
        return Util.getFormat2String(String.valueOf(p3Hour)) + ":" + Util.getFormat2String(String.valueOf(p3Minute));
    }

    public String getP4Time() {
        return Util.getFormat2String(String.valueOf(p4Hour)) + ":" + Util.getFormat2String(String.valueOf(p4Minute));
    }

    public String getP5Time() {
        return Util.getFormat2String(String.valueOf(p5Hour)) + ":" + Util.getFormat2String(String.valueOf(p5Minute));
    }

    public String getP6Time() {
        return Util.getFormat2String(String.valueOf(p6Hour)) + ":" + Util.getFormat2String(String.valueOf(p6Minute));
    }

    @Override
    public int describeContents() {
        // Returns 0, the value for a Parcelable that has no file descriptors to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
