/*
 * Stand-in for the Tuya default-panel API (not served): one data point as a card: its code,
 * name, schema type and property (JSON), access mode, current value (dps), icon, and the
 * card size (element LARGE, MIDDLE, SMALL or EMPTY); a small card gathers its neighbours.
 */
package com.tuya.smart.androiddefaultpanel.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultPanelItemBean implements Serializable {
    private String code;
    private String name;
    private Object dps;
    private String property;
    private String schemaType;
    private String icon;
    private String mode;
    private String element;
    private String background;
    private final List<DefaultPanelItemBean> smallPanelItems = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDps() {
        return dps;
    }

    public void setDps(Object dps) {
        this.dps = dps;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public void setSchemaType(String schemaType) {
        this.schemaType = schemaType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public String getBackground() {
        return background;
    }

    public List<DefaultPanelItemBean> getSmallPanelItems() {
        return smallPanelItems;
    }

    public boolean isLargeItem() {
        return "LARGE".equals(element);
    }

    public boolean isMiddleItem() {
        return "MIDDLE".equals(element);
    }

    public boolean isSmallItem() {
        return "SMALL".equals(element);
    }

    public boolean isEmptyItem() {
        return "EMPTY".equals(element);
    }
}
