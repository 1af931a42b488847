package com.norsatra.frontier;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.norsatra.frontier.activity.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

// The protocol helpers are those of tw.rendalia.kikit.Util; these are the screens' own.
public class Util extends tw.rendalia.kikit.Util {
    private static boolean started;

    // The system kills the process when a runtime permission is revoked and brings back only the
    // top screen, without the app's state: go through the first screen again.
    public static void restartAppIfPermissionIsRevoked(Activity activity) {
        if (activity instanceof LoginActivity) started = true;
        if (started) return;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static ProgressDialog getProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    // "H:mm" -> "AM 09:00"
    public static String get12hTimeFrom24h(String time) {
        try {
            return new SimpleDateFormat("a hh:mm", Locale.US).format(new SimpleDateFormat("H:mm", Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static String getFormat2String(int value) {
        return getFormat2String(String.valueOf(value));
    }

    // four hex digits, high byte first
    public static int parseHex4(String value) {
        return Integer.parseInt(value, 16);
    }
}
