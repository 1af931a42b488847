/*
 * A BLE scan callback that appends to a list owned by the caller each result whose record
 * advertises the Ayla generic GATT service UUID; batch results and failures are only logged.
 */
package tw.rendalia.norsatra

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log

class ScanDevicesScanCallback(val results: ArrayList<ScanResult>) : ScanCallback() {

    override fun onScanResult(callbackType: Int , result : ScanResult) {
        val scanRecord = result.scanRecord
        // Only keep devices advertising the Ayla generic GATT service
        var match = false
        if( scanRecord != null){
            // serviceUuids is null when the record lists no services, which leaves match false.
            scanRecord.serviceUuids?.forEach { parcelUuid ->
                if(parcelUuid.uuid == AylaBLEWifiSetupManager.AYLA_GENERIC_GATT_SERVICE_UUID){
                    match = true
                }
            }
        }
        if(!match)
            return

        Log.d(AylaBLEWifiSetupManager.TAG, "match, add")
        // Every matching advertisement is appended, so one device can appear more than once.
        results.add(result)

    }

    override fun onBatchScanResults(results : MutableList<ScanResult>) {
        Log.d(AylaBLEWifiSetupManager.TAG, "onBatchScanResults, result: ${results}")
    }

    override fun onScanFailed(errorCode : Int) {
        Log.d(AylaBLEWifiSetupManager.TAG, "onScanFailed, errorCode: ${errorCode}")
    }

}
