/*
 * Success handler for a program write: it stores the datapoint's creation time, or 0 when it is
 * absent, as the last request time, then reports null.
 */
package tw.rendalia.norsatra

import android.util.Log
import com.aylanetworks.aylasdk.AylaDatapoint

internal class ProgramHelperCompanionWriteProgramClosure(private val callback: (Exception?) -> Unit) :
        (AylaDatapoint<Any>?) -> Unit {
    override fun invoke(it: AylaDatapoint<Any>?) {
        ProgramHelper.lastRequestTime = it?.createdAt?.time ?: 0
        Log.d("ProgramHelper", "callback")
        callback(null)
    }
}
