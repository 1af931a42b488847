/*
 * Adapts the device SDK's device calls to the default panel interface. It builds a panel
 * description for one device and sends single-code commands to it. getDeviceInfo starts a chain of
 * asynchronous queries: device info, then specification, then current status. Each step runs from
 * the previous step's success callback, and all of them write into the one DefaultPanelBean held
 * in a field. init must set the device id before any query, and sendCommand is refused until
 * getDeviceInfo has created that bean. A failure at any step goes straight to the caller's
 * onError, with the SDK's code or "-1" when data is missing.
 */
package com.tuya.smart.androiddefaultpanelbase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.tuya.iotapp.device.api.IDevice;
import com.tuya.iotapp.device.api.TYDeviceManager;
import com.tuya.iotapp.device.bean.DeviceBean;
import com.tuya.iotapp.device.bean.DeviceSpecificationBean;
import com.tuya.iotapp.device.bean.DeviceStatusBean;
import com.tuya.iotapp.device.bean.StandardCommandBean;
import com.tuya.iotapp.network.response.ResultListener;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.androiddefaultpanel.api.IDefaultPanel;
import com.tuya.smart.androiddefaultpanel.api.IPanelCallback;
import com.tuya.smart.androiddefaultpanel.api.IPanelDevListener;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.bean.PanelCommandBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IoTAppSDKPanel implements IDefaultPanel {

    public static final String TAG = "IoTAppSDKPanel";
    private IPanelDevListener iPanelDevListener;

    /**
     * Set by init and passed to every SDK call; it stays null until init runs.
     */
    private String devId;
    /**
     * Replaced by a fresh instance on each getDeviceInfo call, so a second call discards the
     * earlier result. The query steps and sendCommand all need it to be non-null.
     */
    private DefaultPanelBean defaultPanelBean;

    /**
     * Looks up the SDK's device business object on every call instead of caching it.
     */
    private IDevice getIDevice() {
        return TYDeviceManager.Companion.getDeviceBusiness();
    }

    /**
     * Second step. If the specification's status list is null or empty, the panel is marked
     * non-standard and the chain ends with success, skipping the status query. Otherwise it builds
     * panel items from the functions and status lists and goes on to queryDeviceStatus.
     */
    private void queryDeviceCommand(final IPanelCallback<DefaultPanelBean> iPanelCallback) {
        if (iPanelCallback == null) {
            return;
        }
        if (defaultPanelBean == null) {
            iPanelCallback.onError("-1", "empty data");
            return;
        }
        getIDevice().queryDeviceSpecification(devId, new ResultListener<DeviceSpecificationBean>() {
            @Override
            public void onSuccess(DeviceSpecificationBean bean) {
                if (bean == null || bean.getStatus() == null || bean.getStatus().size() == 0) {
                    defaultPanelBean.setStandard(false);
                    iPanelCallback.onSuccess(defaultPanelBean);
                } else {
                    L.i(TAG, JSON.toJSONString(bean));
                    setFunctions(bean.getFunctions(), bean.getStatus());
                    queryDeviceStatus(iPanelCallback);
                }
            }

            @Override
            public void onFailure(String code, String error) {
                iPanelCallback.onError(code, error);
            }
        });
    }

    /**
     * First step. It copies id, name, category and product id into the panel bean, then hands on
     * to queryDeviceCommand. A null device bean ends the chain with "-1".
     */
    private void queryDeviceInfo(final IPanelCallback<DefaultPanelBean> iPanelCallback) {
        if (iPanelCallback == null) {
            return;
        }
        if (defaultPanelBean == null) {
            iPanelCallback.onError("-1", "empty data");
            return;
        }
        getIDevice().queryDeviceInfo(devId, new ResultListener<DeviceBean>() {
            @Override
            public void onSuccess(DeviceBean bean) {
                if (bean == null) {
                    iPanelCallback.onError("-1", "empty data");
                    return;
                }
                defaultPanelBean.setDevId(bean.getId());
                defaultPanelBean.setDeviceName(bean.getName());
                defaultPanelBean.setCategory(bean.getCategory());
                defaultPanelBean.setProductId(bean.getProductId());
                L.i(TAG, JSON.toJSONString(bean));
                queryDeviceCommand(iPanelCallback);
            }

            @Override
            public void onFailure(String code, String error) {
                iPanelCallback.onError(code, error);
            }
        });
    }

    /**
     * Last step. A null or empty status list still reports success but marks the panel
     * non-standard; a non-empty list fills in item values and marks it standard.
     */
    private void queryDeviceStatus(final IPanelCallback<DefaultPanelBean> iPanelCallback) {
        if (iPanelCallback == null) {
            return;
        }
        if (defaultPanelBean == null) {
            iPanelCallback.onError("-1", "empty data");
            return;
        }
        getIDevice().queryDeviceStatus(devId, new ResultListener<List<DeviceStatusBean>>() {
            @Override
            public void onSuccess(List<DeviceStatusBean> list) {
                if (list == null || list.isEmpty()) {
                    defaultPanelBean.setStandard(false);
                    iPanelCallback.onSuccess(defaultPanelBean);
                } else {
                    L.i(TAG, JSON.toJSONString(list));
                    setDeviceStatus(list);
                    defaultPanelBean.setStandard(true);
                    iPanelCallback.onSuccess(defaultPanelBean);
                }
            }

            @Override
            public void onFailure(String code, String error) {
                iPanelCallback.onError(code, error);
            }
        });
    }

    /**
     * Maps each status code to its current value, then gives every panel item the value for its
     * own code. An item whose code is missing from the list gets null, and for a repeated code the
     * later entry wins. Example: [{code "switch", value true}] sets the "switch" item's dps to
     * true.
     */
    private void setDeviceStatus(List<DeviceStatusBean> value) {
        Map<String, Object> schemaMap = new HashMap<>();
        for (DeviceStatusBean statusBean : value) {
            schemaMap.put(statusBean.getCode(), statusBean.getValue());
        }
        for (DefaultPanelItemBean item : defaultPanelBean.getFunctions()) {
            item.setDps(schemaMap.get(item.getCode()));
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Starts the query chain; the callback is called once, by whichever step ends the chain.
     */
    @Override
    public void getDeviceInfo(IPanelCallback<DefaultPanelBean> iPanelCallback) {
        if (iPanelCallback == null) {
            return;
        }
        // A fresh bean on each call, so items from an earlier run do not carry over.
        defaultPanelBean = new DefaultPanelBean();
        queryDeviceInfo(iPanelCallback);
    }

    @Override
    public void getI18nMap(IPanelCallback<Map<String, Map<String, Object>>> iPanelCallback) {
        if (iPanelCallback == null) {
            return;
        }
        // No translations are supplied: the callback always gets an empty, unmodifiable map.
        iPanelCallback.onSuccess(Collections.<String, Map<String, Object>>emptyMap());
    }

    /**
     * Must run before getDeviceInfo or sendCommand, because both pass this id to the SDK.
     */
    @Override
    public void init(String devId) {
        this.devId = devId;
    }

    /**
     * Parses the command JSON, holding a code and a value, into one status entry and sends it to
     * the device. Example: {"code":"switch","value":true} sends the single entry switch=true, and
     * on success the original command string is passed back. Error codes are "-2" for a null
     * command, "-1" before getDeviceInfo has run, and "-3" for unparseable JSON or a false reply
     * from the device.
     */
    @Override
    public void sendCommand(final String command, final IPanelCallback<String> iPanelCallback) {
        if (iPanelCallback == null) {
            return;
        }
        if (command == null) {
            L.i(TAG, "invalid command");
            iPanelCallback.onError("-2", "empty command");
            return;
        }
        // Only checks that getDeviceInfo has been called; the bean's contents are not used here.
        if (defaultPanelBean == null) {
            L.i(TAG, "invalid defaultPanelBean");
            iPanelCallback.onError("-1", "empty data");
            return;
        }
        try {
            PanelCommandBean panelCommandBean = JSON.parseObject(command, PanelCommandBean.class);
            List<DeviceStatusBean> list = new ArrayList<>();
            list.add(new DeviceStatusBean(panelCommandBean.code, panelCommandBean.value));
            L.i(TAG, JSON.toJSONString(list));
            getIDevice().sendCommands(devId, list, new ResultListener<Boolean>() {
                @Override
                public void onSuccess(Boolean bool) {
                    if (bool) {
                        iPanelCallback.onSuccess(command);
                    } else {
                        iPanelCallback.onError("-3", "error command");
                    }
                }

                @Override
                public void onFailure(String code, String error) {
                    L.e(TAG, "publishDps onError dps:${dps}, code:${code}, error:${error}");
                    iPanelCallback.onError(code, error);
                }
            });
        } catch (JSONException e) {
            L.i(TAG, "invalid command");
            iPanelCallback.onError("-3", "error command");
        }
    }

    @Override
    public void setDevListener(IPanelDevListener iPanelDevListener) {
        this.iPanelDevListener = iPanelDevListener;
    }

    /**
     * Only status entries become panel items, so a code that appears only in functions gets no
     * item; functions serves just as a lookup. Example: functions [switch] and status [switch,
     * temp] give the items switch with mode rw and temp with mode ro.
     */
    protected void setFunctions(List<StandardCommandBean> functions, List<StandardCommandBean> status) {
        List<DefaultPanelItemBean> list = new ArrayList<>();
        // codes listed in functions are writable, the other status codes read-only
        Map<String, Object> schemaMap = new HashMap<>();
        for (StandardCommandBean dpBean : functions) {
            // Only the presence of the key matters; the stored value is the code itself and is
            // never read.
            schemaMap.put(dpBean.getCode(), dpBean.getCode());
        }
        for (StandardCommandBean dpBean : status) {
            DefaultPanelItemBean param = new DefaultPanelItemBean();
            param.setCode(dpBean.getCode());
            param.setName(dpBean.getName());
            param.setProperty(dpBean.getValues());
            param.setSchemaType(dpBean.getType());
            // Every item gets the same fixed icon and element.
            param.setIcon("icon-dp_mode");
            param.setElement("MIDDLE");
            if (schemaMap.get(dpBean.getCode()) != null) {
                param.setMode("rw");
            } else {
                param.setMode("ro");
            }
            list.add(param);
        }
        defaultPanelBean.setFunctions(list);
    }

    /**
     * Builds one item per array entry, with no icon or mode set, unlike the two-list variant. It
     * replaces the bean's functions, so defaultPanelBean must already exist.
     */
    protected void setFunctions(StandardCommandBean[] functions) {
        List<DefaultPanelItemBean> list = new ArrayList<>();
        for (StandardCommandBean dpBean : functions) {
            DefaultPanelItemBean param = new DefaultPanelItemBean();
            param.setCode(dpBean.getCode());
            param.setName(dpBean.getName());
            param.setProperty(dpBean.getValues());
            param.setSchemaType(dpBean.getType());
            param.setElement("MIDDLE");
            list.add(param);
        }
        defaultPanelBean.setFunctions(list);
    }
}
