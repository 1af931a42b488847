/*
 * Stand-in host for the default panel: the Tuya app framework that would load it is not
 * here. Opens the panel of a device of the IoT App SDK stand-in (extra "devId", by default
 * the stand-in's thermostat) through SDKPanelManager and IoTAppSDKPanel, and shows
 * the fragment of the "all" category panel (AllCategoryPanel: DefaultPanelFragment), as the
 * framework would, under the panel's own toolbar (AbsActivity).
 */
package com.tuya.smart.panelhost;

import android.os.Bundle;

import com.tuya.smart.androiddefaultpanel.api.IPanelCallback;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;
import com.tuya.smart.androiddefaultpanelbase.IoTAppSDKPanel;
import com.tuya.smart.androiddefaultpanelbase.R;
import com.tuya.smart.androiddefaultpanelbase.SDKPanelManager;
import com.tuya.smart.androiddefaultpanelbase.mvp.AbsActivity;
import com.tuya.smart.androiddefaultpanelbase.mvp.IPresenter;
import com.tuya.smart.androidstandardpanel.defaultpanel.AllCategoryPanel;

public class PanelHostActivity extends AbsActivity<PanelHostActivity, IPresenter<PanelHostActivity>> {

    @Override
    public void initPresenter() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String devId = getIntent().getStringExtra("devId");
        IoTAppSDKPanel panel = new IoTAppSDKPanel();
        SDKPanelManager.getInstance().setSDKPanel(panel);
        panel.init(devId == null ? "thermostat" : devId);
        panel.getDeviceInfo(new IPanelCallback<DefaultPanelBean>() {
            @Override
            public void onSuccess(DefaultPanelBean bean) {
                setTitle(bean.getDeviceName());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.llContainer, new AllCategoryPanel().getFragment(bean)).commit();
            }

            @Override
            public void onError(String code, String message) {
                showMessage(message);
            }
        });
    }
}
