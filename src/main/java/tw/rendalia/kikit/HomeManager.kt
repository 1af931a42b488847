/*
 * Wraps the Tuya home, member and activator SDK calls behind the app's own callbacks, turning SDK
 * beans into Home and SharedUser models and each SDK error code and message pair into a
 * TuyaSdkError. Home listing, home creation, member removal and member queries each have a lambda
 * overload that adapts its lambdas to SuccessListener and ErrorListener objects and delegates to a
 * listener overload, which is the one that calls the SDK. Device pairing keeps its activator in a
 * mutable field that pairDevice replaces and stopPairing clears. One lazily built instance is
 * shared through the companion object.
 */
package tw.rendalia.kikit

import android.content.Context
import android.util.Log

import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.builder.ActivatorBuilder
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaActivator
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.enums.ActivatorModelEnum

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import tw.rendalia.kikit.model.Home
import tw.rendalia.kikit.model.SharedUser

private const val TAG = "HomeManager"

class HomeManager {
    /**
     * The activator of the pairing started last by pairDevice, or null before any pairing and
     * after stopPairing.
     */
    var activator: ITuyaActivator? = null

    // Wraps the callback-based getHomeList in a Deferred on the main dispatcher
    val homeListAsync: Deferred<List<Home>>
        get() = CoroutineScope(Dispatchers.Main).async {
            // Each read of the property creates a new scope and a new Deferred, so it starts a
            // fresh SDK query; awaiting it throws the error the lambda overload reports.
            suspendCoroutine { cont ->
                getHomeList { obj, error ->
                    if (error != null) {
                        cont.resumeWithException(error)
                    } else {
                        // The listener overload passes a mapped, non-null list on success, so the
                        // assertion holds here.
                        cont.resume(obj!!)
                    }
                }
            }
        }

    /**
     * Calls the handler with (list, null) on success or (null, error) on failure; with a null
     * handler the query still runs and only logs.
     */
    fun getHomeList(completionHandler: ((List<Home>?, Exception?) -> Unit)?) {
        Log.d("HomeManager", "getHomeList")
        getHomeList(object : SuccessListener<List<Home>> {
            override fun onSuccess(obj: List<Home>?) {
                Log.d("HomeManager", "getHomeList onSuccess ${obj!!.size}")
                completionHandler?.invoke(obj, null)
            }
        }, object : ErrorListener {
            override fun onError(error: Exception) {
                Log.d("HomeManager", "getHomeList error: $error")
                completionHandler?.invoke(null, error)
            }
        })
    }

    /**
     * Maps each HomeBean to a Home in the order the SDK returns them and logs them as (id: name)
     * pairs before notifying; a null listener means that outcome is dropped.
     */
    fun getHomeList(successListener: SuccessListener<List<Home>>?, errorListener: ErrorListener?) {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(homeBeans: List<HomeBean>) {
                val homeList = homeBeans.map { home -> Home(home) }.toList()
                Log.d("HomeManager",
                    "get home list: ${homeList.joinToString(", ") { "(${it.id}: ${it.name})" }}")
                successListener?.onSuccess(homeList)
            }

            override fun onError(errorCode: String?, errorMsg: String?) {
                errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
            }
        })
    }

    fun createHome(
        name: String,
        lat: Double,
        lng: Double,
        geoName: String,
        roomList: List<String>,
        successListener: ((Home) -> Unit)?,
        errorListener: ((Exception) -> Unit)?,
    ) {
        createHome(name, lat, lng, geoName, roomList, object : SuccessListener<Home> {
            override fun onSuccess(obj: Home?) {
                successListener?.invoke(obj!!)
            }
        }, object : ErrorListener {
            override fun onError(error: Exception) {
                errorListener?.invoke(error)
            }
        })
    }

    /**
     * Sends the name, coordinates, geoName and room names to the SDK and wraps the returned
     * HomeBean in a Home.
     */
    fun createHome(
        name: String,
        lat: Double,
        lng: Double,
        geoName: String,
        roomList: List<String>,
        successListener: SuccessListener<Home>?,
        errorListener: ErrorListener?,
    ) {
        TuyaHomeSdk.getHomeManagerInstance()
            .createHome(name, lat, lng, geoName, roomList, object : ITuyaHomeResultCallback {
                override fun onSuccess(bean: HomeBean) {
                    val home = Home(bean)
                    successListener?.onSuccess(home)
                }

                override fun onError(errorCode: String?, errorMsg: String?) {
                    errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
                }
            })
    }

    fun removeHome(
        homeId: Long,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?,
    ) {
        // Dismisses the home through a fresh home instance for homeId;
        // HomeManagerRemoveHomeClosure maps the SDK result onto the two lambdas.
        TuyaHomeSdk.newHomeInstance(homeId)
            .dismissHome(HomeManagerRemoveHomeClosure(successListener, errorListener))
    }

    fun removeMember(
        memberId: Long,
        successListener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?,
    ) {
        // The two lambdas go into separate listener objects so the overload below handles both
        // outcomes.
        removeMember(memberId,
            HomeManagerRemoveMemberClosure(successListener),
            HomeManagerRemoveMemberClosure2(errorListener))
    }

    fun removeMember(
        memberId: Long,
        successListener: SuccessListener<Void>?,
        errorListener: ErrorListener?,
    ) {
        // The success listener is called with no object, since the SDK result carries none.
        TuyaHomeSdk.getMemberInstance().removeMember(memberId, HomeManagerRemoveMemberClosure3(successListener, errorListener))
    }

    fun queryMemberList(
        homeId: Long,
        successListener: ((List<SharedUser>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ) {
        queryMemberList(homeId, object : SuccessListener<List<SharedUser>> {
            override fun onSuccess(obj: List<SharedUser>?) {
                successListener?.invoke(obj!!)
            }
        }, object : ErrorListener {
            override fun onError(error: Exception) {
                errorListener?.invoke(error)
            }
        })
    }

    fun queryMemberList(
        homeId: Long,
        successListener: SuccessListener<List<SharedUser>>?,
        errorListener: ErrorListener?,
    ) {
        // HomeManagerQueryMemberListClosure3 leaves admin members out of the list given to the
        // success listener.
        TuyaHomeSdk.getMemberInstance().queryMemberList(homeId, HomeManagerQueryMemberListClosure3(successListener, errorListener))
    }

    fun requireAddDeviceToken(
        homeId: Long,
        successListener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?,
    ) {
        // Requests an activator token for homeId and reports it as a string, or a TuyaSdkError on
        // failure.
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, HomeManagerRequireAddDeviceTokenClosure(successListener, errorListener))
    }

    fun pairDevice(
        token: String,
        ssid: String,
        password: String,
        ezMode: Boolean,
        timeoutInSecond: Long,
        context: Context,
        successListener: ((DeviceBean) -> Unit)?,
        errorListener: ((Exception) -> Unit)?,
    ) {
        Log.d("HomeManager", "connect")
        // ezMode selects TY_EZ, otherwise TY_AP; the listener only logs intermediate steps and
        // reports the paired DeviceBean or a TuyaSdkError.
        val builder = ActivatorBuilder()
            .setSsid(ssid)
            .setContext(context)
            .setPassword(password)
            .setActivatorModel(if (ezMode) ActivatorModelEnum.TY_EZ else ActivatorModelEnum.TY_AP)
            .setTimeOut(timeoutInSecond)
            .setToken(token)
            .setListener(object : ITuyaSmartActivatorListener {
                override fun onStep(step: String?, data: Any?) {
                    Log.d("HomeManager", "pairing step: $step")
                }

                override fun onActiveSuccess(devResp: DeviceBean) {
                    successListener?.invoke(devResp)
                }

                override fun onError(errorCode: String?, errorMsg: String?) {
                    Log.d("HomeManager", "pairing error: $errorCode $errorMsg")
                    errorListener?.invoke(TuyaSdkError(errorCode, errorMsg))
                }
            })
        // The old activator is destroyed before its reference is overwritten, so at most one
        // activator is held here.
        activator?.onDestroy()
        activator = TuyaHomeSdk.getActivatorInstance().newActivator(builder)
        activator?.start()
    }

    fun stopPairing() {
        // Does nothing when no activator is held; afterwards pairDevice starts from an empty
        // field.
        activator?.onDestroy()
        activator = null
    }

    /**
     * Accepts or rejects the invitation to homeId according to accept; the success listener
     * receives null rather than a Home.
     */
    fun processInvitation(
        homeId: Long,
        accept: Boolean,
        successListener: SuccessListener<Home>?,
        errorListener: ErrorListener?,
    ) {
        TuyaHomeSdk.getMemberInstance()
            .processInvitation(homeId, accept, object : IResultCallback {
                override fun onSuccess() {
                    successListener?.onSuccess()
                }

                override fun onError(errorCode: String?, errorMsg: String?) {
                    errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
                }
            })
    }

    companion object {
        /**
         * The JvmName rename keeps this property's getter from clashing on the JVM with the
         * JvmStatic getInstance below; the instance is built on first access.
         */
        @get:JvmName("instanceValue") val instance: HomeManager by lazy { HomeManager() }
        /**
         * Lets Java callers write HomeManager.getInstance().
         */
        @JvmStatic fun getInstance() = instance
    }
}
