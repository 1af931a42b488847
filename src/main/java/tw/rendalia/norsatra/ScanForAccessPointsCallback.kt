/*
 * Completion wrapper for an access-point scan: it cancels the timeout timer held in the shared
 * reference, then forwards the devices and error to the caller's completion on the main thread.
 */
package tw.rendalia.norsatra

import java.util.ArrayList
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScanForAccessPointsCallback(private val timeoutTimer: Ref.ObjectRef<Timer>,
                                  private val completion: (devices: ArrayList<AylaBLEWifiSetupManager.WiFiScanResult>?, err: Exception?) -> Unit
) : Function2<ArrayList<AylaBLEWifiSetupManager.WiFiScanResult>?, Exception?, Unit> {
    override fun invoke(devices: ArrayList<AylaBLEWifiSetupManager.WiFiScanResult>?, err: Exception?) {
        // The element is read at call time, so the timer may be stored after this object is built.
        timeoutTimer.element.cancel()
        GlobalScope.launch(Dispatchers.Main) { completion.invoke(devices, err) }
    }

}
