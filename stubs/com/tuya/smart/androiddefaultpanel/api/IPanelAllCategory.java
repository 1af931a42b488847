/*
 * Stand-in for the Tuya default-panel API (not served): a panel for a device category,
 * giving the fragment that shows a device.
 */
package com.tuya.smart.androiddefaultpanel.api;

import androidx.fragment.app.Fragment;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;

public interface IPanelAllCategory {
    String getCategory();

    Fragment getFragment(DefaultPanelBean bean);
}
