/*
 * Callback that receives the chosen position and a value, which list-mode callers pass as null.
 */
package com.tuya.smart.androiddefaultpanelbase.common.dialog;

public interface BottomDialogListener {
    void onClick(int position, Object value);
}
