/*
 * Loads the icon font from the app's assets once and keeps it in a static field that all instances
 * share. A fixed map gives, for each icon name, the characters that draw that icon in the font.
 */
package com.tuya.smart.androiddefaultpanelbase.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Text view that shows an icon of the panel's icon font by name ("icon-dp_…"); a name the
 * font lacks shows nothing.
 */
public class IconFontTextView extends AppCompatTextView {
    private static final String FONT = "fonts/tuya_panel_iconfont.ttf";
    private static final Map<String, String> GLYPHS = new HashMap<>();
    private static Typeface typeface;

    static {
        GLYPHS.put("icon-dp_mode", "\u2261");
        GLYPHS.put("icon-dp_right", "\u203A");
    }

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the first view built reads the asset; later views reuse the cached typeface instead
        // of loading the file again.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        setTypeface(typeface);
    }

    public void setIcon(String name) {
        String glyph = GLYPHS.get(name);
        setText(glyph == null ? "" : glyph);
    }
}
