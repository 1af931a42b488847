/*
 * Shows a sheet anchored to the bottom of the screen for choosing one value, either by tapping a
 * list row or by scrolling a NumberPicker and pressing confirm, and reports the choice through
 * BottomDialogListener. The constructor stores the options. onCreateView inflates and slides up
 * the layout, onStart pins the window to the bottom at full width, and onViewCreated fills the
 * title and chooses the list or the picker by isNumberPicker. Cancel, outside touch, selection and
 * confirm all close the sheet through slideDown, which animates the rootView kept from
 * onCreateView.
 */
package com.tuya.smart.androiddefaultpanelbase.common.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androiddefaultpanelbase.R;
import com.tuya.smart.androiddefaultpanelbase.common.utils.AnimationUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BottomDialog extends DialogFragment {
    /**
     * Converted with spToPixels before it reaches the wheel paint or the API 29 setTextSize,
     * because both take pixels.
     */
    private static final float NUMBER_PICKER_TEXT_SIZE = 30;  //备注：单位sp

    private List<Object> data;
    /**
     * In list mode this is the row drawn with a check mark; in picker mode it is the initial
     * picker value on the minValue..maxValue scale, not an index into data.
     */
    private int checkedPosition;
    private String title;
    private BottomDialogListener listener;
    /**
     * Decides the branch in onViewCreated; minValue, maxValue and unit are read only in picker
     * mode.
     */
    private boolean isNumberPicker = false;
    private int minValue = 0;
    private int maxValue = 0;
    private String unit = null;

    /**
     * Kept so slideDown animates the same view that onCreateView slid up.
     */
    private View rootView = null;

    private RecyclerView rvContent = null;

    /**
     * The framework uses this constructor when it recreates the fragment, so a restored dialog has
     * no options and a null listener, and its selection handlers then do nothing.
     */
    public BottomDialog() {
        this(new ArrayList<>(), 0, null, null);
    }

    public BottomDialog(List<Object> data, int checkedPosition, String title, BottomDialogListener listener) {
        this(data, checkedPosition, title, listener, false, 0, 0, null);
    }

    public BottomDialog(List<Object> data, int checkedPosition, String title, BottomDialogListener listener,
                        boolean isNumberPicker, int minValue, int maxValue, String unit) {
        this.data = data;
        this.checkedPosition = checkedPosition;
        this.title = title;
        this.listener = listener;
        this.isNumberPicker = isNumberPicker;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unit = unit;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before the content view is attached, so the title bar is
        // removed here rather than in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.tuya_standard_panel_bottom_dialog_layout, container, false);
        AnimationUtil.slideToUp(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        // The transparent background and the zero decor padding let the layout's own background
        // reach the screen edges.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        // Shadows the rootView field: this is the window's decor view, not the inflated layout.
        View rootView = win.getDecorView();
        rootView.setPadding(0, 0, 0, 0);
        //外部点击
        rootView.setOnTouchListener(this::handleOutsideTouch);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatTextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        //取消按钮
        AppCompatTextView tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setText(R.string.tuya_standard_panel_cancel);
        tvCancel.setOnClickListener(this::onCancelClick);

        //内容
        if (!isNumberPicker) {
            showRecyclerView(view);
        } else {
            showNumberPicker(view);
        }
    }

    public void setCheckedPosition(int index) {
        this.checkedPosition = index;
    }

    /**
     * Consumes every touch that reaches the decor view's listener and starts the dismiss animation
     * when the finger lifts.
     */
    private boolean handleOutsideTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            slideDown();
        }
        return true;
    }

    /**
     * Below API 29 the picker has no public divider setters, so this uses reflection to set the
     * private mSelectionDivider to the panel divider color and mSelectionDividerHeight to 1. A
     * field a device lacks is simply not matched, and an access failure is printed and ignored.
     */
    private void changeDivider(NumberPicker picker) {
        try {
            Field[] pickerFields = picker.getClass().getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    pf.set(picker, new ColorDrawable(ContextCompat.getColor(getContext(), R.color.tuya_standard_panel_divider)));
                } else if (pf.getName().equals("mSelectionDividerHeight")) {
                    pf.setAccessible(true);
                    pf.set(picker, 1);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restricts the picker's inner EditText to numeric, single-line input; invalidate redraws the
     * picker.
     */
    private void changeInputType(NumberPicker picker) {
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                EditText editT = (EditText) child;
                editT.setInputType(InputType.TYPE_CLASS_NUMBER);
                editT.setMaxLines(1);
            }
        }
        picker.invalidate();
    }

    private void changeTextSize(NumberPicker picker, Context context, float sizeInSp) {

        /**
         *  1. 通过 NumberPicker 的私有字段 mSelectorWheelPaint 的引用，直接修改这个字段的 textSize.
         *  2. 遍历 NumberPicker 的子view，找到子view中的 EditText，对它的 textSize 进行修改。
         */

        // 找到NumberPicker 的私有字段 Paint mSelectorWheelPaint
        Field fieldOfWheelPaint = null;
        // The wheel paint draws the scrolling values and the EditText holds the edited value, so
        // both are resized. If the private field is missing, only the EditText changes.
        try {
            fieldOfWheelPaint = picker.getClass().getDeclaredField("mSelectorWheelPaint");
            fieldOfWheelPaint.setAccessible(true);
            Paint paint = (Paint) fieldOfWheelPaint.get(picker);
            paint.setTextSize(spToPixels(sizeInSp));// sp --> px
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }

        //找到子view中的EditText，对它的textSize进行修改
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                EditText editT = (EditText) child;
                editT.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeInSp);
                editT.setInputType(InputType.TYPE_CLASS_NUMBER);
                editT.setMaxLines(1);
            }
        }

        //让修改生效
        picker.invalidate();
    }

    /**
     * For example, 30 sp at a scaled density of 2.0 gives 60 pixels, so the size follows the
     * user's font scale.
     */
    private float spToPixels(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Reads the picker's private mInputText first. Empty text is returned as an empty String, and
     * numeric text as an Integer. Non-numeric text makes parseInt throw inside the try, so control
     * falls to the label path, as it also does when the field is missing. There the label at value
     * minus minValue comes back as an Integer if it parses and as a String otherwise. With no
     * labels, the boxed value is returned. For example, min 0, value 2 and labels {"5","10","15"}
     * give 15.
     */
    private Object getCurrentDisplayValue(NumberPicker numberPicker) {

        try {
            Field inputTextField = numberPicker.getClass().getDeclaredField("mInputText");
            inputTextField.setAccessible(true);
            Object inputText = inputTextField.get(numberPicker);
            if (inputText instanceof EditText) {
                EditText editText = (EditText) inputText;
                String str = editText.getText().toString();
                if (str.isEmpty()) return str;

                return Integer.parseInt(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] displayedValues = numberPicker.getDisplayedValues();
        if (displayedValues == null) return numberPicker.getValue();
        String displayed = displayedValues[numberPicker.getValue() - numberPicker.getMinValue()];
        try {
            return Integer.parseInt(displayed);
        } catch (NumberFormatException e) {
            return displayed;
        }
    }

    private void showNumberPicker(View view) {
        NumberPicker npContent = view.findViewById(R.id.npContent);
        AppCompatTextView tvTip = view.findViewById(R.id.tvTip);
        LinearLayout npContainer = view.findViewById(R.id.npContainer);
        AppCompatTextView tvUnit = view.findViewById(R.id.tvUnit);
        View bottomLine = view.findViewById(R.id.bottomLine);
        AppCompatTextView tvConfirm = view.findViewById(R.id.tvConfirm);

        npContainer.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        tvConfirm.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.VISIBLE);
        tvUnit.setText(unit);
        List<String> values = new ArrayList<>();
        for (Object item : data) {
            values.add(item.toString());
        }
        // The labels are set before the range; the value minValue + i shows label i.
        npContent.setDisplayedValues(values.toArray(new String[values.size()]));
        npContent.setWrapSelectorWheel(false);
        npContent.setMinValue(minValue);
        npContent.setMaxValue(maxValue);
        // Set after the range so the value is checked against the bounds just configured.
        npContent.setValue(checkedPosition);

        //size与color
        if (Build.VERSION.SDK_INT >= 29) {
            npContent.setTextSize(spToPixels(NUMBER_PICKER_TEXT_SIZE));
            npContent.setSelectionDividerHeight(1);
            changeInputType(npContent);
        } else {
            changeTextSize(npContent, getContext(), BottomDialog.NUMBER_PICKER_TEXT_SIZE);
            changeDivider(npContent);
        }

        // The picker is read only when confirm is tapped, so scrolling alone reports nothing.
        tvConfirm.setOnClickListener(v -> {
            onPickerConfirm(npContent, v);
        });
    }

    private void showRecyclerView(View view) {
        rvContent = view.findViewById(R.id.rvContent);
        rvContent.setVisibility(View.VISIBLE);
        rvContent.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        rvContent.setLayoutManager(lm);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.tuya_standard_panel_dialog_recyclerview_divider));
        rvContent.addItemDecoration(itemDecoration);
        // Row taps come back through onItemSelected; checkedPosition only marks the initial row.
        BottomDialogItemAdapter adapter = new BottomDialogItemAdapter(data, this::onItemSelected, checkedPosition);
        rvContent.setAdapter(adapter);
    }

    private void onCancelClick(View cancelBtn) {
        slideDown();
    }

    /**
     * The adapter passes null as the value, so in list mode the listener gets the index and null.
     * With no listener, nothing happens and the sheet does not even close.
     */
    private void onItemSelected(int index, Object valueName) {
        if (listener != null) {
            listener.onClick(index, valueName);
            slideDown();
        }
    }

    /**
     * Reports the picker value on the minValue..maxValue scale together with its displayed value,
     * then closes the sheet.
     */
    private void onPickerConfirm(NumberPicker numberPicker, View confirmBtn) {
        if (listener != null) {
            listener.onClick(numberPicker.getValue(), getCurrentDisplayValue(numberPicker));
            slideDown();
        }
    }

    private void slideDown() {
        // dismiss is handed to slideToDown as its callback instead of being called at once, so
        // removing the fragment waits on the animation helper.
        AnimationUtil.slideToDown(rootView, () -> {
            dismiss();
        });
    }


}
