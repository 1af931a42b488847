/*
 * Logs the call, stores the supported OEM model on DeviceManager, and then initialises the Tuya
 * home SDK with the given Application.
 */
package tw.rendalia.kikit

import android.app.Application
import android.util.Log

import com.tuya.smart.home.sdk.TuyaHomeSdk

private const val TAG = "ApplicationHelper"

class ApplicationHelper {
    companion object {
        fun onCreate(application: Application, supportedOemModel: String) {
            Log.d(TAG, "onCreate")
            DeviceManager.supportOemModel = supportedOemModel
            TuyaHomeSdk.init(application)
        }
    }
}
