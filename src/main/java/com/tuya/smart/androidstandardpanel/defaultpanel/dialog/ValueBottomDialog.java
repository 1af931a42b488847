/*
 * A bottom-sheet dialog for editing one integer property with minus and plus buttons and a number
 * field, then handing the number to a listener. onViewCreated runs initView, initData and
 * initListener in that order: initView reads min, max and step from the item's property and the
 * starting value from its dps, and the other two steps depend on those fields. The number field is
 * the only live state, and every button and watcher reads it back through getCurrentValue, which
 * treats unparsable text as 0. Confirm passes the parsed number, or null when the text isn't a
 * number, to the listener and slides the sheet down; a number off the min/step grid shows a toast
 * instead.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.bean.property.PanelValueBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.AnimationUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.ToastUtil;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;
import com.tuya.smart.androidstandardpanel.R;

/**
 * 属性设置界面弹窗
 *
 */
public class ValueBottomDialog extends DialogFragment {
    public static final String TAG = "ValueBottomDialog";
    public View rootView = null;
    public String mTitle;
    public int mValueSchemaBeanMin;
    public int mValueSchemaBeanMax;
    public int mValueSchemaBeanStep;
    /**
     * Starting text for the field, built from the item's dps in initView; for example dps 25 gives
     * "25".
     */
    public String mValue;
    public AppCompatImageButton mIvAdd;
    public AppCompatImageButton mIvSub;
    public AppCompatEditText mEtNum;
    public AppCompatTextView mTvConfirm;
    /**
     * Receives the confirmed value; when it is null, the confirm button does nothing.
     */
    public ValueBottomDialogListener mValueBottomDialogListener;


    /**
     * Source of the bounds (its property) and of the starting value (its dps); it is null after
     * the no-argument constructor.
     */
    public DefaultPanelItemBean defaultPanelItemBean;

    /**
     * A FragmentManager re-creates fragments through a public no-argument constructor; this one
     * leaves title, item and listener null.
     */
    public ValueBottomDialog() {
        this(null, null, null);
    }

    /**
     * The arguments are kept only in fields, not in a Bundle, so they last only as long as this
     * instance.
     */
    public ValueBottomDialog(String title, DefaultPanelItemBean defaultPanelItemBean, ValueBottomDialogListener item) {
        mTitle = title;
        this.defaultPanelItemBean = defaultPanelItemBean;
        this.mValueBottomDialogListener = item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreated by the framework (rotation, restore) without its item and listener: it closes
        if (defaultPanelItemBean == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Cancel only animates the sheet away; the listener is not called.
     */
    private void onCancelClicked(View view) {
        slideDown();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Caps input at the number of digits in max, with a minus sign counting as one character;
        // for example max 100 allows 3 characters, so "-50" fits.
        int length = String.valueOf(mValueSchemaBeanMax).length();
        mEtNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // initListener has not run yet, so the text watcher does not see this first value, and an
        // out-of-range starting value is shown unchanged.
        mEtNum.setText(mValue);
        setChangeButtonState();
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        mIvSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracts one step from the parsed text, for example 30 - 5 gives "25"; the new
                // text then passes through the watcher below.
                setNumValue(String.valueOf(getCurrentValue() - mValueSchemaBeanStep));
            }
        });

        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNumValue(String.valueOf(getCurrentValue() + mValueSchemaBeanStep));
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mValueBottomDialogListener != null) {
                    // Empty or non-numeric text is passed on as null. A number must be at or above
                    // min and a whole number of steps from min. For example, with min 0 and step
                    // 5, 15 is sent and 17 shows a toast. Both paths close the sheet.
                    if (getCurrentObjectValue() == null || isValidValue(getCurrentValue())) {
                        mValueBottomDialogListener.onClick(getCurrentObjectValue());
                        slideDown();
                        return;

                    }
                    // On an invalid number the sheet closes without calling the listener.
                    ToastUtil.showCommonToast(getActivity(), getString(R.string.tuya_standard_panel_invalid_dp));
                    slideDown();
                }
            }
        });

        mEtNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips empty text and a lone "-" so the user can start typing a negative number
                // without parseInt throwing.
                if (TextUtils.isEmpty(s) || "-".equals(s.toString())) {
                    return;
                }
                // A value above max is replaced at once. A value below min is replaced only once
                // the text is as long as max's digit count, so with min 20 and max 100 the user
                // can type "2" on the way to "25". The replacement calls setText again, and the
                // watcher fires once more on the value that is now in range.
                if (Integer.parseInt(s.toString()) > mValueSchemaBeanMax) {
                    setNumValue(mValueSchemaBeanMax);
                } else if (Integer.parseInt(s.toString()) < mValueSchemaBeanMin
                        && s.length() >= String.valueOf(mValueSchemaBeanMax).length()) {
                    setNumValue(mValueSchemaBeanMin);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG, "afterTextChanged: s=" + s.toString());
                // Runs after every edit, clamped ones included, so button visibility follows the
                // text.
                setChangeButtonState();
            }
        });

    }

    /**
     * 设置按钮的显示状态，减、加按钮是否显示
     */
    private void setChangeButtonState() {
        // The max test comes first. With min 0 and max 10, a value of 10 hides plus, 0 hides
        // minus, and 5 shows both; text that doesn't parse counts as 0.
        if (getCurrentValue() >= mValueSchemaBeanMax) {
            mIvAdd.setVisibility(View.INVISIBLE);
            mIvSub.setVisibility(View.VISIBLE);
        } else if (getCurrentValue() <= mValueSchemaBeanMin) {
            mIvSub.setVisibility(View.INVISIBLE);
            mIvAdd.setVisibility(View.VISIBLE);
        } else {
            mIvAdd.setVisibility(View.VISIBLE);
            mIvSub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置数值
     */
    private void setNumValue(int value) {
        setNumValue(String.valueOf(value));
    }

    /**
     * 设置数值
     */
    private void setNumValue(final String value) {
        mEtNum.setText(value);
        // Moves the cursor to the end so that further typing appends after the value that was set.
        mEtNum.setSelection(mEtNum.getText().length());
    }

    /**
     * 初始化界面控件
     */
    private void initView(View view) {
        mIvAdd = view.findViewById(R.id.iv_add);
        mIvSub = view.findViewById(R.id.iv_sub);
        mEtNum = view.findViewById(R.id.et_num);
        mTvConfirm = view.findViewById(R.id.tvConfirm);
        mTvConfirm.setVisibility(View.VISIBLE);
        // Needs defaultPanelItemBean to be set; the bounds come from its property via
        // PropertyUtils.
        PanelValueBean panelValueBean = PropertyUtils.toPanelValue(defaultPanelItemBean.getProperty());
        mValueSchemaBeanMin = panelValueBean.getMin();
        mValueSchemaBeanMax = panelValueBean.getMax();
        mValueSchemaBeanStep = panelValueBean.getStep();
        // String concatenation turns a null dps into "null", which later fails to parse and reads
        // as 0.
        mValue = defaultPanelItemBean.getDps() + "";
        LogUtil.d(TAG, "initView: mValueSchemaBeanMin=" + mValueSchemaBeanMin);
        LogUtil.d(TAG, "initView: mValueSchemaBeanMax=" + mValueSchemaBeanMax);
        LogUtil.d(TAG, "initView: mValueSchemaBeanStep=" + mValueSchemaBeanStep);
    }

    /**
     * With step 0, any value at or above min passes. For example, with min 1 and step 2, 7 passes
     * because (7 - 1) % 2 == 0, and 8 fails.
     */
    private boolean isValidValue(int value) {
        return value >= mValueSchemaBeanMin
                && (mValueSchemaBeanStep == 0 || (value - mValueSchemaBeanMin) % mValueSchemaBeanStep == 0);
    }

    /**
     * Returns an Integer, or null for empty text, "-" or any other text parseInt rejects.
     */
    public Object getCurrentObjectValue() {
        try {
            return Integer.parseInt(mEtNum.getText().toString());
        } catch (Exception e) {
            return null;
        }
    }

    public int getCurrentValue() {
        int dps = 0;
        try {
            dps = Integer.parseInt(mEtNum.getText().toString());
        } catch (Exception e) {

        }
        return dps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar must be removed before the content view is set; slideToUp starts the entry
        // animation on the new view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.tuya_standard_panel_layout_value_bottom_dialog, container, false);
        AnimationUtil.slideToUp(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pins the window to the bottom at full width and clears the decor's padding and
        // background, so only the layout's own shape shows.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(mTitle);
        AppCompatTextView tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setText(R.string.tuya_standard_panel_cancel);
        tvCancel.setOnClickListener(v -> onCancelClicked(v));
        // initView must run first because initData and the listeners read the bounds and mValue
        // that it sets.
        initView(view);
        initData();
        initListener();
    }

    private void slideDown() {
        // dismiss is given to the slide-down helper as a callback instead of being called
        // directly.
        AnimationUtil.slideToDown(rootView, () -> dismiss());
    }

    /**
     * Called on confirm with an Integer, or null when the field's text is not a number.
     */
    public interface ValueBottomDialogListener {
        void onClick(Object value);
    }
}
