/*
 * Resolves the Bluetooth adapter from the system BluetoothManager through the application context
 * on each call.
 */
package tw.rendalia.norsatra

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

class BluetoothAdapterProvider(private val context: Context): () -> BluetoothAdapter?{

    override operator fun invoke(): BluetoothAdapter?{
        // The adapter is null on hardware without Bluetooth.
        return (context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }
}
