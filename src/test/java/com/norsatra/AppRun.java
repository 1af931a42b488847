package com.norsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the real Application and a launcher activity under Robolectric
 * and lets a user drive it. -Dapp=tuya|ayla|panel picks the start, -Dsteps=FILE the user's steps
 * (one a line, read as each arrives, so a named pipe works too). See README.md.
 */
@RunWith(RobolectricTestRunner.class)
// a phone of today (Robolectric's default screen is 320x470dp); JobRunner runs the work of the app's job services
@Config(qualifiers = "w411dp-h891dp", shadows = com.norsatra.frontier.JobRunner.class)
public class AppRun {
    private static final List<String> STAND_IN_TAGS = Arrays.asList("TuyaCloud", "AylaCloud");
    private static final List<String> FRAME_IDS = Arrays.asList("decor_content_parent", "action_bar_root",
            "action_bar_container", "action_bar", "action_context_bar", "content");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    private int logsSeen;
    private final java.util.Set<android.app.Notification> notificationsSeen = new java.util.HashSet<>();
    private final java.util.Set<Activity> linked = new java.util.HashSet<>(); // opened by a link step

    @Test
    public void run() throws Exception {
        String app = System.getProperty("app", "tuya");
        // the radios of the house the Ayla line's thermostats are set up in
        if (app.equals("ayla")) {
            com.norsatra.frontier.HomeRadio.setUp(RuntimeEnvironment.getApplication());
            com.google.maps.geocoding.GeocodingServer.start(RuntimeEnvironment.getApplication().getString(com.norsatra.frontier.R.string.geocoding_url));
        }
        // -Dqualifiers=mcc001 (QUALIFIERS=mcc001 ./run ...) starts in a resource variant, e.g. the heat/cool screens
        if (!System.getProperty("qualifiers", "").isEmpty()) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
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
                    if (app.equals("ayla")) com.norsatra.frontier.HomeRadio.update(RuntimeEnvironment.getApplication());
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
            case "tap": tap(enabled(view(w), w)); break;
            case "longpress": // the press reaches the first view up the tree that takes it (e.g. a list cell)
                for (View v = enabled(view(w), w); v != null && !v.performLongClick(); ) {
                    v = v.getParent() instanceof View ? (View) v.getParent() : null;
                }
                break;
            case "drag":
                String[] to = w[2].split("\\s+");
                drag(view(w[1], to.length > 1 ? Integer.parseInt(to[0]) : 0), view(to[to.length - 1], 0));
                break;
            case "type": ((TextView) view(w[1], 0)).setText(w.length > 2 ? w[2] : ""); break;
            case "check": ((CompoundButton) view(w)).performClick(); break;
            case "seek":
                View bar = view(w[1], 0);
                if (bar instanceof NumberPicker) ((NumberPicker) bar).setValue(Integer.parseInt(w[2]));
                else if (bar instanceof DatePicker) {
                    String[] ymd = w[2].split("-"); // a date picker's day: seek datePicker 2026-12-31
                    ((DatePicker) bar).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                } else if (bar instanceof TimePicker) {
                    String[] hm = w[2].split(":"); // a time picker's time: seek timePicker 18:00
                    ((TimePicker) bar).setHour(Integer.parseInt(hm[0]));
                    ((TimePicker) bar).setMinute(Integer.parseInt(hm[1]));
                } else seek((SeekBar) bar, Integer.parseInt(w[2]));
                break;
            case "back": top().onBackPressed(); break;
            case "dialog": pressDialog(String.join(" ", Arrays.copyOfRange(w, 1, w.length))); break;
            case "wait":
                long ms = (long) (Double.parseDouble(w[1]) * 1000);
                // in real time too, for the app's timer threads
                for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
                    ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                break;
            case "location":
                com.google.android.gms.location.LocationServices.setPosition(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                break;
            case "wifi":
                WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
                shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder()
                        .setSsid(w[1].getBytes(StandardCharsets.UTF_8)).setRssi(-60).build());
                if (w.length > 2) com.norsatra.frontier.HomeRadio.keepPassword(wifi, w[1], w[2]); // the network's password
                break;
            case "link": // a link the user opens, e.g. in a mail: an intent: URI
                try {
                    start(Intent.parseUri(w[1], Intent.URI_INTENT_SCHEME));
                    linked.add(top());
                } catch (java.net.URISyntaxException e) {
                    throw new IllegalArgumentException(e);
                }
                break;
            case "notification": pressNotification(String.join(" ", Arrays.copyOfRange(w, 1, w.length))); break;
            case "show": break;
            default: throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    /** A disabled view takes no tap, as on a phone. */
    private static View enabled(View v, String[] w) {
        if (!v.isEnabled()) throw new IllegalArgumentException(w[1] + " is disabled: nothing happens");
        return v;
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

    /**
     * A finger puts the bar's thumb at VALUE, as on a phone: it touches the thumb, moves to VALUE's place and lets go.
     * A touch listener of the bar's, where it has one, takes the touches; a plain bar moves and tells its listener.
     * The bar reads the finger to the whole pixel: the finger ends on one, and touches the thumb off its middle by as
     * much, which the bar keeps, so that it lands on VALUE even where a step is narrower than a pixel.
     */
    private static void seek(SeekBar bar, int value) {
        float end = Math.round(place(bar, value)), start = place(bar, bar.getProgress()) + end - place(bar, value);
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float x = i == 0 ? start : end;
            bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], x, bar.getHeight() / 2f, 0));
        }
    }

    /** Where a value lies on the bar: a quarter step past its place, since a bar rounds the position and a touch listener may cut it off. */
    private static float place(SeekBar bar, int value) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return bar.getPaddingLeft() + (value - bar.getMin() + 0.25f) * width / (bar.getMax() - bar.getMin());
    }

    /** A finger holds FROM, moves onto TO and lets go; a drag that the app starts is dropped by the system on TO. */
    private static void drag(View from, View to) {
        ShadowWindowManagerGlobal.clearLastDragClipData();
        long down = SystemClock.uptimeMillis();
        int[] a = center(from), b = center(to); // on the screen
        from.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        try {
            Thread.sleep(600); // a hold the app times by the wall clock
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL}) {
            from.dispatchTouchEvent(MotionEvent.obtain(down, now, action, b[0], b[1], 0));
        }
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        if (clip == null) return; // the app follows the finger itself
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            to.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setClipData(clip)
                    .setClipDescription(clip.getDescription()).setResult(true).build());
        }
    }

    private static int[] center(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** A click; on a view that reads touches itself, a touch; on a cell of a list without its own click, the list's item click. */
    private static void tap(View v) {
        if (v.performClick()) return;
        if (hasTouchListener(v)) {
            int[] at = center(v);
            long down = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
            return;
        }
        for (View cell = v; cell.getParent() instanceof View; cell = (View) cell.getParent()) {
            if (cell.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) cell.getParent();
                int position = list.getPositionForView(cell);
                list.performItemClick(cell, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private static boolean hasTouchListener(View v) {
        try {
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(v);
            if (listeners == null) return false;
            Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An item of the open dialog's list, else its button. */
    private void pressDialog(String text) {
        Dialog d = openDialog();
        android.widget.ListView items = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (text.equalsIgnoreCase(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                return;
            }
        }
        dialogButton(text).performClick();
    }

    private Button dialogButton(String text) {
        Dialog d = openDialog();
        for (int id : new int[] {android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            Button b = d == null ? null : d.findViewById(id);
            if (b != null && b.getVisibility() == View.VISIBLE && text.equalsIgnoreCase(b.getText().toString())) return b;
        }
        throw new IllegalArgumentException("no dialog button " + text);
    }

    private static List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Presses the button with this text of the newest notification that has one. */
    private static void pressNotification(String text) {
        List<android.app.Notification> all = notifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            android.app.Notification.Action[] actions = all.get(i).actions;
            for (int a = 0; actions != null && a < actions.length; a++) {
                if (!text.equalsIgnoreCase(String.valueOf(actions[a].title))) continue;
                try {
                    actions[a].actionIntent.send();
                    return;
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no notification button " + text);
    }

    private static Dialog openDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // the activities below the top are stopped already: destroy them, and one that has finished
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        while (!stack.isEmpty() && (clear || stack.get(stack.size() - 1).get().isFinishing())) {
            stack.remove(stack.size() - 1).destroy();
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
                if (!linked.remove(top)) { // nobody waits for the result of a screen a link opened
                    shadowOf(below).receiveResult(new Intent(top.getIntent()), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                close(done);
                stack.get(stack.size() - 1).restart().resume(); // stopped: onRestart and onStart first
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
        for (android.app.Notification n : notifications()) {
            if (!notificationsSeen.add(n)) continue;
            StringBuilder line = new StringBuilder("notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            for (int i = 0; n.actions != null && i < n.actions.length; i++) line.append(" [").append(n.actions[i].title).append(']');
            System.out.println(line);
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
            if (v.isSelected()) line.append(" [selected]");
            // the picture a user sees on an image (the heat/cool screens show the device's state only so)
            if (v instanceof android.widget.ImageView && v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() > 0) {
                line.append(" image=").append(v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId()));
            }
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
