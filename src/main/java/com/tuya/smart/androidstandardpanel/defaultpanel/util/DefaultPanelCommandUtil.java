/*
 * Shows bottom-sheet pickers for enum and numeric device functions and sends device commands as
 * JSON through a shared presenter. One lazily created instance holds that presenter; setPresenter
 * must run before the presenter-only overloads or sendCommand do anything, and clearPresenter
 * turns them into silent no-ops. The dialogs read the bean's property to build the choices, mark
 * the current dps value, translate labels through DefaultPanelI18NUtil and hand the pick back
 * through the given listener.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.util;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.bean.PanelCommandBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelValueBean;
import com.tuya.smart.androiddefaultpanelbase.common.dialog.BottomDialogListener;
import com.tuya.smart.androiddefaultpanelbase.common.dialog.DefaultPanelBottomDialog;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;
import com.tuya.smart.androidstandardpanel.defaultpanel.DefaultPanelFragment;
import com.tuya.smart.androidstandardpanel.defaultpanel.presenter.DefaultPanelPresenter;

import java.util.ArrayList;
import java.util.List;

public class DefaultPanelCommandUtil {
    public static final String TAG = "DefaultPanelCommendUtil";
    /**
     * Volatile together with the second null check in getInstance keeps two threads from each
     * creating an instance and ensures the instance they see is fully built.
     */
    public static volatile DefaultPanelCommandUtil instance;
    /**
     * Shared by every caller of getInstance; its view must be a DefaultPanelFragment, because the
     * one-argument dialog overloads cast it to that to reach the activity.
     */
    public DefaultPanelPresenter presenter;

    public static DefaultPanelCommandUtil getInstance() {
        if (instance == null) {
            synchronized (DefaultPanelCommandUtil.class) {
                if (instance == null) {
                    instance = new DefaultPanelCommandUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Convenience overload that takes the activity from the presenter's fragment and returns
     * without showing anything when no presenter is set.
     */
    public void showEnumDialog(DefaultPanelItemBean bean, BottomDialogListener listener) {
        if (presenter == null) {
            return;
        }
        showEnumDialog(((DefaultPanelFragment) presenter.view).getActivity(), bean, listener);
    }

    public void showEnumDialog(FragmentActivity activity, DefaultPanelItemBean bean, BottomDialogListener listener) {
        if(activity == null){
            return;
        }

        List<Object> selectedListOriginal= PropertyUtils.getEnumObjectList(bean.getProperty());
        List<Object> selectedList = new ArrayList<>();

        String selectedTextOriginal;
        // Stays 0 when no entry matches the current value, so the first choice is marked by
        // default.
        int selectedIndex = 0;
        //init
        if (bean.getDps() == null){
            //no init null
            selectedTextOriginal = selectedListOriginal.get(0).toString();
        } else {
            selectedTextOriginal = bean.getDps().toString();
        }

        //process value
        for (int i = 0; i < selectedListOriginal.size(); i++){
            // Compares the string forms, e.g. entries [low, mid, high] with dps "mid" give index
            // 1; if an entry appears twice, the last match wins.
            if (selectedListOriginal.get(i).toString().equals(selectedTextOriginal)){
                selectedIndex = i;
            }
            // Looks up a translated label for each raw entry and falls back to the raw text, so
            // the list order and the index found above stay aligned.
            selectedList.add(DefaultPanelI18NUtil.getInstance().getI18nValue(bean.getCode(), selectedListOriginal.get(i).toString(), selectedListOriginal.get(i).toString()));
        }

        String title = DefaultPanelI18NUtil.getInstance().getI18nValue(bean.getCode(),bean.getName());
        DefaultPanelBottomDialog dialogFragment = new DefaultPanelBottomDialog(selectedList, selectedIndex, title, listener);
        // Checks a freshly built fragment, so this is always true and the dialog is shown on every
        // call.
        if (!dialogFragment.isAdded()){
            dialogFragment.show(activity.getSupportFragmentManager(), "bottom_dialog");
        }
    }

    public void showValueDialog(DefaultPanelItemBean bean, BottomDialogListener listener) {
        if (presenter == null) {
            return;
        }
        showValueDialog(((DefaultPanelFragment) presenter.view).getActivity(), bean, listener);
    }

    public void showValueDialog(FragmentActivity activity, DefaultPanelItemBean bean, BottomDialogListener listener) {
        if(activity == null){
            return;
        }

        List<Object> selectedList =PropertyUtils.getValueObjectList(bean.getProperty());
        PanelValueBean panelValueBean = PropertyUtils.toPanelValue(bean.getProperty());

        // Holds the raw current value rather than a list position; the dialog also gets min and
        // max so it can place it.
        int selectedIndex ;
        //init
        if (bean.getDps() == null){
            //no init null
            selectedIndex = panelValueBean.min;
        } else {
            // Unboxing requires the dps to be an Integer; any other type makes this cast throw.
            selectedIndex = (int) bean.getDps();
        }

        // The unit is looked up under the code plus "_unit", using the property's own unit text as
        // the fallback.
        String unit = DefaultPanelI18NUtil.getInstance().getI18nValue(bean.getCode() + "_unit", panelValueBean.unit);

        String title = DefaultPanelI18NUtil.getInstance().getI18nValue(bean.getCode(),bean.getName());
        DefaultPanelBottomDialog dialogFragment = new DefaultPanelBottomDialog(selectedList, selectedIndex, title, listener, true, panelValueBean.min, panelValueBean.max, unit);
        if (!dialogFragment.isAdded()){
            dialogFragment.show(activity.getSupportFragmentManager(), "bottom_dialog");
        }
    }


    /**
     * Wraps the code and value in a PanelCommandBean, serializes it with fastjson into a JSON
     * object with code and value fields, and passes that string to the presenter; without a
     * presenter the command is only logged and dropped.
     */
    public void sendCommand(String code, Object value) {
        LogUtil.i(TAG, "code = " + code + " value = " + value);
        if (presenter != null) {
            PanelCommandBean panelCommandBean = new PanelCommandBean();
            panelCommandBean.code = code;
            panelCommandBean.value = value;
            String jsonStr = JSON.toJSONString(panelCommandBean);
            presenter.sendCommand(jsonStr);
        }
    }

    public void setPresenter(DefaultPanelPresenter presenter) {
        this.presenter = presenter;
    }

    public void clearPresenter() {
        this.presenter = null;
    }
}
