/*
 * Presents the user's devices on a list screen, driven by lifecycle callbacks. Start clears the
 * view and launches a main-thread coroutine that loads homes, then each home's devices, then
 * shared devices, pushing each batch to the view as it arrives. Every loaded device gets a
 * listener that forwards detail changes and removals to the view. deviceList keeps those devices
 * so stop can cancel the load, detach the listeners and empty the list. A default home is
 * requested when the user owns none, and empty owned homes are removed while more than one
 * remains.
 */
package com.norsatra.flavor.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.norsatra.flavor.view.DeviceListActivityView
import com.norsatra.frontier.R
import com.norsatra.frontier.geofence.Log

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tw.rendalia.kikit.AccountManager
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.ErrorListener
import tw.rendalia.kikit.HomeManager
import tw.rendalia.kikit.SuccessListener
import tw.rendalia.kikit.model.Home
import tw.rendalia.kikit.model.NorsaTraDevice

const val DEFAULT_HOME_NAME = "Default Home"
const val DEFAULT_ROOM_NAME = "Default Room"

private const val TAG = "DeviceListPresenter"

class DeviceListPresenter(private val view: DeviceListActivityView): BasePresenter() {
    /**
     * Holds every device given a change listener since the last start, so onStop can detach them.
     */
    private val deviceList = mutableListOf<NorsaTraDevice>()
    /**
     * Kept so onStop can cancel a load still in progress.
     */
    private var loadJob: Job? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(owner: LifecycleOwner) {
        // Cleared first so devices from an earlier start are not shown twice when the load adds
        // them again.
        view.clearDeviceList()
        getDeviceList()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(owner: LifecycleOwner) {
        loadJob?.cancel()
        deviceList.forEach {
            it.setDeviceChangedListener(null)
        }
        deviceList.clear()
    }

    private fun getDeviceList() {
        Log.d(TAG,"fetchDeviceList")
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            view.showLoadingProgress()
            // Cancellation from onStop also lands here; it hides the progress but shows no error.
            val homeList = try {
                HomeManager.getInstance().homeListAsync.await()
            } catch (e: Exception) {
                view.dismissLoadingProgress()
                if (e !is CancellationException) view.showError(e)
                return@launch
            }
            // A var because it is decremented below as empty owned homes are removed.
            var ownHomeCount = homeList.filter {
                it.isOwner
            }.count()
            // The created home is not in homeList, so its devices are not loaded in this pass.
            if (ownHomeCount == 0) {
                HomeManager.getInstance().createHome(DEFAULT_HOME_NAME, 0.0, 0.0, "", arrayListOf(), object : SuccessListener<Home> {
                    override fun onSuccess(obj: Home?) {
                    }
                }, object : ErrorListener {
                    override fun onError(error: Exception) {
                    }

                })
            }

            try {
                for (home in homeList) {
                    val devices = DeviceManager.getInstance().getDeviceListAsync(home.id).await()
                    Log.d(TAG, "There are ${devices.size} devices in home(${home.name} #${home.id})")
                    // Drop empty owned homes as long as the user still owns more than one
                    if (devices.isEmpty() && home.isOwner && ownHomeCount > 1) {
                        HomeManager.getInstance().removeHome(home.id, null, null)
                        // Example: with two owned homes that are both empty, the first is removed
                        // and the count drops to 1, so the second is kept.
                        ownHomeCount--
                    }
                    devices.forEach {
                        it.setDeviceChangedListener(DeviceChangeListener(it.id))
                    }
                    deviceList.addAll(devices)
                    // The view gets each home's devices as soon as they load, not one combined
                    // list at the end.
                    view.addDeviceList(devices)
                }
                // Shared devices load only after all homes; an exception in any home skips them
                // and the rest of the loop.
                DeviceManager.getInstance().getSharedDeviceListAsync().await().let {
                    it.forEach {
                        it.setDeviceChangedListener(DeviceChangeListener(it.id))
                    }
                    deviceList.addAll(it)
                    Log.d(TAG, "Find ${it.size} shared devices")
                    view.addDeviceList(it)
                }
                view.dismissLoadingProgress()
            } catch (e: Exception) {
                e.printStackTrace()
                if (e !is CancellationException) view.showError(e)
                view.dismissLoadingProgress()
            }
        }
    }

    fun removeDevice(device: NorsaTraDevice) {
        view.showLoadingProgress()
        // The callback receives null on success or the error otherwise; progress is hidden in both
        // cases before branching.
        device.remove {
            view.dismissLoadingProgress()
            if(it!=null){
                view.showError(it)
                return@remove
            }
            view.removeDevice(device.id)
            view.showToast(R.string.unregister_success)
        }
    }

    fun logout() {
        view.showLoadingProgress()
        // Both lambdas hide progress and log the view out, so the screen logs out whether or not
        // the call fails.
        AccountManager.getInstance().logout({
            view.dismissLoadingProgress()
            view.logout()
        }) {
            view.dismissLoadingProgress()
            view.logout()
        }
    }

    /**
     * Inner so it can reach the presenter's view; it keeps only the id and looks the device up
     * again on each change.
     */
    inner class DeviceChangeListener(deviceId: String): tw.rendalia.kikit.DeviceChangeListener {
        private val deviceId = deviceId
        override fun onNetworkStatusChanged(status: Boolean) {
        }

        override fun onDetailChanged(keys: List<String>) {
            // Only changes touching either of these two keys refresh the entry; other keys are
            // ignored.
            if (keys.contains("103") || keys.contains("17")) {
                val device = DeviceManager.getInstance().findDevice(deviceId)
                // A device no longer found by id leaves the view unchanged.
                if(device != null) {
                    view.updateDevice(device)
                }
            }
        }

        override fun onRemoved() {
            view.removeDevice(deviceId)
        }

    }
}
