/*
 * Checks the rules that the default panel's cards depend on. A small builder makes panel items,
 * and each test feeds them to the formatter, the property parsers, the adapter's view-type mapping
 * and the writability check. The tests cover how a value data point is scaled and given its unit,
 * how value and enum ranges are listed from the property JSON, which card each element and schema
 * type picks, and which pairs of access mode and schema type count as writable.
 */
package com.tuya.smart.androidstandardpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tuya.smart.androiddefaultpanel.bean.DefaultPanelItemBean;
import com.tuya.smart.androiddefaultpanelbase.common.utils.MathUtil;
import com.tuya.smart.androiddefaultpanelbase.common.utils.SchemaTypeUtil;
import com.tuya.smart.androiddefaultpanelbase.util.PropertyUtils;
import com.tuya.smart.androidstandardpanel.defaultpanel.adapter.DefaultPanelAdapter;
import com.tuya.smart.androidstandardpanel.defaultpanel.util.DefaultPanelValueFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The rules the cards rest on. */
@RunWith(RobolectricTestRunner.class)
public class PanelRulesTest {

    /**
     * Builds an item whose code is always "dp". The property argument is the schema JSON as text,
     * and dps is the current value. The Java type of dps matters: a String value on a value item
     * formats as 0, not as its number.
     */
    private static DefaultPanelItemBean item(String element, String type, String property, Object dps) {
        DefaultPanelItemBean item = new DefaultPanelItemBean();
        item.setCode("dp");
        item.setElement(element);
        item.setSchemaType(type);
        item.setProperty(property);
        item.setDps(dps);
        return item;
    }

    @Test
    public void formatsValuesByScaleAndUnit() {
        String temp = "{\"unit\":\"℃\",\"min\":-200,\"max\":600,\"scale\":1,\"step\":5}";
        // Scale 1 moves the decimal point one place, so 205 / 10^1 = 20.5, and the unit from the
        // JSON is appended after it.
        assertEquals("20.5℃", DefaultPanelValueFormatter.formatValue(item("MIDDLE", "value", temp, 205)));
        // A value smaller than one whole unit keeps its sign: -5 / 10 = -0.5 gives "-0.5℃", not
        // "0.5℃" or "0℃".
        assertEquals("-0.5℃", DefaultPanelValueFormatter.formatValue(item("MIDDLE", "value", temp, -5)));
        // With no scale and no unit in the JSON, the integer is shown as it is, with nothing
        // appended.
        assertEquals("7", DefaultPanelValueFormatter.formatValue(item("MIDDLE", "value", "{\"max\":9}", 7)));
        // The dps here is the String "7", not a number, so it is not parsed and formats as 0.
        assertEquals("0", DefaultPanelValueFormatter.formatValue(item("MIDDLE", "value", temp, "7")));
    }

    @Test
    public void valueRangesStepFromMinToMax() {
        // The list runs min, min + step and so on, and it includes max when max falls on a step:
        // 0, 5, 10.
        assertEquals(Arrays.asList(0, 5, 10), PropertyUtils.getValueList("{\"min\":0,\"max\":10,\"step\":5}"));
        // With max 9, the step after 5 would be 10, which is past max, so the list stops at 5.
        assertEquals(Arrays.asList(0, 5), PropertyUtils.getValueList("{\"min\":0,\"max\":9,\"step\":5}"));
        // A min above max gives an empty list, not an error.
        assertEquals(Collections.emptyList(), PropertyUtils.getValueList("{\"min\":3,\"max\":2,\"step\":1}"));
        assertEquals(350, MathUtil.getNumberWithStep(348, 5, 350));
        // Enum options come from the range array in its own order.
        assertEquals(Arrays.asList("auto", "manual", "eco"), PropertyUtils.getEnumList("{\"range\":[\"auto\",\"manual\",\"eco\"]}"));
    }

    @Test
    public void schemaTypesPickCardsAndWritability() {
        // The items are set directly on the field, and no view is created, so only the mapping
        // from item to view type is checked.
        DefaultPanelAdapter adapter = new DefaultPanelAdapter();
        adapter.items = Arrays.asList(item("MIDDLE", "bool", "{}", true), item("MIDDLE", "Integer", "{}", 1),
                item("LARGE", "enum", "{}", "a"), item("LARGE", "bitmap", "{}", 0), item("SMALL", "bool", "{}", true));
        assertEquals(DefaultPanelAdapter.MIDDLE_BOOLEAN_TYPE, adapter.getItemViewType(0));
        // A type spelled "Integer" gets the common middle card, not the boolean one.
        assertEquals(DefaultPanelAdapter.MIDDLE_COMMON_TYPE, adapter.getItemViewType(1));
        assertEquals(DefaultPanelAdapter.LARGE_ENUM_TYPE, adapter.getItemViewType(2));
        // A LARGE element gets its own card only for enum; a LARGE bitmap falls back to the common
        // middle card.
        assertEquals(DefaultPanelAdapter.MIDDLE_COMMON_TYPE, adapter.getItemViewType(3));
        // SMALL elements take the small common card, even when the type is bool.
        assertEquals(DefaultPanelAdapter.SMALL_COMMON_TYPE, adapter.getItemViewType(4));

        assertTrue(SchemaTypeUtil.isWritableType("rw", "value"));
        // A null access mode does not block writing, and the type name "Boolean" counts as
        // writable.
        assertTrue(SchemaTypeUtil.isWritableType(null, "Boolean"));
        assertFalse(SchemaTypeUtil.isWritableType("ro", "enum"));
        // The string and bitmap types are not writable even when the mode is "rw".
        assertFalse(SchemaTypeUtil.isWritableType("rw", "string"));
        assertFalse(SchemaTypeUtil.isWritableType("rw", "bitmap"));
    }
}
