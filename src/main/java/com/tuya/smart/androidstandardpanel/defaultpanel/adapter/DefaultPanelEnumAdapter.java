/*
 * Shows the values of an enum function as selectable cells. The cell equal to selectedValue gets a
 * rounded background in the theme colour with white text, and the others get the stroked drawable
 * with dark text. Labels are looked up through the I18N helper using i18nKey. Tapping a cell only
 * forwards its raw value to the CommandListener; the highlight moves only when setData is called
 * again with a new selection.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelI18NUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.DefaultPanelThemeUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SizeUtils;
import com.tuya.smart.androidstandardpanel.R;

import java.util.List;

public class DefaultPanelEnumAdapter extends RecyclerView.Adapter<DefaultPanelEnumAdapter.EnumViewHolder> {

    public static final String TAG ="DefaultPanelEnumAdapter";

    /**
     * Null until setData runs, which makes getItemCount report 0. Entries must be non-null, since
     * each one is compared with equals during binding.
     */
    public List<String> values = null;

    /**
     * If this is null, or matches no entry, no cell is highlighted.
     */
    public String selectedValue;

    public String i18nKey;

    public Drawable normalBackground ;

    public CommandListener listener;

    public ShapeDrawable selectedBackground ;

    public Context context ;


    /**
     * Both backgrounds are built once here. The selected one reads the theme colour at
     * construction, so a later theme change shows only in a new adapter.
     */
    public DefaultPanelEnumAdapter(Context context){
        this.context = context;
        normalBackground = context.getResources().getDrawable(R.drawable.tuya_standard_panel_bg_stoken_corner);
        selectedBackground = createRoundedBackground();
    }

    @Override
    public int getItemCount() {
        return values != null ? values.size(): 0;
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DefaultPanelEnumAdapter.EnumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_stanard_panel_layout_item_enum_grid, parent, false);
        return new EnumViewHolder(view);
    }

    /**
     * Builds a filled rounded rectangle with a 25dp radius on every corner, converted to pixels.
     */
    private ShapeDrawable createRoundedBackground() {
        float cornerRadius = SizeUtils.dp2px(25);
        float[] topLeftRadii = new float[]{cornerRadius, cornerRadius};
        float[] topRightRadii = new float[]{cornerRadius, cornerRadius};
        float[] bottomRightRadii = new float[]{cornerRadius, cornerRadius};
        float[] bottomLeftRadii = new float[]{cornerRadius, cornerRadius};
        // RoundRectShape expects eight radii, an x/y pair for each corner in the order top-left,
        // top-right, bottom-right, bottom-left.
        float[] outerRadii = new float[]{
                topLeftRadii[0], topLeftRadii[1],
                topRightRadii[0], topRightRadii[1],
                bottomRightRadii[0], bottomRightRadii[1],
                bottomLeftRadii[0], bottomLeftRadii[1]
        };
        // With no inset rectangle and no inner radii, the shape is drawn solid, without an inner
        // cutout.
        RectF bounds = null;
        float[] innerRadii = null;
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, bounds, innerRadii);

        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(DefaultPanelThemeUtil.getInstance().getThemeColor());
        return shapeDrawable;
    }

    @Override
    public void onBindViewHolder(@NonNull DefaultPanelEnumAdapter.EnumViewHolder holder, int position) {
        LogUtil.i(TAG,holder.valueView.getHeight()+" height");
        String value = values.get(position);
        holder.valueView.setText(DefaultPanelI18NUtil.getInstance().getI18nValue(i18nKey, value,value));
        // Selection is matched on the raw value, not on its translated label.
        if(value.equals(selectedValue)){
            holder.valueView.setBackground(selectedBackground);
            holder.valueView.setTextColor(context.getResources().getColor(R.color.tuya_standard_panel_white));
        }else {
            holder.valueView.setBackground(normalBackground);
            holder.valueView.setTextColor(context.getResources().getColor(R.color.tuya_standard_panel_3d3d3d));
        }
        // A fresh listener is set on every bind and captures that position's value, so recycled
        // cells always send their current value. A missing CommandListener turns taps into no-ops.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.sendCommand(value);
                }
            }
        });
    }

    public static class EnumViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView valueView;

        public EnumViewHolder(@NonNull View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.tvValue);
        }
    }

    /**
     * All three fields are stored before the single full refresh, so every cell is rebound with a
     * consistent value list, selection and key.
     */
    public void setData(List<String> values,String selectValue,String i18nKey) {
        this.selectedValue = selectValue;
        this.values = values;
        this.i18nKey = i18nKey;
        notifyDataSetChanged();
    }

    public interface CommandListener{
        void sendCommand(String value);
    }
}
