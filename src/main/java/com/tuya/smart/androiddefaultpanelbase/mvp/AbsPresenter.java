package com.tuya.smart.androiddefaultpanelbase.mvp;

/**
 * Presenter base: holds its view while attached.
 */
public abstract class AbsPresenter<V extends IView> implements IPresenter<V> {

    public V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
