/*
 * Timer task that ends a pairing attempt when it fires: it clears the manager's token-write
 * callback and the shared success ref, then reports a timeout exception on the main thread.
 */
package tw.rendalia.norsatra

import android.util.Log
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PairingTimeoutTask(private val manager: AylaBLEWifiSetupManager, private val successCompletion: Ref.ObjectRef<((Exception) -> Unit)?>, private val completion: (Exception) -> Unit) : TimerTask(){
    override fun run() {
        manager.writeTokenCompletion = null
        // A later success that reads this ref through a safe call then does nothing.
        successCompletion.element = null

        GlobalScope.launch(Dispatchers.Main) {
                Log.d(AylaBLEWifiSetupManager.TAG, "Pairing timeout. (Wi-Fi Password incorrect?)")
            completion(Exception("Pairing timeout. (Wi-Fi Password incorrect?)"))
        }
    }
}
