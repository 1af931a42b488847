/*
 * Passes the outcome of a publishDps call from NorsaTraDevice.sendCommand on to its listeners,
 * either of which may be null.
 */
package tw.rendalia.kikit.model

import android.util.Log

import com.tuya.smart.sdk.api.IResultCallback

import tw.rendalia.kikit.ErrorListener
import tw.rendalia.kikit.SuccessListener
import tw.rendalia.kikit.TuyaSdkError

// Forwards the result of a sent device command to the optional listeners.
class NorsaTraDeviceSendCommandClosure3 internal constructor(
    private val successListener: SuccessListener<Void>?,
    private val errorListener: ErrorListener?
) : IResultCallback {
    override fun onSuccess() {
        successListener?.onSuccess()
    }

    /**
     * Logs the SDK error, then wraps its code and message in a TuyaSdkError.
     */
    override fun onError(errorCode: String, errorMsg: String) {
        Log.d("NorsaTraDevice", "onError: $errorCode $errorMsg")
        errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
    }
}
