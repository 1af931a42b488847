/*
 * Timeout task for an access-point scan: it clears the manager's pending scanWifiCompletion, then
 * reports null devices and a timeout exception to the completion on the main thread.
 */
package tw.rendalia.norsatra

import android.util.Log
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScanForAccessPointsTimerTask(private val manager: AylaBLEWifiSetupManager, val completion: (devices: ArrayList<AylaBLEWifiSetupManager.WiFiScanResult>?, err: Exception?) -> Unit) : TimerTask(){
    override fun run() {
        Log.w(AylaBLEWifiSetupManager.TAG, "scanForAccessPoints timeout")
        manager.scanWifiCompletion = null
        GlobalScope.launch(Dispatchers.Main) { completion.invoke(null, Exception("scanForAccessPoints timeout")) }
    }

}
