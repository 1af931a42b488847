/*
 * Suspending function object that turns the SDK's callback-based queryShareReceivedUserList into a
 * plain return value. The caller suspends until the SDK calls back. On success the call is logged
 * and the SDK's list is returned. On failure the code and message are logged as a warning and a
 * TuyaSdkError built from them is thrown. suspendCoroutine is not cancellable, so cancelling the
 * caller does not end the wait for the SDK.
 */
package tw.rendalia.kikit

import android.util.Log

import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope

internal class DeviceManagerQueryShareReceivedUserListAsyncClosure : suspend (CoroutineScope) -> List<SharedUserInfoBean> {
  override suspend fun invoke(scope: CoroutineScope): List<SharedUserInfoBean> {
    return suspendCoroutine<List<SharedUserInfoBean>> { cont ->
      TuyaHomeSdk.getDeviceShareInstance()
        .queryShareReceivedUserList(object : ITuyaResultCallback<List<SharedUserInfoBean>> {
          override fun onSuccess(results: List<SharedUserInfoBean>) {
            Log.d(DeviceManager.TAG, "queryShareReceivedUserList success")
            cont.resume(results)
          }

          override fun onError(errorCode: String?, errorMessage: String?) {
            Log.w(DeviceManager.TAG, "queryShareReceivedUserList error: $errorCode $errorMessage")
            val err = TuyaSdkError(errorCode, errorMessage)
            cont.resumeWithException(err)
          }
        })
    }
  }
}
