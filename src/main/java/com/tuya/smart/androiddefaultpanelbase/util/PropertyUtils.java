/*
 * Parses property JSON strings into typed beans with fastjson and expands enum and numeric
 * properties into option lists. Each list method parses the string once and copies the values in
 * order. The Object variants give the same contents for callers that need a List<Object>.
 */
package com.tuya.smart.androiddefaultpanelbase.util;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelBitmapBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelBoolBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelEnumBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelStringBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelValueBean;

import java.util.ArrayList;
import java.util.List;

public class PropertyUtils {

    public static List<String> getEnumList(String string) {
        PanelEnumBean data = toPanelEnum(string);
        List<String> mList = new ArrayList<>();
        // Copies the enum range in its original order, so list indices match range positions.
        for (String range : data.getRange()) {
            mList.add(range);
        }
        return mList;
    }

    public static List<Object> getEnumObjectList(String string) {
        PanelEnumBean data = toPanelEnum(string);
        List<Object> mList = new ArrayList<>();
        for (String range : data.getRange()) {
            mList.add(range);
        }
        return mList;
    }

    public static List<Integer> getValueList(String string) {
        List<Integer> mList = new ArrayList<>();
        PanelValueBean data = toPanelValue(string);
        // Counts from min to max inclusive by step: min 0, max 10, step 5 gives 0, 5, 10; max 9
        // gives 0, 5; a min above max gives an empty list.
        for (int range = data.getMin(); range <= data.getMax(); range += data.getStep()){
            mList.add(range);
        }
        return mList;
    }

    public static List<Object> getValueObjectList(String string) {
        List<Object> mList = new ArrayList<>();
        PanelValueBean data = toPanelValue(string);
        // Same stepping as getValueList, with the boxed values stored as Object elements.
        for (int range = data.getMin(); range <= data.getMax(); range += data.getStep()){
            mList.add(range);
        }
        return mList;
    }

    public static PanelBitmapBean toPanelBitmap(String string) {
        return JSON.parseObject(string,PanelBitmapBean.class);
    }

    public static PanelBoolBean toPanelBool(String string) {
        return JSON.parseObject(string,PanelBoolBean.class);
    }

    public static PanelEnumBean toPanelEnum(String string) {
        return JSON.parseObject(string,PanelEnumBean.class);
    }

    public static PanelStringBean toPanelString(String string) {
        return JSON.parseObject(string,PanelStringBean.class);
    }

    public static PanelValueBean toPanelValue(String string) {
        return JSON.parseObject(string,PanelValueBean.class);
    }
}
