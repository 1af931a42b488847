/*
 * A timer task that ends a BLE scan when its delay expires: it stops the scanner for the given
 * callback, then hands the collected results to the completion on the main thread with no error.
 */
package tw.rendalia.norsatra

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.util.Log
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScanDevicesTimerTask(val scanner: BluetoothLeScanner,
                           val cb: ScanDevicesScanCallback,
                           val results: ArrayList<ScanResult>,
                           val completion: (results: ArrayList<ScanResult>?, err: Exception?) -> Unit
):
    TimerTask(){
    override fun run() {
        Log.d(AylaBLEWifiSetupManager.TAG, "scan timeout")
        scanner.stopScan(cb)

        GlobalScope.launch(Dispatchers.Main) { completion.invoke(results, null) }

    }
}
