/*
 * Registers an IPanelAllCategory implementation through the Optimus annotation for the same "all"
 * category string that AllCategoryPanel reports. It answers the manager's identity queries with
 * fixed values, and its init hook does nothing.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.tuya.smart.androiddefaultpanel.api.IPanelAllCategory;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;
import com.tuya.smart.optimus.annotation.TuyaOptimusService;
import com.tuya.smart.optimus.sdk.AbstractOptimusManager;

@TuyaOptimusService(IPanelAllCategory.class)
public class AllCategoryPanelSDK extends AbstractOptimusManager implements IPanelAllCategory {

    @Override
    public long identifier() {
        // A fixed identifier handed back to the Optimus manager; version and category are likewise
        // constants.
        return 51;
    }

    @Override
    public String version() {
        return "2.1.0";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public String getCategory() {
        return "all";
    }

    @Override
    public Fragment getFragment(DefaultPanelBean defaultPanelBean) {
        return null;
    }
}
