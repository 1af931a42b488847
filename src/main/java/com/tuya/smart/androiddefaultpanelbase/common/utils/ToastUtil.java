/*
 * Shows short, centred toasts built from custom layouts, one for plain messages and one for
 * success messages. Both methods follow the same steps and differ only in the layout they inflate.
 */
package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tuya.smart.androiddefaultpanelbase.R;

public class ToastUtil {

    public static void showCommonToast(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and must contain a TextView with id tvMessage
        // for the next lines to work.
        View inflate = inflater.inflate(R.layout.tuya_standard_panel_toast_common, null);
        TextView tvMessage = inflate.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        // The toast is built on the application context rather than the caller's context. It is
        // shown centred and shifted 20 pixels down.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
    }

    public static void showSuccessToast(Context context, String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.tuya_standard_panel_toast_success, null);
        TextView tvMessage = inflate.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
    }

}
