/*
 * Collects devices from the Tuya home SDK, either for one home or from shares received from other
 * users, and wraps each device as a NorsaTraDevice tagged with its home id. Methods that take
 * listeners call the SDK and report through those listeners. The Async variants wrap them with
 * suspendCoroutine and return a Deferred on a fresh Main-dispatcher scope. The shared
 * deviceIdToHomeIdMapping is filled by the list fetches and read by findDevice, so findDevice can
 * only resolve devices that a list call has returned since the last clearCache.
 */
package tw.rendalia.kikit

import android.util.ArrayMap
import android.util.Log

import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.ShareReceivedUserDetailBean
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import tw.rendalia.kikit.model.NorsaTraDevice

class DeviceManager {
    /**
     * Keyed by device id. Entries are added on successful home or share fetches, removed by
     * findDevice when the SDK no longer knows the device, and all dropped by clearCache.
     */
    private val deviceIdToHomeIdMapping = ArrayMap<String, Long>()

    internal fun clearCache() {
        deviceIdToHomeIdMapping.clear()
    }

    /**
     * Each call creates a new scope that no lifecycle cancels. The coroutine stays suspended until
     * the continuation handed to the two closure objects is resumed.
     */
    fun getSharedDeviceListAsync(): Deferred<List<NorsaTraDevice>> = CoroutineScope(Dispatchers.Main).async {
        suspendCoroutine<List<NorsaTraDevice>> {
            getSharedDeviceList(
                DeviceManagerGetSharedDeviceListAsyncClosure1x1x1(it),
                DeviceManagerGetSharedDeviceListAsyncClosure1x1x2(it)
            )
        }
    }

    fun getSharedDeviceList(
        successListener: ((List<NorsaTraDevice>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        // Sharers are handled one at a time, since each await finishes before the next request
        // starts, so the devices come out in sharer-list order.
        CoroutineScope(Dispatchers.Main).launch {
            val result = mutableListOf<NorsaTraDevice>()
            try {
                // A failure here, in the sharer query itself, skips to the outer catch, and only
                // errorListener runs. For example, with three sharers where the second fails, the
                // result holds the first and third sharers' devices.
                for (shareUser in queryShareReceivedUserListAsync().await()) {
                    // a failing share is skipped instead of failing the whole list
                    val devices = try {
                        getReceivedShareInfoAsync(shareUser).await()
                    } catch (ex: Exception) {
                        emptyList()
                    }
                    result.addAll(devices)
                }
                // Both listeners are nullable, and a null listener drops the outcome without any
                // other signal.
                successListener?.invoke(result)
            } catch (ex: Exception) {
                errorListener?.invoke(ex)
            }
        }
    }

    private fun queryShareReceivedUserListAsync(): Deferred<List<SharedUserInfoBean>> =
        CoroutineScope(Dispatchers.Main).async(block = DeviceManagerQueryShareReceivedUserListAsyncClosure())

    private fun getReceivedShareInfoAsync(sharedUserInfo: SharedUserInfoBean): Deferred<List<NorsaTraDevice>> =
        CoroutineScope(Dispatchers.Main).async {
            suspendCoroutine<List<NorsaTraDevice>> {
                getReceivedShareInfo(
                    sharedUserInfo,
                    DeviceManagerGetReceivedShareInfoAsyncClosure1x1x1(it),
                    DeviceManagerGetReceivedShareInfoAsyncClosure1x1x2(it)
                )
            }
        }

    private fun getReceivedShareInfo(
        sharedUserInfo: SharedUserInfoBean,
        successListener: ((List<NorsaTraDevice>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        // The lookup uses the sharer's member id, and the sharer's homeId is what gets attached to
        // each returned device.
        TuyaHomeSdk.getDeviceShareInstance().getReceivedShareInfo(
            sharedUserInfo.memeberId,
            object : ITuyaResultCallback<ShareReceivedUserDetailBean> {
                override fun onError(code: String?, error: String?) {
                    Log.w(DeviceManager.TAG, "getReceivedShareInfo error: $code $error")
                    errorListener?.invoke(TuyaSdkError(code, error))
                }

                override fun onSuccess(result: ShareReceivedUserDetailBean) {
                    Log.d(DeviceManager.TAG, "getReceivedShareInfo success: $result")
                    // Device ids are resolved through the SDK's local data instance. Ids with no
                    // cached bean are dropped by mapNotNull and get no home mapping.
                    successListener?.invoke(result.devices
                        .map { TuyaHomeSdk.getDataInstance().getDeviceBean(it.devId) }
                        .mapNotNull { sharedDeviceBean ->
                            sharedDeviceBean?.let {
                                deviceIdToHomeIdMapping[sharedDeviceBean.devId] = sharedUserInfo.homeId
                                NorsaTraDevice(sharedDeviceBean, sharedUserInfo.homeId)
                            }
                        }
                    )
                }
            }
        )
    }

    fun getDeviceListAsync(homeId: Long): Deferred<List<NorsaTraDevice>> = CoroutineScope(Dispatchers.Main).async {
        suspendCoroutine<List<NorsaTraDevice>> {
            getDeviceList(homeId, DeviceManagerGetDeviceListAsyncClosure1x1x1(it))
        }
    }

    /**
     * Adapts a single two-argument completion handler by handing it to both listener objects that
     * the private overload expects.
     */
    fun getDeviceList(
        homeId: Long,
        completionHandler: ((List<NorsaTraDevice>?, Exception?) -> Unit)?
    ) {
        getDeviceList(
            homeId,
            DeviceManagerGetDeviceListClosure(completionHandler),
            DeviceManagerGetDeviceListClosure2(completionHandler)
        )
    }

    private fun getDeviceList(
        homeId: Long,
        successListener: SuccessListener<List<NorsaTraDevice>>?,
        errorListener: ErrorListener?
    ) {
        // On failure, the SDK's code and message are wrapped in TuyaSdkError before reaching
        // errorListener.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(object : ITuyaHomeResultCallback {
            override fun onError(errorCode: String, errorMsg: String) {
                errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
            }

            override fun onSuccess(bean: HomeBean) {
                successListener?.onSuccess(bean.deviceList.mapNotNull { device ->
                    Log.d(DeviceManager.TAG, "device: ${device.name} ${device.productId}")
                    // supportOemModel is a String, so contains tests for a substring. If it held
                    // "p1,p2", product "p2" would pass, and so would a fragment such as "1,p".
                    if (!supportOemModel.contains(device.productId)) {
                        return@mapNotNull null
                    }

                    // Only supported devices are recorded, so findDevice returns null for
                    // filtered-out ones.
                    deviceIdToHomeIdMapping[device.devId] = homeId
                    return@mapNotNull NorsaTraDevice(device, homeId)
                })
            }
        })
    }

    fun deleteDevice(deviceId: String, completionHandler: (Exception?) -> Unit) {
        TuyaHomeSdk.newDeviceInstance(deviceId).removeDevice(DeviceManagerDeleteDeviceClosure(completionHandler))
    }

    /**
     * Returns null when the id is not mapped, or when the SDK has no bean for it. In the second
     * case the stale entry is removed, so the next lookup returns at the first check.
     */
    fun findDevice(deviceId: String): NorsaTraDevice? {
        val homeId = deviceIdToHomeIdMapping[deviceId] ?: return null
        val device = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId)
        if (device == null) {
            deviceIdToHomeIdMapping.remove(deviceId)
            return null
        }
        return NorsaTraDevice(device, homeId)
    }

    companion object {
        var TAG = "DeviceManager"
            private set
        const val DEFAULT_HOME_NAME = "Default Home"
        // product ids of the supported models, matched by substring
        var supportOemModel = ""

        /**
         * Built lazily on first access. The JvmName gives Java callers instanceValue, and
         * getInstance returns the same object.
         */
        @get:JvmName("instanceValue") val instance: DeviceManager by lazy(DeviceManagerCompanionInstanceClosure2)

        @JvmStatic fun getInstance() = instance
    }
}
