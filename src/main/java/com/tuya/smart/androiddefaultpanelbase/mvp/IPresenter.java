package com.tuya.smart.androiddefaultpanelbase.mvp;

/**
 * 父类的Presenter接口
 *
 */

public interface IPresenter<V extends IView> {

    /**
     * 当Presenter与View开始关联时调用.
     * 如果是在MVP模式下, 需要在Activity的onCreate方法里将this传入.
     */
    void attachView(V view);

    /**
     * 当Presenter与View解除关联时调用.
     * 如果是在MVP模式下, 需要在Activity的onDestroy方法里调用.
     */
    void detachView();

}
