/*
 * Handles a failed device registration with backoff: while retries remain, it waits the current
 * delay and calls registerDevice again with one fewer retry and double the delay. Once no retries
 * remain, it logs the error to Crashlytics and logcat and passes it to the callback.
 */
package tw.rendalia.norsatra

import android.content.Context
import android.util.Log
import com.aylanetworks.aylasdk.error.AylaError
import com.aylanetworks.aylasdk.error.ErrorListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Timer
import java.util.TimerTask

class RegisterDeviceErrorListener(private val manager: AylaBLEWifiSetupManager, private val retryCount: Int, private val callback: (Any?) -> Unit, private val context: Context, private val delay: Long) : ErrorListener {
    override fun onErrorResponse(error: AylaError?) {
       // At zero, the error goes to the callback instead of scheduling another attempt.
       if(retryCount == 0){
            FirebaseCrashlytics.getInstance().log("registerDevice failure: $error")
            Log.d(AylaBLEWifiSetupManager.TAG, "registerDevice failure $error")
            callback(error)
            return
        }

        val timer = Timer()
        timer.schedule(object : TimerTask(){
            override fun run() {
                // Cancelling here stops this one-shot timer's thread after the task; a delay of
                // 500 passes 1000 to the next attempt.
                timer.cancel()
                manager.registerDevice(context, retryCount - 1, delay * 2, callback)
            }
        }, delay)
    }
}
