/*
 * Adapts an SDK result callback to one completion handler: null on success, otherwise a
 * TuyaSdkError holding the SDK's code and message.
 */
package tw.rendalia.kikit

import com.tuya.smart.sdk.api.IResultCallback

class DeviceManagerDeleteDeviceClosure(
    private val completionHandler: (Exception?) -> Unit
) : IResultCallback {
    override fun onSuccess() {
        completionHandler(null)
    }

    override fun onError(errorCode: String, errorMsg: String) {
        completionHandler(TuyaSdkError(errorCode, errorMsg))
    }
}
