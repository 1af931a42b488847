package com.tuya.smart.androiddefaultpanelbase.mvp;

import android.content.Context;

/**
 *
 * 父类的View接口
 */
public interface IView {

    /**
     * 获取上下文, 一般用于特定入参
     */
    Context getContext();

    /**
     * 显示提示信息
     */
    void showMessage(String msg);

}
