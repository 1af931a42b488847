/*
 * Adds nothing to Button; its one constructor is the one XML inflation calls.
 */
package com.norsatra.frontier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
