/*
 * Wraps one Tuya smart-home device for the app. A cached DeviceBean supplies its state, an
 * ITuyaDevice handle sends commands and delivers updates, and the share and home singletons of
 * TuyaHomeSdk handle removal and sharing. Each time a bean is stored through updateDeviceBean, the
 * string under data point GET_DEV_INFO_KEY is parsed again into detail, which backs power and
 * type. Once a change listener is set, pushed data-point updates refresh the bean first and then
 * report which keys changed. Every asynchronous operation reports back through a completion or
 * listener callback instead of a return value.
 */
package tw.rendalia.kikit.model

import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.api.IDevListener
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaDevice
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.HashMap

import tw.rendalia.kikit.DeviceChangeListener
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.ErrorListener
import tw.rendalia.kikit.SuccessListener
import tw.rendalia.kikit.TuyaSdkError

private const val TAG = "NorsaTraDevice"

class NorsaTraDevice(
    deviceBean: DeviceBean,
    val homeId: Long
) {
    /**
     * Must stay declared above tuyaDevice, because that initializer reads id, which reads this
     * field; moving it below would touch an unset bean during construction.
     */
    private var deviceBean: DeviceBean = deviceBean

    /**
     * Read once from the constructor's bean; later calls to updateDeviceBean do not change it.
     */
    val timeZoneId: String? = deviceBean.timezoneId

    val isLanModeActive: Boolean?
        get() = this.deviceBean.isLocalOnline

    /**
     * Created once per wrapper from the device id; setDeviceChangedListener registers and
     * unregisters listeners on this same handle.
     */
    private val tuyaDevice: ITuyaDevice = TuyaHomeSdk.newDeviceInstance(id)

    val id: String
        get() {
            return deviceBean.devId!!
        }

    var name: String
        get() {
            return deviceBean.name ?: ""
        }
        set(name) {
            deviceBean.name = name
        }

    val isOffline: Boolean
        get() {
            return !deviceBean.isOnline
        }

    val power: Boolean?
        get() {
            return detail?.isSystemPower()
        }

    val type: String?
        get() {
            return detail?.getDeviceType()
        }

    /**
     * Recomputed on every read. A homeId of 0 is treated as no home and yields false without
     * asking the SDK; otherwise the admin flag of that home's bean decides. remove() uses this to
     * choose between leaving a share and deleting the device.
     */
    val isOwner: Boolean
        get() {
            if (homeId == 0L) {
                return false
            }

            val home = TuyaHomeSdk.newHomeInstance(homeId)
            return home.homeBean.isAdmin
        }

    /**
     * Null whenever the bean has no string value under GET_DEV_INFO_KEY, and then power and type
     * are null too.
     */
    var detail: DeviceDetail? = null

    internal var listener: DeviceChangeListener? = null

    init {
        this.updateDeviceBean(this.deviceBean)
    }

    /**
     * Replaces the cached bean and then rebuilds detail from it, so detail always matches the bean
     * just stored.
     */
    internal fun updateDeviceBean(deviceBean: DeviceBean) {
        this.deviceBean = deviceBean
        // The safe cast means that a missing entry and a non-string value both clear detail
        // instead of throwing.
        this.updateDeviceDetail(deviceBean.dps[GET_DEV_INFO_KEY] as? String)
    }

    private fun updateDeviceDetail(devInfoStr: String?) {
        if (devInfoStr == null) {
            detail = null
        } else {
            val detail = DeviceDetail()
            detail.setDeviceDetailByResponseString(devInfoStr)
            this.detail = detail
        }
    }

    /**
     * Passing null unregisters the SDK listener; passing a listener registers a new one on the
     * same device handle.
     */
    fun setDeviceChangedListener(deviceChangedListener: DeviceChangeListener?) {
        listener = deviceChangedListener
        if (deviceChangedListener == null) {
            tuyaDevice.unRegisterDevListener()
            return
        }

        tuyaDevice.registerDevListener(object : IDevListener {
            override fun onDpUpdate(devId: String, dpStr: String) {
                // Reads this device's bean again from the SDK's data cache; if none is cached, the
                // update is dropped and the listener is not told.
                val deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(id) ?: return
                updateDeviceBean(deviceBean)
                Log.d("NorsaTraDevice", "onDpUpdate: $dpStr")
                // Only the keys of the pushed JSON are passed on, e.g. a push of
                // {"1":true,"103":"..."} reports ["1","103"]; callers read the new values through
                // getProperty.
                val jsonObject = JSONObject.parseObject(dpStr)
                // Uses the current listener field, so it sees a later replacement, while onRemoved
                // and onNetworkStatusChanged call the listener captured at registration.
                listener?.apply {
                    onDetailChanged(jsonObject.keys.toList())
                }
            }

            override fun onRemoved(devId: String?) {
                deviceChangedListener.onRemoved()
            }

            // Online status changes are not forwarded; isOffline reads the online flag from the
            // stored bean instead.
            override fun onStatusChanged(devId: String?, online: Boolean) {
            }

            override fun onNetworkStatusChanged(devId: String?, status: Boolean) {
                deviceChangedListener.onNetworkStatusChanged(status)
            }

            override fun onDevInfoUpdate(devId: String?) {
            }
        })
    }

    /**
     * Keys are data-point ids such as the constants in the companion object, looked up in the bean
     * last stored by updateDeviceBean.
     */
    fun hasProperty(propName: String): Boolean {
        return deviceBean.dps.containsKey(propName)
    }

    fun getProperty(propName: String): Any? {
        return deviceBean.dps[propName]
    }

    /**
     * cb runs on success and on error alike and receives nothing, so the caller cannot tell the
     * two outcomes apart.
     */
    fun refreshDp(dpId: String, cb: () -> Unit) {
        tuyaDevice.getDp(dpId, object : IResultCallback {
            override fun onSuccess() {
                cb()
            }

            override fun onError(errorCode: String?, errorMsg: String?) {
                cb()
            }
        })
    }

    /**
     * Adapts the lambdas to the listener overload; both are optional, and a null one means that
     * outcome is ignored.
     */
    fun rename(name: String, successListener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?) {
        rename(name, object : SuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                successListener?.invoke()
            }
        }, object : ErrorListener {
            override fun onError(error: Exception) {
                errorListener?.invoke(error)
            }
        })
    }

    fun rename(name: String, successListener: SuccessListener<Void>?, errorListener: ErrorListener?) {
        tuyaDevice.renameDevice(name, object : IResultCallback {
            // The SDK's code and message are kept together in a TuyaSdkError.
            override fun onError(errorCode: String, errorMsg: String) {
                errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
            }

            override fun onSuccess() {
                successListener?.onSuccess()
            }
        })
    }

    /**
     * Unlike the listener overload, this one rejects the call up front when the bean reports the
     * device offline, without contacting the SDK.
     */
    fun sendCommand(
        dpId: String,
        value: Any,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        Log.d("NorsaTraDevice", "sendCommand $dpId: $value")
        if (isOffline) {
            errorListener?.invoke(Exception("Device is offline"))
            return
        }

        sendCommand(dpId, value, object : SuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                successListener?.invoke()
            }
        }, object : ErrorListener {
            override fun onError(error: Exception) {
                errorListener?.invoke(error)
            }
        })
    }

    fun sendCommand(
        dpId: String,
        value: Any,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?
    ) {
        // The single data point is serialized as a one-entry JSON object, e.g. SET_POWER_KEY with
        // true becomes {"1":true}.
        val map = HashMap<String, Any>()
        map[dpId] = value
        val s = JSON.toJSONString(map)
        // Exceptions thrown at once by publishDps also go to errorListener, so callers only need
        // to handle the listener path.
        try {
            tuyaDevice.publishDps(s, NorsaTraDeviceSendCommandClosure3(successListener, errorListener))
        } catch (e: Exception) {
            e.printStackTrace()
            errorListener?.onError(e)
        }
    }

    fun remove(completion: (Exception?) -> Unit) {
        Log.d("NorsaTraDevice", "home id: $homeId")
        // A device this user does not own is only detached from the account by dropping the
        // received share; it is not deleted.
        if (!isOwner) {
            TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(id, object : IResultCallback {
                override fun onError(code: String?, error: String?) {
                    Log.w("NorsaTraDevice", "removeReceivedDevShare: code: $code error: $error")
                    completion(Exception(error!!))
                }

                override fun onSuccess() {
                    completion(null)
                }
            })
            return
        }

        // For owners the home's device list is fetched first; if that fails, the delete is not
        // attempted and the fetch error is passed to completion.
        DeviceManager.getInstance().getDeviceList(homeId) { _, exception ->
            if (exception != null) {
                completion(exception)
                return@getDeviceList
            }

            DeviceManager.getInstance().deleteDevice(id) {
                completion(it)
            }
        }
    }

    fun addShare(rawAccount: String, completion: (Exception?) -> Unit) {
        val deviceShareInstance = TuyaHomeSdk.getDeviceShareInstance()
        var countryCode = "1"
        var account = rawAccount
        // An account containing "@" is treated as an e-mail and sent unchanged with country code
        // "1".
        if (rawAccount.contains("@")) {
            countryCode = "1"
        } else if (account.contains("+") && account.contains("-")) {
            val arr = account.split("-")
            countryCode = arr[0].replace("+", "")
            account = arr[1]
        } else {
            // Any other input fails at once without calling the SDK.
            completion(Exception("Please input phone with follow format: +{country}-{number}"))
            return
        }

        // The share covers only this device, within its home.
        deviceShareInstance.addShareWithHomeId(homeId, countryCode, account, listOf(id), object : ITuyaResultCallback<SharedUserInfoBean> {
            override fun onError(code: String, msg: String?) {
                Log.d("NorsaTraDevice", "addShareWithHomeId error: code: $code msg: $msg")
                completion(TuyaSdkError(code, msg))
            }

            override fun onSuccess(result: SharedUserInfoBean?) {
                completion(null)
            }
        })
    }

    fun removeShare(account: String, completion: (Exception?) -> Unit) {
        val deviceShareInstance = TuyaHomeSdk.getDeviceShareInstance()
        deviceShareInstance.queryDevShareUserList(id, object : ITuyaResultCallback<List<SharedUserInfoBean>> {
            override fun onSuccess(result: List<SharedUserInfoBean>?) {
                // Picks the first shared user whose userName equals the given account exactly,
                // then removes that user by member id.
                val bean = result!!.firstOrNull { it.userName == account }
                if (bean == null) {
                    completion(Exception("Shared user not found: $account"))
                    return
                }
                deviceShareInstance.removeUserShare(bean.memeberId, object : IResultCallback {
                    override fun onError(code: String?, msg: String?) {
                        Log.d("NorsaTraDevice", "removeUserShare error: code: $code msg: $msg")
                        // Only the SDK message is kept in the exception; the code appears only in
                        // the log.
                        completion(Exception(msg))
                    }

                    override fun onSuccess() {
                        completion(null)
                    }
                })
            }

            override fun onError(code: String?, msg: String?) {
                Log.d("NorsaTraDevice", "queryDevShareUserList error: code: $code msg: $msg")
                completion(Exception(msg))
            }
        })
    }

    /**
     * Maps each SDK bean to a SharedUser. On error the list is null and the exception carries the
     * SDK message.
     */
    fun fetchSharedUserList(completion: (List<SharedUser>?, Exception?) -> Unit) {
        TuyaHomeSdk.getDeviceShareInstance().queryDevShareUserList(id, object : ITuyaResultCallback<List<SharedUserInfoBean>> {
            override fun onSuccess(result: List<SharedUserInfoBean>) {
                val list = result.map { SharedUser(it) }
                completion(list, null)
            }

            override fun onError(code: String?, msg: String?) {
                Log.d("NorsaTraDevice", "fetchSharedUserList error: code: $code msg: $msg")
                completion(null, Exception(msg))
            }
        })
    }

    companion object {
        // Key of the function how to get the data of temperature unit
        const val TEMP_UNIT_CONVERT_KEY = "17"
        // Key of the function to get device information
        const val GET_DEV_INFO_KEY = "103"
        // Key of the function for setting norsatra device power mode
        const val SET_POWER_KEY = "1"
        // Key of the function for setting norsatra send request to cloud to get the device program
        const val REQ_PROGRAM_KEY = "102"
        // Key of the function for get device program
        const val GET_PROGRAM_KEY = "104"
        // Key of the function for set device boost mode
        const val SET_BOOST_KEY = "105"
        // Key of the function for set device calibration
        const val SET_CALIBRATION_KEY = "106"
        // Key of the function for set device hold
        const val SET_HOLD_KEY = "108"
        // Key of the function for set device override
        const val SET_OVERRIDE_KEY = "109"
        // Key of the function for set device program
        const val SET_PROGRAM_KEY = "110"
        // Key of the function for setting the device type
        const val SET_DEV_TYPE_KEY = "111"
        // Key of the function for set vacation mode
        const val SET_VACATION_KEY = "112"

        const val DEVICE_TYPE_P6 = 1
        const val DEVICE_TYPE_P4 = 3
    }
}
