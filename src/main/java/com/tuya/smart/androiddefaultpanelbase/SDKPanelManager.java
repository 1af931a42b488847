/*
 * Process-wide holder, created lazily through a holder class, for one default panel implementation
 * and a registry of panel devices keyed by device id. Registering an id again replaces its entry,
 * and the map is a plain HashMap with no synchronization.
 */
package com.tuya.smart.androiddefaultpanelbase;

import com.tuya.smart.androiddefaultpanel.api.IDefaultPanel;
import com.tuya.smart.androiddefaultpanel.api.IPanelDevice;

import java.util.HashMap;
import java.util.Map;

public class SDKPanelManager {
    private Map<String, IPanelDevice> panelDevices = new HashMap<>(5);
    private IDefaultPanel SDKPanel;

    public static SDKPanelManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private SDKPanelManager() {
    }

    private static class SingletonInstance {
        private static final SDKPanelManager INSTANCE = new SDKPanelManager();
    }

    /**
     * Returns the live map, so changes made by callers alter the registry.
     */
    public Map<String, IPanelDevice> getPanelDevices() {
        return panelDevices;
    }

    public IDefaultPanel getSDKPanel() {
        return SDKPanel;
    }

    public void registerPanel(String devId, IPanelDevice iPanelDevice) {
        panelDevices.put(devId, iPanelDevice);
    }

    public void setSDKPanel(IDefaultPanel SDKPanel) {
        this.SDKPanel = SDKPanel;
    }

    public void unRegisterPanel(String devId) {
        panelDevices.remove(devId);
    }
}
