/*
 * Turns BLE scan results into Device entries, one per hardware address, and hands the list to the
 * completion with null as its second argument.
 */
package tw.rendalia.norsatra

import android.bluetooth.le.ScanResult

fun collectScanDevices(
    results: ArrayList<ScanResult>,
    completion: (ArrayList<AylaBLEWifiSetupManager.Device>, Any?) -> Unit
) {
    val deviceSet = mutableSetOf<String>()
    val devices = arrayListOf<AylaBLEWifiSetupManager.Device>()
    for (result in results) {
        // A later result with an address already seen is dropped, so the first result for each
        // address wins.
        if (deviceSet.contains(result.device.address)) {
            continue
        }
        deviceSet.add(result.device.address)
        val device = AylaBLEWifiSetupManager.Device()
        device.scanResult = result
        devices.add(device)
    }

    completion(devices, null)
}
