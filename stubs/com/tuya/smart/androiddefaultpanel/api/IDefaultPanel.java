/*
 * Stand-in for the Tuya default-panel API (not served): the panel source a host sets on
 * SDKPanelManager, as the panel calls it.
 */
package com.tuya.smart.androiddefaultpanel.api;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;

import java.util.Map;

public interface IDefaultPanel {
    void destroy();

    void getDeviceInfo(IPanelCallback<DefaultPanelBean> callback);

    void getI18nMap(IPanelCallback<Map<String, Map<String, Object>>> callback);

    void init(String devId);

    void sendCommand(String command, IPanelCallback<String> callback);

    void setDevListener(IPanelDevListener listener);
}
