/*
 * A compact panel row that shows up to three device data points side by side, each with an icon, a
 * localized name and a formatted value, and sends a command when a slot is tapped. setData stores
 * the parent item and fills the slots from its small-item list, hiding the second and third
 * containers when there are fewer entries. Each container's click handler reads that same stored
 * list at tap time. Taps go through onItemClick, which opens a value dialog for writable integers
 * or an enum dialog for writable enums, or flips a writable boolean directly. Every send goes
 * through the DefaultPanelCommandUtil singleton.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.dialog.BottomDialogListener;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SchemaTypeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.widget.IconFontTextView;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelCommandUtil;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelValueFormatter;

import java.util.List;

public class DefaultPanelSmallCommonItem extends RelativeLayout {
    public static final String TAG = "DefaultPanelSmallCommonItem";

    /**
     * Parent item whose small-item list drives both the display and the click handling; setData
     * assigns it and every tap reads it again.
     */
    public DefaultPanelItemBean mDefaultPanelItemBean;

    /**
     * The first container is never hidden by setData; only the second and third are switched
     * between GONE and VISIBLE according to the item count.
     */
    public ViewGroup mLlContainerFirst;
    public ViewGroup mLlContainerSecond;
    public ViewGroup mLlContainerThird;

    public IconFontTextView mIconFirst;
    public IconFontTextView mIconSecond;
    public IconFontTextView mIconThird;

    public AppCompatTextView mTvNameFirst;
    public AppCompatTextView mTvNameSecond;
    public AppCompatTextView mTvNameThird;

    public AppCompatTextView mTvValueFirst;
    public AppCompatTextView mTvValueSecond;
    public AppCompatTextView mTvValueThird;

    public DefaultPanelSmallCommonItem(Context context) {
        super(context);
        init(context);
    }

    public DefaultPanelSmallCommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultPanelSmallCommonItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the three-slot layout directly into this view (attachToRoot is true), so the
     * findViewById calls below resolve against the inflated children.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tuya_standard_panel_layout_small_common, this, true);

        mLlContainerFirst = findViewById(R.id.llContainerFirst);
        mLlContainerSecond = findViewById(R.id.llContainerSecond);
        mLlContainerThird = findViewById(R.id.llContainerThird);

        mIconFirst = findViewById(R.id.tvIconFirst);
        mIconSecond = findViewById(R.id.tvIconSecond);
        mIconThird = findViewById(R.id.tvIconThird);

        mTvNameFirst = findViewById(R.id.tvNameFirst);
        mTvNameSecond = findViewById(R.id.tvNameSecond);
        mTvNameThird = findViewById(R.id.tvNameThird);

        mTvValueFirst = findViewById(R.id.tvValueFirst);
        mTvValueSecond = findViewById(R.id.tvValueSecond);
        mTvValueThird = findViewById(R.id.tvValueThird);

        // The theme color is read once here; setData does not reapply it.
        mTvValueFirst.setTextColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        mTvValueSecond.setTextColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        mTvValueThird.setTextColor(DefaultPanelThemeUtil.getInstance().getThemeColor());

        // The handlers look up their slot by index in the current list instead of capturing an
        // item, so they still match after setData is called again with new data.
        mLlContainerFirst.setOnClickListener(v -> onFirstClick(v));
        mLlContainerSecond.setOnClickListener(v -> onSecondClick(v));
        mLlContainerThird.setOnClickListener(v -> onThirdClick(v));
    }

    private void onFirstClick(View v) {
        List<DefaultPanelItemBean> items = mDefaultPanelItemBean.getSmallPanelItems();
        // With a null or empty list, a tap on the first slot does nothing.
        if (items == null || items.isEmpty()) {
            return;
        }
        onItemClick(items.get(0));
    }


    private void onSecondClick(View v) {
        List<DefaultPanelItemBean> items = mDefaultPanelItemBean.getSmallPanelItems();
        // Requires at least two entries, so a tap never indexes past the list; e.g. a one-item
        // list returns here.
        if (items == null || items.size() < 2) {
            return;
        }
        onItemClick(items.get(1));
    }


    private void onThirdClick(View v) {
        List<DefaultPanelItemBean> items = mDefaultPanelItemBean.getSmallPanelItems();
        // Requires three entries, matching the only case in which setData shows the third
        // container.
        if (items == null || items.size() < 3) {
            return;
        }
        onItemClick(items.get(2));
    }

    /**
     * Read-only items are ignored silently. The schema type then picks the interaction, and types
     * other than integer, enum and boolean do nothing.
     */
    private void onItemClick(DefaultPanelItemBean defaultPanelItemBean) {
        if (defaultPanelItemBean == null) {
            return;
        }
        if (!SchemaTypeUtil.isWritableType(defaultPanelItemBean.getMode(), defaultPanelItemBean.getSchemaType())) {
            return;
        }
        if (SchemaTypeUtil.isIntegerType(defaultPanelItemBean.getSchemaType())) {
            DefaultPanelCommandUtil.getInstance().showValueDialog(defaultPanelItemBean, new BottomDialogListener() {
                @Override
                public void onClick(int index, Object value) {
                    // The dialog value is parsed as a base-10 int, e.g. "25" becomes 25 before it
                    // is sent.
                    int data = Integer.parseInt(value.toString());//这里的value是具体的value值
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), data);
                }
            });
        } else if (SchemaTypeUtil.isEnumType(defaultPanelItemBean.getSchemaType())) {
            DefaultPanelCommandUtil.getInstance().showEnumDialog(defaultPanelItemBean, new BottomDialogListener() {
                @Override
                public void onClick(int index, Object value) {
                    // The enum list is re-read from the property, and the dialog's index rather
                    // than its value picks the string that is sent; e.g. index 1 in
                    // ["low","mid","high"] sends "mid".
                    List<String> enumList = PropertyUtils.getEnumList(defaultPanelItemBean.getProperty());
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), enumList.get(index));
                }
            });
        } else if (SchemaTypeUtil.isBooleanType(defaultPanelItemBean.getSchemaType())) {
            // Booleans need no dialog: the current dps is inverted and sent, e.g. true sends
            // false. A dps that is null or not a Boolean sends nothing.
            if (defaultPanelItemBean.getDps() instanceof Boolean) {
                if (!(boolean) defaultPanelItemBean.getDps()) {
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), true);
                } else {
                    DefaultPanelCommandUtil.getInstance().sendCommand(defaultPanelItemBean.getCode(), false);
                }
            }
        }
    }

    /**
     * Fills one slot. The name is looked up through DefaultPanelI18NUtil by the item's code
     * together with its bean name, and the value text depends on the schema type.
     */
    private void showData(DefaultPanelItemBean defaultPanelItemBean, IconFontTextView iconFontTextView, AppCompatTextView tvName, AppCompatTextView tvValue) {
        iconFontTextView.setIcon(defaultPanelItemBean.getIcon());
        tvName.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(defaultPanelItemBean.getCode(), defaultPanelItemBean.getName()));
        if (defaultPanelItemBean.getDps() != null) {
            if (SchemaTypeUtil.isIntegerType(defaultPanelItemBean.getSchemaType())) {
                // Integer values go through DefaultPanelValueFormatter, which works from the whole
                // bean rather than only the raw dps.
                tvValue.setText(DefaultPanelValueFormatter.formatValue(defaultPanelItemBean));
            } else if (SchemaTypeUtil.isEnumType(defaultPanelItemBean.getSchemaType())) {
                // Enum text is looked up by code and raw value, with the raw string passed twice;
                // e.g. dps "mid" is passed as both the second and third argument.
                String value = defaultPanelItemBean.getDps().toString();
                tvValue.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(defaultPanelItemBean.getCode(), value, value));
            } else if (SchemaTypeUtil.isBooleanType(defaultPanelItemBean.getSchemaType())) {
                // A boolean slot whose dps is not a Boolean leaves the previous text in place,
                // while the other branches set or clear it.
                if (defaultPanelItemBean.getDps() instanceof Boolean) {
                    if ((boolean) defaultPanelItemBean.getDps()) {
                        tvValue.setText(DefaultPanelI18NUtil.getInstance().getOpenStr());
                    } else {
                        tvValue.setText(DefaultPanelI18NUtil.getInstance().getOffStr());
                    }
                }
            } else {
                // Unknown schema types show empty text, so a reused slot does not keep an old
                // value.
                tvValue.setText("");
            }
        } else {
            // A null dps also clears the value text.
            tvValue.setText("");
        }
    }

    /**
     * The bean is stored before it is checked, so the click handlers use it even when its list is
     * rejected. A list that is null, empty or longer than three is logged and leaves the views as
     * they were.
     */
    public void setData(DefaultPanelItemBean defaultPanelItemBean) {
        mDefaultPanelItemBean = defaultPanelItemBean;
        List<DefaultPanelItemBean> smallPanelItems = defaultPanelItemBean.getSmallPanelItems();
        if (smallPanelItems == null || smallPanelItems.size() == 0 || smallPanelItems.size() > 3) {
            LogUtil.e(TAG, "DefaultPanelSmallCommonItem data error");
            return;
        }

        // Example: a two-item list shows slots one and two and hides the third. Slot one is filled
        // for every accepted list.
        if (smallPanelItems.size() == 1) {
            mLlContainerSecond.setVisibility(GONE);
            mLlContainerThird.setVisibility(GONE);
            showData(smallPanelItems.get(0), mIconFirst, mTvNameFirst, mTvValueFirst);
        } else if (smallPanelItems.size() == 2) {
            mLlContainerSecond.setVisibility(VISIBLE);
            mLlContainerThird.setVisibility(GONE);
            showData(smallPanelItems.get(0), mIconFirst, mTvNameFirst, mTvValueFirst);
            showData(smallPanelItems.get(1), mIconSecond, mTvNameSecond, mTvValueSecond);
        } else if (smallPanelItems.size() == 3) {
            mLlContainerSecond.setVisibility(VISIBLE);
            mLlContainerThird.setVisibility(VISIBLE);
            showData(smallPanelItems.get(0), mIconFirst, mTvNameFirst, mTvValueFirst);
            showData(smallPanelItems.get(1), mIconSecond, mTvNameSecond, mTvValueSecond);
            showData(smallPanelItems.get(2), mIconThird, mTvNameThird, mTvValueThird);
        }
    }


}
