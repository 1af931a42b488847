/*
 * Keeps one lazily created helper that stores a caller's callback and, in doTest, reports success
 * from the flag it is given, beside adjustable timing values.
 */
package tw.rendalia.norsatra;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;

@Deprecated
public class DeviceConnectionHelper {

    private static final String TAG = "DeviceConnectionHelper";

    public interface ConnectionCallback {
        void onSuccess();

        void onFailure();
    }

    private static DeviceConnectionHelper helper;
    private ConnectionCallback callback;

    /**
     * Builds the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static DeviceConnectionHelper getHelper() {
        if (helper == null) {
            helper = new DeviceConnectionHelper();
        }
        return helper;
    }

    /**
     * Defaults are 10,000 ms for the timeout, 1,000 ms for cloud polling and 200 ms for polling.
     */
    private int timeoutMilliSecond = 10 * 1000;
    private int cloudPollingMilliSecond = 1 * 1000;
    private int pollingMilliSecond = 200;

    String startTime = "";
    String oldStartTime = "";

    private Timer deviceInfoTimer = null;
    private Timer timeoutTimer = null;
    private Timer refreshTimer = null;

    private SimpleDateFormat ISO8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);

    /**
     * Any int is stored as given, including zero or negative values.
     */
    public void setTimeoutMilliSecond(int timeoutMilliSecond) {
        this.timeoutMilliSecond = timeoutMilliSecond;
    }

    public void doTest(Activity activity, String password, boolean success, ConnectionCallback callback) {
        // The callback is kept before the flag is checked, so it is stored even when success is
        // false.
        this.callback = callback;

        // Only reports success; failure is never signalled here
        if(success) {
            callback.onSuccess();
        }
    }

}
