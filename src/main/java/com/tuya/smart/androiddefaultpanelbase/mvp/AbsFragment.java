/*
 * Base fragment that inflates the subclass layout and runs a fixed setup order in onCreateView:
 * views, then presenter creation, then presenter attach, then data loading, so initData can
 * already use both the views and the presenter. The presenter is detached in onDestroy.
 */
package com.tuya.smart.androiddefaultpanelbase.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tuya.smart.androiddefaultpanelbase.common.utils.ToastUtil;

/**
 * 所有MVP模式的Fragment都要集成本类
 *
 */
public abstract class AbsFragment<V extends IView, T extends IPresenter<V>> extends Fragment implements IView {

    protected T presenter;

    @Override
    public Context getContext() {
        // Returns the host activity, so this is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the returned view is added to the container only once.
        View view = inflater.inflate(getLayoutId(), container,false);

        initView(view);//初始化View

        initPresenter();//初始化Presenter

        if (presenter != null) {
            presenter.attachView((V)this);
        }

        initData(); //初始化数据

        return view;

    }

    //获取布局资源id
    public abstract int getLayoutId();

    //初始化view
    public abstract void initView(View view);

    //初始化presenter
    public abstract void initPresenter();

    //初始化data
    public abstract void initData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showCommonToast(getContext(), msg);
    }
}
