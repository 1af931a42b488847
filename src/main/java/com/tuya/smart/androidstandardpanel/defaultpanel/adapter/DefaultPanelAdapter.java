/*
 * Renders a list of DefaultPanelItemBean as rows of seven kinds. getItemViewType picks a kind from
 * the item's size flags and schema type, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder casts the holder back and passes the item to its view's setData.
 * The three methods must agree on the constants: a holder built for one type is always cast to
 * that type's class when bound. The list is replaced wholesale through setItems.
 */
package com.tuya.smart.androidstandardpanel.defaultpanel.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.LogUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SchemaTypeUtil;
import com.tuya.smart.androidstandardpanel.R;
import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeBooleanItem;
import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeEnumItem;
import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeIntegerItem;
import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelLargeStringItem;
import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelMiddleBooleanItem;
import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelMiddleCommonItem;
import com.tuya.smart.androidstandardpanel.defaultpanel.item.DefaultPanelSmallCommonItem;
import com.tuya.smart.androidstandardpanel.defaultpanel.viewholder.DefaultPanelLargeBooleanViewHolder;
import com.tuya.smart.androidstandardpanel.defaultpanel.viewholder.DefaultPanelLargeEnumViewHolder;
import com.tuya.smart.androidstandardpanel.defaultpanel.viewholder.DefaultPanelLargeIntegerViewHolder;
import com.tuya.smart.androidstandardpanel.defaultpanel.viewholder.DefaultPanelLargeStringViewHolder;
import com.tuya.smart.androidstandardpanel.defaultpanel.viewholder.DefaultPanelMiddleBooleanViewHolder;
import com.tuya.smart.androidstandardpanel.defaultpanel.viewholder.DefaultPanelMiddleCommonViewHolder;
import com.tuya.smart.androidstandardpanel.defaultpanel.viewholder.DefaultPanelSmallCommonViewHolder;

import java.util.List;

public class DefaultPanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "DefaultPanelAdapter";

    /**
     * Null until setItems runs, which makes getItemCount report 0. The list is kept by reference,
     * so changing it outside the adapter changes what gets bound.
     */
    public List<DefaultPanelItemBean> items = null;

    /**
     * The view-type codes are grouped by hundreds: 100s for large rows, 200s for middle rows, 300
     * for small rows.
     */
    public static final int LARGE_BOOLEAN_TYPE = 100;
    public static final int LARGE_ENUM_TYPE = 101;
    public static final int LARGE_INTEGER_TYPE = 102;
    public static final int LARGE_STRING_TYPE = 103;

    public static final int MIDDLE_BOOLEAN_TYPE = 200;
    public static final int  MIDDLE_COMMON_TYPE = 201;

    public static final int SMALL_COMMON_TYPE = 300;

    /**
     * notifyDataSetChanged rebinds every visible row, so row kinds are computed again for the new
     * list.
     */
    public void setItems(List<DefaultPanelItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each branch below returns one of the seven constants, so the default branches in create
        // and bind are never reached through this method.
        DefaultPanelItemBean item = items.get(position);
        String schemaType = item.getSchemaType();
        // A large item whose schema type matches none of the four checks does not return here. It
        // drops to the fallback at the end and is shown as a middle row.
        if(item.isLargeItem()) {
            if(SchemaTypeUtil.isIntegerType(schemaType)) {
                return LARGE_INTEGER_TYPE;
            }
            if(SchemaTypeUtil.isEnumType(schemaType)) {
                return LARGE_ENUM_TYPE;
            }
            if(SchemaTypeUtil.isBooleanType(schemaType)) {
                return LARGE_BOOLEAN_TYPE;
            }
            if(SchemaTypeUtil.isStringType(schemaType)) {
                return LARGE_STRING_TYPE;
            }
        }else if(item.isMiddleItem()){
            if(SchemaTypeUtil.isBooleanType(schemaType)) {
                return MIDDLE_BOOLEAN_TYPE;
            }
            return MIDDLE_COMMON_TYPE;
        }
        else if(item.isSmallItem()){
            return SMALL_COMMON_TYPE;
        }
        // Reached for items that are none of large, middle or small, and for large items with an
        // unrecognized schema type. For example, a large item with an unrecognized type is not
        // boolean, so it becomes MIDDLE_COMMON_TYPE.
        if(SchemaTypeUtil.isBooleanType(schemaType)) {
            return MIDDLE_BOOLEAN_TYPE;
        }
        return MIDDLE_COMMON_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Logs every bind with its view type, element, schema type and position.
        LogUtil.i(TAG,"viewType = " + holder.getItemViewType()
                + " element = "+ items.get(position).getElement() + " schemaType = " + items.get(position).getSchemaType() + " position = "+position);
        DefaultPanelItemBean item = items.get(position);
        int viewType = holder.getItemViewType();
        // The switch uses the holder's own view type rather than recomputing it, so the cast
        // always matches the class built in onCreateViewHolder for that type.
        switch (viewType){
            case LARGE_BOOLEAN_TYPE:
                ((DefaultPanelLargeBooleanViewHolder)holder).item.setData(item);
                break;
            case LARGE_ENUM_TYPE:
                ((DefaultPanelLargeEnumViewHolder)holder).item.setData(item);
                break;
            case LARGE_INTEGER_TYPE:
                ((DefaultPanelLargeIntegerViewHolder)holder).item.setData(item);
                break;
            case LARGE_STRING_TYPE:
                ((DefaultPanelLargeStringViewHolder)holder).item.setData(item);
                break;
            case MIDDLE_BOOLEAN_TYPE:
                ((DefaultPanelMiddleBooleanViewHolder)holder).item.setData(item);
                break;
            case MIDDLE_COMMON_TYPE:
                ((DefaultPanelMiddleCommonViewHolder)holder).item.setData(item);
                break;
            case SMALL_COMMON_TYPE:
                ((DefaultPanelSmallCommonViewHolder)holder).item.setData(item);
                break;
            // Unknown types bind nothing. This is unreachable, since getItemViewType yields only
            // the listed codes.
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each layout's root view must be the matching item widget class, because the inflated
        // root is cast straight to it. Inflating with attachToRoot false lets RecyclerView add the
        // row itself.
        switch (viewType){
            case LARGE_BOOLEAN_TYPE:
                DefaultPanelLargeBooleanViewHolder large_boolean_holder = new DefaultPanelLargeBooleanViewHolder(
                        (DefaultPanelLargeBooleanItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_large_boolean, parent,false));
                return large_boolean_holder;
            case LARGE_ENUM_TYPE:
                DefaultPanelLargeEnumViewHolder large_enum_holder = new DefaultPanelLargeEnumViewHolder(
                        (DefaultPanelLargeEnumItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_large_enum, parent,false));
                return large_enum_holder;
            case LARGE_INTEGER_TYPE:
                DefaultPanelLargeIntegerViewHolder large_integer_holder = new DefaultPanelLargeIntegerViewHolder(
                        (DefaultPanelLargeIntegerItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_large_integer, parent,false));
                return large_integer_holder;
            case LARGE_STRING_TYPE:
                DefaultPanelLargeStringViewHolder large_string_holder = new DefaultPanelLargeStringViewHolder(
                        (DefaultPanelLargeStringItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_large_string, parent,false));
                return large_string_holder;
            case MIDDLE_BOOLEAN_TYPE:
                DefaultPanelMiddleBooleanViewHolder middle_Boolean_holder = new DefaultPanelMiddleBooleanViewHolder(
                        (DefaultPanelMiddleBooleanItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_middle_boolean, parent,false));
                return middle_Boolean_holder;
            case MIDDLE_COMMON_TYPE:
                DefaultPanelMiddleCommonViewHolder middle_holder = new DefaultPanelMiddleCommonViewHolder(
                        (DefaultPanelMiddleCommonItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_middle_common, parent,false));
                return middle_holder;
            case SMALL_COMMON_TYPE:
                DefaultPanelSmallCommonViewHolder small_holder = new DefaultPanelSmallCommonViewHolder(
                        (DefaultPanelSmallCommonItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_small_common, parent,false));
                return small_holder;
            // Falls back to the common middle row, the same layout as MIDDLE_COMMON_TYPE.
            default:
                DefaultPanelMiddleCommonViewHolder holder = new DefaultPanelMiddleCommonViewHolder(
                        (DefaultPanelMiddleCommonItem)LayoutInflater.from(parent.getContext()).inflate(R.layout.tuya_standard_panel_layout_item_middle_common, parent,false));
                return holder;
        }
    }
}
