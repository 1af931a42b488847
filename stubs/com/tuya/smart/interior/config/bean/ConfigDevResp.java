/* Stand-in for the Tuya SDK's provisioning-token answer (not served): the devices that joined with the token. */
package com.tuya.smart.interior.config.bean;

import com.tuya.smart.interior.device.bean.GwDevResp;

import java.util.ArrayList;

public class ConfigDevResp {
    private ArrayList<GwDevResp> successDevices;

    public ArrayList<GwDevResp> getSuccessDevices() { return successDevices; }
    public void setSuccessDevices(ArrayList<GwDevResp> devices) { this.successDevices = devices; }
}
