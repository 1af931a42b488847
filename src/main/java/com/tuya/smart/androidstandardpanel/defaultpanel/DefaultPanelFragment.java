/*
 * Hosts the default device panel: a vertical RecyclerView of function items plus an optional power
 * item, both fed from a DefaultPanelBean. The bean goes in through newInstance's arguments and is
 * read back in initData, which also wires the list and then hands the bean to the presenter.
 * setData fills the adapter, optionally regrouping runs of small items first. On destroy the
 * fragment clears state held in the I18N and command singletons.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelBean;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SizeUtils;
import com.tuya.smart.androiddefaultpanelbase.common.widget.CustomDividerItemDecoration;
import com.tuya.smart.androiddefaultpanelbase.mvp.AbsFragment;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.adapter.DefaultPanelAdapter;
import com.tuya.smart.androidstandardpanel.defaultpanel.presenter.DefaultPanelPresenter;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;
import com.tuya.smart.androidstandardpanel.defaultpanel.widget.DefaultPanelPowerItem;

import java.util.ArrayList;
import java.util.List;

public class DefaultPanelFragment extends AbsFragment<DefaultPanelFragment, DefaultPanelPresenter> {

    /**
     * Bundle key under which newInstance stores the bean and initData reads it back.
     */
    public static final String PANEL_BEAN = "panelBean";

    public static final String TAG ="DefaultPanelFragment";

    public RecyclerView mRvContainer;

    public DefaultPanelAdapter mAdapter;

    public DefaultPanelPowerItem mPowerItem;

    public DefaultPanelBean mPanelBean;

    /**
     * The bean must be Serializable to fit in the argument bundle, so the fragment gets its own
     * deserialized instance whenever the arguments are restored.
     */
    public static DefaultPanelFragment newInstance(DefaultPanelBean bean){
        Bundle bundle = new Bundle();
        bundle.putSerializable(PANEL_BEAN,bean);
        DefaultPanelFragment fragment = new DefaultPanelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tuya_standard_panel_fragment_default_panel;
    }

    @Override
    public void initData() {
        // initData dereferences mPowerItem, mRvContainer and mAdapter, so initView must already
        // have run. With a null bean it returns before any list setup or presenter binding.
        mPanelBean = (DefaultPanelBean) getArguments().getSerializable(PANEL_BEAN);
        if(mPanelBean == null) {
            return ;
        }
        // The offset stays 0 when no power item is shown; otherwise 110dp converted to pixels is
        // passed to the divider decoration.
        int offset = 0;
        if (mPanelBean.isShowPower()){
            offset = SizeUtils.dp2px(110);
            mPowerItem.setVisibility(View.VISIBLE);
        }else {
            mPowerItem.setVisibility(View.GONE);
        }
        CustomDividerItemDecoration itemDecoration = new CustomDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL,offset);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.tuya_standard_panel_fragment_recyclerview_divider));
        mRvContainer.addItemDecoration(itemDecoration);
        mRvContainer.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContainer.setAdapter(mAdapter);
        // Called last, so the adapter is already attached when the presenter starts working with
        // the bean.
        presenter.bindPanelBean(mPanelBean);
    }

    @Override
    public void initPresenter() {
        presenter = new DefaultPanelPresenter();
    }

    @Override
    public void initView(View view) {
        mAdapter = new DefaultPanelAdapter();
        mRvContainer = view.findViewById(R.id.rvContainer);
        mPowerItem = view.findViewById(R.id.powerItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both helpers are process-wide singletons, so their data is reset here rather than
        // outliving this panel.
        DefaultPanelI18NUtil.getInstance().resetData();
        DefaultPanelCommandUtil.getInstance().clearPresenter();
    }

    /**
     * 刷新列表数据，flag 为 true 时先把相邻的小尺寸条目合并成一组
     */
    public void setData(boolean flag) {
        // Relies on initData having set a non-null mPanelBean, because both branches and the power
        // check dereference it.
        if(flag){
            mAdapter.setItems(convertBean());
        } else{
            mAdapter.setItems(mPanelBean.getFunctions());
        }
        if(mPanelBean.isShowPower()){
            mPowerItem.setData(mPanelBean);
        }
    }

    /**
     * Builds the displayed list from the bean's functions. Empty items are dropped, other
     * non-small items are kept in order, and each run of consecutive small items is split into
     * groups of at most three. Each group is headed by its first item, whose getSmallPanelItems
     * holds the whole group, head included. Example: S1,S2,S3,S4,L,S5 gives [S1(S1,S2,S3), S4(S4),
     * L, S5(S5)]. The result also replaces the bean's function list.
     */
    private List<DefaultPanelItemBean> convertBean() {
        List<DefaultPanelItemBean> mSubItems = new ArrayList<>();
        for (int i = 0; i < mPanelBean.getFunctions().size(); i++) {
            DefaultPanelItemBean item = mPanelBean.getFunctions().get(i);
            if(item.isSmallItem()){
                // The first small item seen while the result is still empty becomes a group head
                // containing itself. New heads need a non-null getSmallPanelItems list, since it
                // is used without a check.
                if(mSubItems.isEmpty()){
                    item.getSmallPanelItems().add(item);
                    mSubItems.add(item);
                    continue;
                }
                // Only the last result entry can absorb this item: if it is a small head with
                // fewer than three members, the item joins it and is not added to the result
                // itself.
                DefaultPanelItemBean tmp = mSubItems.get(mSubItems.size() - 1);
                if(tmp.isSmallItem() && tmp.getSmallPanelItems()!=null && tmp.getSmallPanelItems().size()<3) {
                    tmp.getSmallPanelItems().add(item);
                }else {
                    item.getSmallPanelItems().add(item);
                    mSubItems.add(item);
                }
            }else if(item.isEmptyItem()){
                LogUtil.i(TAG,"EMPTY type not show " + item.getCode());
            }else {
                mSubItems.add(item);
            }
        }
        // Later reads of getFunctions, including setData(false), see the grouped list rather than
        // the raw one.
        mPanelBean.setFunctions(mSubItems);
        return mSubItems;
    }
}
