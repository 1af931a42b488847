package com.norsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the real Application and a launcher activity under Robolectric
 * and lets a user drive it. -Dapp=tuya|ayla|panel picks the start, -Dsteps=FILE the user's steps
 * (one a line, read as each arrives, so a named pipe works too). See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static final List<String> STAND_IN_TAGS = Arrays.asList("TuyaCloud", "AylaCloud");
    private static final List<String> FRAME_IDS = Arrays.asList("decor_content_parent", "action_bar_root",
            "action_bar_container", "action_bar", "action_context_bar", "content");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    private int logsSeen;

    @Test
    public void run() throws Exception {
        String app = System.getProperty("app", "tuya");
        start(new Intent(Intent.ACTION_MAIN).setClassName("com.norsatra.frontier", launcher(app)));
        print("start " + app);
        String steps = System.getProperty("steps", "");
        if (steps.isEmpty()) return;
        try (BufferedReader in = new BufferedReader(new FileReader(steps))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                try {
                    step(line.split("\\s+", 3));
                } catch (RuntimeException | AssertionError e) {
                    System.out.println("! " + e);
                }
                settle();
                print(line);
            }
        }
    }

    private static String launcher(String app) {
        switch (app) {
            case "ayla": return "com.norsatra.frontier.activity.LoginActivity";
            case "panel": return "com.tuya.smart.panelhost.PanelHostActivity";
            default: return "com.norsatra.flavor.activity.LogoActivity";
        }
    }

    private void step(String[] w) throws IOException {
        switch (w[0]) {
            case "tap": view(w).performClick(); break;
            case "longpress": view(w).performLongClick(); break;
            case "type": ((TextView) view(w[1], 0)).setText(w.length > 2 ? w[2] : ""); break;
            case "check": ((CompoundButton) view(w)).performClick(); break;
            case "seek":
                View bar = view(w[1], 0);
                if (bar instanceof NumberPicker) ((NumberPicker) bar).setValue(Integer.parseInt(w[2]));
                else seek((SeekBar) bar, Integer.parseInt(w[2]));
                break;
            case "back": top().onBackPressed(); break;
            case "dialog": dialogButton(String.join(" ", Arrays.copyOfRange(w, 1, w.length))).performClick(); break;
            case "wait":
                long ms = (long) (Double.parseDouble(w[1]) * 1000);
                ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            case "location":
                com.google.android.gms.location.LocationServices.setPosition(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                break;
            case "show": break;
            default: throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    private View view(String[] w) {
        return view(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
    }

    /** The Nth visible view with that id name, in the open dialog first, else in the activity. */
    private View view(String idName, int n) {
        List<View> found = new ArrayList<>();
        Dialog dialog = openDialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), idName, found);
        if (found.isEmpty()) collect(top().getWindow().getDecorView(), idName, found);
        if (found.size() <= n) throw new IllegalArgumentException("no visible view " + idName + " " + n);
        return found.get(n);
    }

    private void collect(View v, String idName, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (idName.equals(idName(v))) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), idName, out);
        }
    }

    private static void seek(SeekBar bar, int value) {
        bar.setProgress(value);
        try {
            Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
            f.setAccessible(true);
            SeekBar.OnSeekBarChangeListener l = (SeekBar.OnSeekBarChangeListener) f.get(bar);
            if (l != null) {
                l.onStartTrackingTouch(bar);
                l.onProgressChanged(bar, bar.getProgress(), true);
                l.onStopTrackingTouch(bar);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Button dialogButton(String text) {
        Dialog d = openDialog();
        if (d instanceof AlertDialog) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) d).getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE && text.equalsIgnoreCase(b.getText().toString())) return b;
            }
        } else if (d instanceof androidx.appcompat.app.AlertDialog) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button b = ((androidx.appcompat.app.AlertDialog) d).getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE && text.equalsIgnoreCase(b.getText().toString())) return b;
            }
        }
        throw new IllegalArgumentException("no dialog button " + text);
    }

    private static Dialog openDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(c, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already paused or stopped
        }
    }

    /** Runs the main looper and follows the activities the app starts and finishes. */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            Activity top = top();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null) {
                    System.out.println("intent: " + next.getAction() + " " + next.getData());
                } else {
                    start(next);
                }
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Activity below = top();
                shadowOf(below).receiveResult(new Intent(top.getIntent()), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                close(done);
                stack.get(stack.size() - 1).resume();
                continue;
            }
            break;
        }
    }

    private void print(String step) {
        System.out.println("== " + step);
        Activity top = top();
        System.out.println("activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        dump(top.getWindow().getDecorView(), "  ");
        Dialog d = openDialog();
        if (d != null) {
            System.out.println("dialog: " + d.getClass().getSimpleName());
            dump(d.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (STAND_IN_TAGS.contains(item.tag)) System.out.println("log " + item.tag + ": " + item.msg);
        }
        System.out.flush();
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        if (id != null && (FRAME_IDS.contains(id) || "android".equals(v.getResources().getResourcePackageName(v.getId())))) id = null;
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (id != null || text) {
            StringBuilder line = new StringBuilder(indent).append(id == null ? "-" : id)
                    .append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
            if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [checked]" : " [unchecked]");
            if (v instanceof SeekBar) line.append(" value=").append(((SeekBar) v).getProgress());
            if (!v.isEnabled()) line.append(" (disabled)");
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
