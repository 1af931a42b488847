/*
 * Presenter that connects a DefaultPanelFragment to the SDK panel and keeps the shared
 * DefaultPanelBean in step with device data points. bindPanelBean runs the setup once: it
 * registers the presenter with DefaultPanelCommandUtil so item views can reach sendCommand, loads
 * translations and then asks the view to render, and listens for device pushes. Pushes and command
 * results alike are parsed as one code/value pair and written into every matching function or
 * small sub-item. The view is re-rendered only when a stored value actually changes.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tuya.smart.androiddefaultpanel.api.IPanelCallback;
import com.tuya.smart.androiddefaultpanel.api.IPanelDevListener;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.SDKPanelManager;
import com.tuya.smart.androiddefaultpanelbase.bean.PanelCommandBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.ToastUtil;
import com.tuya.smart.androiddefaultpanelbase.mvp.AbsPresenter;
import com.tuya.smart.androidstandardpanel.defaultpanel.DefaultPanelFragment;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DefaultPanelPresenter extends AbsPresenter<DefaultPanelFragment> {

    public static final String TAG = "DefaultPanelPresenter";
    /**
     * Panel model shared with the view; updateFunctionItems changes its items' dps in place.
     */
    public DefaultPanelBean panelBean;

    /**
     * panelBean is assigned first because initTheme and the update handlers read it. initTheme
     * runs before loadI18nMap, whose callbacks render the view.
     */
    public void bindPanelBean(DefaultPanelBean bean) {
        this.panelBean = bean;
        initFresco(view.getContext());
        initTheme();
        registerPresenter();
        loadI18nMap();
        registerDevListener();
    }

    /**
     * Fresco is initialized with the application context and only when it has not been initialized
     * already.
     */
    private void initFresco(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }

    private void registerPresenter() {
        DefaultPanelCommandUtil.getInstance().setPresenter(this);
    }

    private void registerDevListener() {
        // Device pushes arrive as a dps string and take the same update path as command results.
        SDKPanelManager.getInstance().getSDKPanel().setDevListener(new IPanelDevListener() {
            @Override
            public void onDpUpdate(String devId, String dps) {
                LogUtil.i(TAG, "onDpUpdate = " + dps);
                updateFunctionItems(dps);
            }
        });
    }

    private void initTheme() {
        DefaultPanelThemeUtil.getInstance().init(panelBean.getTheme());
    }

    private void loadI18nMap() {
        // The view is rendered with setData(true) whether translations load or fail. On failure an
        // empty map is set, so later lookups still have a map to read.
        SDKPanelManager.getInstance().getSDKPanel().getI18nMap(new IPanelCallback<Map<String, Map<String, Object>>>() {
            @Override
            public void onSuccess(Map<String, Map<String, Object>> map) {
                DefaultPanelI18NUtil.getInstance().setResultMap(map);
                view.setData(true);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                DefaultPanelI18NUtil.getInstance().setResultMap(Collections.emptyMap());
                view.setData(true);
            }
        });
    }

    /**
     * The command string is passed to the SDK unchanged. A success result is applied as the new
     * data point, and an error shows a toast with the SDK's message.
     */
    public void sendCommand(String commands) {
        LogUtil.i(TAG, "commands = " + commands);
        SDKPanelManager.getInstance().getSDKPanel().sendCommand(commands, new IPanelCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "onSuccess result = " + result);
                updateFunctionItems(result);
            }

            @Override
            public void onError(String errorCode, String error) {
                LogUtil.e(TAG, "onError error = " + error);
                ToastUtil.showCommonToast(view.getContext(), error);
            }
        });
    }

    private void updateFunctionItems(String dps) {
        try {
            // Expects one JSON object carrying a code and a value, such as a switch code with
            // value true. Malformed JSON is caught below and logged, and no item is updated.
            PanelCommandBean bean = JSON.parseObject(dps, PanelCommandBean.class);
            if (panelBean != null && panelBean.getFunctions() != null && panelBean.getFunctions().size() > 0) {
                for (int i = 0; i < panelBean.getFunctions().size(); i++) {
                    DefaultPanelItemBean item = panelBean.getFunctions().get(i);
                    // Small items are containers: their sub-items are matched against the code,
                    // never the container itself.
                    if (item.isSmallItem()) {
                        List<DefaultPanelItemBean> smallPanelItems = item.getSmallPanelItems();
                        if (smallPanelItems != null && smallPanelItems.size() > 0) {
                            for (int j = 0; j < smallPanelItems.size(); j++) {
                                updateItemValue(smallPanelItems.get(j), bean);
                            }
                        }
                    } else {
                        updateItemValue(item, bean);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Matches by code. An equal value is skipped so the view is not re-rendered for nothing. A
     * changed value is stored and setData(false) is called, once for each matching item.
     */
    private void updateItemValue(DefaultPanelItemBean item, PanelCommandBean bean) {
        if (item.getCode().equals(bean.code)) {
            if (bean.value.equals(item.getDps())) {
                LogUtil.e(TAG, "same value, no deal!!!!");
            } else {
                LogUtil.i(TAG, "update dps");
                item.setDps(bean.value);
                view.setData(false);
            }
        }
    }

}
