/*
 * Stand-in for the Tuya IoT App SDK (not served): a device's instruction set, the codes it
 * accepts (functions) and the codes it reports (status).
 */
package com.tuya.iotapp.device.bean;

import java.util.List;

public class DeviceSpecificationBean {
    public List<StandardCommandBean> functions;
    public List<StandardCommandBean> status;

    public List<StandardCommandBean> getFunctions() {
        return functions;
    }

    public List<StandardCommandBean> getStatus() {
        return status;
    }
}
