/*
 * A large card for an enum data point that shows the options of the property's enum range in a
 * three-column grid. init builds the grid, its adapter and the command callback once, and sizes
 * the background images to the container after layout. setData rebinds the card: it passes the
 * range, the selected option and the item's code to the adapter, and sets the icon, localized name
 * and background image. When the adapter reports a chosen option, the card sends it as a command
 * under the bound item's code.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.item;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SizeUtils;
import com.tuya.smart.androiddefaultpanelbase.common.widget.GridDividerItemDecoration;
import com.tuya.smart.androiddefaultpanelbase.common.widget.IconFontTextView;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.adapter.DefaultPanelEnumAdapter;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;

import java.util.List;

public class DefaultPanelLargeEnumItem extends RelativeLayout {
    public static final String TAG = "DefaultPanelLargeEnumItem";
    public ViewGroup mLlContainer;
    public SimpleDraweeView mBackground;
    public SimpleDraweeView mThemeBackground;
    public IconFontTextView mTvIcon;
    public AppCompatTextView mTvName;
    public RecyclerView mRvGrid;
    /**
     * Created once in init and reused for every setData call; it holds the option list and the
     * selected option.
     */
    public DefaultPanelEnumAdapter mAdapter;
    public DefaultPanelItemBean defaultPanelItemBean;

    public DefaultPanelLargeEnumItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelLargeEnumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelLargeEnumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Matches the boolean card's shape: 14dp radius on the two top corners only, square at the
     * bottom, filled with the theme color.
     */
    private ShapeDrawable getShapeDrawable() {
        float r12 = SizeUtils.dp2px(14);
        float[] outerRadius = new float[]{r12, r12, r12, r12, 0, 0, 0, 0};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        return shapeDrawable;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_large_enum, this, true);
        mLlContainer = findViewById(R.id.llContainer);
        mBackground = findViewById(R.id.ivBackground);
        mThemeBackground = findViewById(R.id.ivThemeBackground);
        mTvIcon = findViewById(R.id.tvIcon);
        mTvName = findViewById(R.id.tvName);
        mRvGrid = findViewById(R.id.rvGrid);
        mAdapter = new DefaultPanelEnumAdapter(getContext());
        // Three columns with 12dp spacing; the decoration is given the same column count so its
        // spacing lines up with the grid.
        mRvGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvGrid.addItemDecoration(new GridDividerItemDecoration(SizeUtils.dp2px(12), 3));
        mRvGrid.setAdapter(mAdapter);
        // Runs after layout so the container's height is known, then gives both background images
        // that height through one shared LayoutParams object.
        mLlContainer.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, mLlContainer.getHeight() + " mLlContainer");
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
                ViewGroup.LayoutParams layoutParams = mBackground.getLayoutParams();
                layoutParams.height = mLlContainer.getHeight();
                mBackground.setLayoutParams(layoutParams);
                mThemeBackground.setLayoutParams(layoutParams);
                LogUtil.i(TAG, mBackground.getHeight() + " mBackground");
            }
        });
        // The option string from the adapter is sent unchanged. Nothing is sent before setData has
        // bound an item.
        mAdapter.setListener(new DefaultPanelEnumAdapter.CommandListener() {
            @Override
            public void sendCommand(String value) {
                LogUtil.i(TAG, value);
                if (defaultPanelItemBean != null) {
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), value);
                }
            }
        });
        setThemeBackground();
    }

    private void setThemeBackground() {
        //大面板背景动态变色
        mThemeBackground.setBackground(getShapeDrawable());
    }
    /**
     * Replaces the bound item, so later option clicks send under the new item's code.
     */
    public void setData(DefaultPanelItemBean defaultPanelItemBean) {
        this.defaultPanelItemBean = defaultPanelItemBean;
        // The options come from the enum range of the item's property, in the order PropertyUtils
        // returns them.
        List<String> range = PropertyUtils.getEnumList(defaultPanelItemBean.getProperty());
        // Only a String dps is passed as the selected option; any other type is passed as the
        // empty string.
        if (defaultPanelItemBean.getDps() instanceof String) {
            mAdapter.setData(range, (String) defaultPanelItemBean.getDps(),defaultPanelItemBean.getCode());
        } else {
            mAdapter.setData(range, "",defaultPanelItemBean.getCode());
        }
        mTvIcon.setIcon(defaultPanelItemBean.getIcon());
        mTvName.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(defaultPanelItemBean.getCode(), defaultPanelItemBean.getName()));
        LogUtil.i(TAG, defaultPanelItemBean.getBackground());
        //大面板枚举种类卡片背景
        mBackground.setImageURI(defaultPanelItemBean.getBackground());
    }

}
