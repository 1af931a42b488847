/*
 * Packs the SSID length, SSID and password into a 105-byte buffer at the Device offsets and writes
 * it to the connect characteristic. It then waits on confirmDeviceConnected, whose result stops
 * the timeout timer and reaches the shared success callback on the main thread.
 */
package tw.rendalia.norsatra

import android.content.Context
import android.util.Log
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WifiCredentialWriter(
    private val manager: AylaBLEWifiSetupManager,
    private val ssid: String,
    private val password: String,
    private val context: Context,
    private val timeroutTimer: Timer,
    private val successCompletion: Ref.ObjectRef<((Exception?) -> Unit)?>
) : (Int) -> Unit {

    override operator fun invoke(ignore: Int) {
        val data = ByteArray(100 + 5)

        val ssidBytes = ssid.toByteArray(Charsets.UTF_8)
        // The length is a UTF-8 byte count, not a character count, so "café" stores 5. Any byte
        // past the buffer end throws ArrayIndexOutOfBoundsException.
        data[AylaBLEWifiSetupManager.Device.ssidLengthPos] = ssidBytes.size.toByte()

        for (i in ssidBytes.indices) {
            data[AylaBLEWifiSetupManager.Device.ssidPos + i] = ssidBytes[i]
        }


        val keyBytes = password.toByteArray(Charsets.UTF_8)
        for (i in keyBytes.indices) {
            data[AylaBLEWifiSetupManager.Device.keyPos + i] = keyBytes[i]
        }

        // The password is zeroed only in this logged copy; the buffer that is sent keeps it.
        val loggedData = data.copyOf()
        for (i in keyBytes.indices) {
            loggedData[AylaBLEWifiSetupManager.Device.keyPos + i] = 0
        }

        Log.d(
            AylaBLEWifiSetupManager.TAG,
            "write data: ${loggedData.joinToString(transform = { it.toString(16) })}"
        )

        // Replaces any earlier SSID-write callback with a no-op.
        manager.writeSSIDCompletion = { _ -> }
        manager.connectChar!!.value = data
        manager._currentDevice!!.gatt!!.writeCharacteristic(manager.connectChar)

        manager.confirmDeviceConnected(context) {
            // Cancelling the timer drops its pending tasks, so a scheduled timeout no longer
            // fires.
            timeroutTimer.cancel()
            GlobalScope.launch(Dispatchers.Main) {
                successCompletion.element?.invoke(it)
            }
        }
    }
}
