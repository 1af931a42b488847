/*
 * Registers an IPanelAllCategory service for the "all" category through the components annotation.
 * Its getFragment builds a DefaultPanelFragment around the given bean, and its dependency and init
 * hooks do nothing.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.tuya.sdk.core.AbstractComponentService;
import com.tuya.smart.androiddefaultpanel.api.IPanelAllCategory;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;
import com.tuya.smart.components.annotation.TuyaComponentsService;

@TuyaComponentsService(IPanelAllCategory.class)
public class AllCategoryPanel extends AbstractComponentService implements IPanelAllCategory {

    @Override
    public Fragment getFragment(DefaultPanelBean bean) {
        // Each call creates a new fragment, and the bean reaches that fragment through its
        // argument bundle rather than through a field.
        return DefaultPanelFragment.newInstance(bean);
    }

    @Override
    public void dependencies() {

    }

    @Override
    public void init(Application application) {

    }

    @Override
    public String getCategory() {
        return "all";
    }
}
