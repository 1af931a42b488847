/*
 * Panel configuration holding a theme name and an ordered list of layout entries.
 */
package com.tuya.smart.androiddefaultpanelbase.bean;

import java.io.Serializable;
import java.util.List;

public class PanelConfigBean implements Serializable {

    private static final long serialVersionUID = 5050078447111529798L;
    public String theme;
    public List<PanelLayoutBean> layout;
}
