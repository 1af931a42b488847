/*
 * Base activity that places every subclass screen inside a shared layout with a toolbar and back
 * arrow, and ties a presenter to the screen's lifetime. In onCreate the subclass first creates its
 * presenter, then the base layout is installed and the toolbar wired, and only then is the
 * presenter attached; onDestroy detaches it. Layouts that subclasses pass to setContentView are
 * added to the base layout's container instead of replacing the content.
 */
package com.tuya.smart.androiddefaultpanelbase.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.tuya.smart.androiddefaultpanelbase.R;
import com.tuya.smart.androiddefaultpanelbase.common.utils.ToastUtil;

/**
 * 所有MVP模式的Activity都要集成本类
 *
 */
public abstract class AbsActivity<V extends IView, T extends IPresenter<V>> extends AppCompatActivity implements IView {

    private AppCompatTextView tvToolbarTitle = null;
    private Toolbar toolBar = null;
    /**
     * Set by the subclass in initPresenter; may stay null when a screen needs no presenter, in
     * which case attach and detach are skipped.
     */
    protected T presenter;

    /**
     * 子类必须实现本方法, 来进行Presenter的实例化.
     */
    public abstract void initPresenter();

    /**
     * 返回按钮的点击事件
     */
    private void onBackArrowClick(View v) {
        onBackPressed();
    }

    /**
     * 初始化View
     */
    private void initView() {
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        toolBar = findViewById(R.id.toolBar);

        setSupportActionBar(toolBar);
        // Clears the default action bar title so that only the custom title text view shows text.
        getSupportActionBar().setTitle("");
        //显示返回按钮
        setBackArrow();
    }

    /**
     * 设置返回按钮图标与点击事件
     */
    private void setBackArrow() {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.tuya_default_panel_ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);                        //显示返回按钮
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolBar.setNavigationOnClickListener(AbsActivity.this::onBackArrowClick);
    }

    /**
     * 隐藏返回按钮
     */
    protected void hideBackArrow() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化Presenter, 如果没有请求接口的Presenter, 可以暂时不用实现
        initPresenter();

        // Must run before initView, because the toolbar and title views are looked up in this base
        // layout.
        setContentView(R.layout.tuya_default_panel_base_activity_base);
        initView();

        if (presenter != null) {
            // Unchecked cast: the subclass must itself implement V for the presenter to receive a
            // view of the right type.
            presenter.attachView((V)this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the base layout replaces the whole content; any other id is inflated and appended
        // to llContainer, filling it in both directions.
        if (layoutResID == R.layout.tuya_default_panel_base_activity_base) {
            super.setContentView(layoutResID);
        } else {
            // 子类布局添加到基础布局的llContainer中
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View contentView = inflater.inflate(layoutResID, null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // llContainer exists only after the base layout is set, so a subclass must call
            // setContentView with its own layout after super.onCreate.
            final LinearLayout linearLayout = findViewById(R.id.llContainer);
            linearLayout.addView(contentView, layoutParams);
        }
    }

    @Override
    public void setTitle(int resId) {
        // tvToolbarTitle is assigned in initView, so both setTitle overloads work only after
        // onCreate has run.
        tvToolbarTitle.setText(resId);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showCommonToast(this, msg);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        tvToolbarTitle.setText(charSequence);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
