/*
 * Formats scaled integers as decimal strings and rounds values up to step multiples.
 */
package com.tuya.smart.androiddefaultpanelbase.common.utils;

import java.text.DecimalFormat;

/**
 * 保留几位小数
 */
public class MathUtil {
    /**
     * 保留小数位数
     * @param num 数据
     * @param scale 保留位数
     * @return
     */
    public static String getNumberWithScale(int num,int scale){
        // Example: num 1234 with scale 2 gives divisor 100 and pattern "0.00", so the result is
        // "12.34".
        int inted = (int) Math.pow(10,scale);
        StringBuilder fm = new StringBuilder("0");
        if(scale==0){
            fm = new StringBuilder("0");
        } else{
            fm.append(".");
            for (int i = 0; i < scale; i++) {
                fm.append("0");
            }
        }
        DecimalFormat formatter = new DecimalFormat(fm.toString());
        return formatter.format((double) num/inted);
    }

    /**
     * 求value之上的下一个step倍数，不超过max
     * @param value
     * @param step
     * @param max
     * @return
     */
    public static int getNumberWithStep(int value,int step,int max){
        // The result is always strictly above value: 7 with step 5 gives 10, and 10 gives 15. It
        // is then capped at max.
        int temp = value+(step-value%step);
        return Math.min(temp, max);
    }
}
