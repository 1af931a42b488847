/*
 * Wraps an Ayla SDK device so the app can read its serial number, model, properties and connection
 * state, and can write, fetch and share them. SDK Volley-style callbacks are turned into the app's
 * SuccessListener and ErrorListener interfaces, and internal overloads accept plain Kotlin lambdas
 * instead. Reads start a cloud fetch but return the locally held property straight away, while
 * writes create a datapoint in the cloud on a property the device already knows. Share operations
 * look up the session manager on every call and report an error through errorListener when it is
 * absent.
 */
package com.norsatra.frontier.moudle

import android.util.Log
import com.android.volley.Response
import com.aylanetworks.aylasdk.AylaDatapoint
import com.aylanetworks.aylasdk.AylaDevice
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaProperty
import com.aylanetworks.aylasdk.AylaSessionManager
import com.aylanetworks.aylasdk.AylaShare
import com.aylanetworks.aylasdk.error.ErrorListener
import com.norsatra.frontier.util.AccountManager
import com.norsatra.frontier.util.SuccessListener

class NorsaTraDevice(val aylaDevice: AylaDevice) {
    companion object {
        val TAG = "NorsaTraDevice"
    }

    /**
     * Every deviceDetail access returns this one instance, so all callers share the same object.
     */
    private val detail = DeviceDetail()

    val dsn: String
        get() = aylaDevice.dsn
    val oemModel: String
        get() = aylaDevice.oemModel
    val properties: List<AylaProperty<Any>>
        get() = aylaDevice.properties
    /**
     * Only the Offline status counts as offline; every other connection status reads as false.
     */
    val isOffline: Boolean
        get() = aylaDevice.connectionStatus == AylaDevice.ConnectionStatus.Offline

    val deviceDetail: DeviceDetail
        get() {
            // If the property is missing or its value is null, parsing is skipped and the
            // previously held detail is returned as it was; a non-String value makes the cast
            // throw ClassCastException.
            getProperty("get_device_info")?.value?.let {
                detail.setDeviceDetailByResponseString(it as String)
            }
            return detail
        }

    /**
     * The result may be null when the device holds no property with this name.
     */
    fun getProperty(propertyName: String): AylaProperty<Any>? {
        //fetch property from cloud before get that property in order to get the newest data from cloud
        aylaDevice.fetchPropertiesCloud(arrayOf(propertyName), Response.Listener {  }, ErrorListener {  })
        //TODO error handler, right now the app will get property locally no matter fetching property fail or success
        return aylaDevice.getProperty(propertyName)
    }

    /**
     * Lambda convenience overload that wraps both lambdas in the app listener interfaces and
     * delegates to the public setProperty.
     */
    internal fun setProperty(propertyName: String, propertyValue: Any, successListener: (AylaDatapoint<Any>?) -> Unit, errorListener: (Exception) -> Unit) {
        setProperty(propertyName, propertyValue, object : com.norsatra.frontier.util.SuccessListener<AylaDatapoint<Any>> {
            override fun onSuccess(obj: AylaDatapoint<Any>?) { successListener(obj) }
        }, object : com.norsatra.frontier.util.ErrorListener {
            override fun onError(error: Exception) { errorListener(error) }
        })
    }

    fun setProperty(propertyName: String, propertyValue: Any, successListener: com.norsatra.frontier.util.SuccessListener<AylaDatapoint<Any>>, errorListener: com.norsatra.frontier.util.ErrorListener?) {
        Log.d(TAG, "setProperty($propertyName): $propertyValue")
        // Only the local property list is checked, with no fetch first, so a property the device
        // has not loaded yet is reported as not found.
        val property = aylaDevice.getProperty(propertyName)
        if (property == null) {
            errorListener?.onError(Exception("Cannot find property: $propertyName"))
            return
        }
        // On success the created datapoint is handed to successListener; SDK errors go to
        // errorListener, which may be null.
        property.createDatapointCloud(propertyValue, null, Response.Listener { successListener.onSuccess(it) }, ErrorListener { errorListener?.onError(it) })
    }

    fun setProductName(productName: String, successListener: com.norsatra.frontier.util.SuccessListener<Void>?, errorListener: com.norsatra.frontier.util.ErrorListener?) {
        // The success listener is typed Void, so it always receives null.
        aylaDevice.updateProductName(productName, Response.Listener { successListener?.onSuccess(null) }, ErrorListener { errorListener?.onError(it) })
    }

    /**
     * Lambda overload that adapts both lambdas into the listener interfaces; success carries no
     * value.
     */
    internal fun fetchProperties(propertyName: List<String>, successListener: () -> Unit, errorListener: (Exception) -> Unit) {
        fetchProperties(propertyName, object : SuccessListener<Void> {
            override fun onSuccess(obj: Void?) { successListener() }
        }, object: com.norsatra.frontier.util.ErrorListener {
            override fun onError(error: Exception) { errorListener(error) }
        })
    }

    fun fetchProperties(propertyNames: List<String>, successListener: com.norsatra.frontier.util.SuccessListener<Void>?, errorListener: com.norsatra.frontier.util.ErrorListener?) {
        aylaDevice.fetchPropertiesCloud(propertyNames.toTypedArray(), Response.Listener { successListener?.onSuccess(null) }, ErrorListener { errorListener?.onError(it) })
    }

    /**Returns true if the current user is the owner of the device, otherwise false*/
    fun amOwner(): Boolean {
        return aylaDevice.amOwner()
    }

    /**
     * The share object is built before the session check, so it is created even when the call then
     * fails; operation and emailTemplateId pass straight to the SDK.
     */
    fun shareWith(account: String, operation: String, emailTemplateId: String?, successListener: com.norsatra.frontier.util.SuccessListener<Void>?, errorListener: com.norsatra.frontier.util.ErrorListener?) {
        val share = aylaDevice.shareWithEmail(account, operation, null, "", "")
        val sessionManager = getSessionManager()
        if (sessionManager == null) { errorListener?.onError(Exception("Session manager is null")); return }
        sessionManager.createShare(share, emailTemplateId, Response.Listener { successListener?.onSuccess(null) }, ErrorListener { errorListener?.onError(it) })
    }

    fun deleteShare(shareId: String, successListener: com.norsatra.frontier.util.SuccessListener<Void>?, errorListener: com.norsatra.frontier.util.ErrorListener?) {
        val sessionManager = getSessionManager()
        if (sessionManager == null) { errorListener?.onError(Exception("Session manager is null")); return }
        sessionManager.deleteShare(shareId, Response.Listener { successListener?.onSuccess(null)  }, ErrorListener { errorListener?.onError(it) })
    }

    fun getShareList(successListener: com.norsatra.frontier.util.SuccessListener<List<AylaShare>>?, errorListener: com.norsatra.frontier.util.ErrorListener?) {
        val sessionManager = getSessionManager()
        if (sessionManager == null) { errorListener?.onError(Exception("Session manager is null")); return }
        // Fetches every share the user owns and keeps only those whose resourceId equals this
        // device's DSN, so an empty list means this device has no owned shares.
        sessionManager.fetchOwnedShares(Response.Listener { list ->
            successListener?.onSuccess(list.filter {
                it.resourceId == dsn
            }) }, ErrorListener { errorListener?.onError(it) })
    }

    /**
     * The session manager is looked up on each call instead of being cached; a null result makes
     * every caller fail through errorListener.
     */
    private fun getSessionManager(): AylaSessionManager? {
        return AylaNetworks.sharedInstance().getSessionManager(AccountManager.sessionName)
    }
}
