/*
 * Lists, adds and removes the users a device is shared with. init resolves the device from the id
 * in the screen's extras; every later call goes through that device and does nothing if it was not
 * found. Each call shows a spinner, and its callback dismisses it before showing an error or
 * refreshing the list.
 */
package com.norsatra.flavor.presenter

import com.norsatra.flavor.view.ShareView
import tw.rendalia.kikit.DeviceManager
import tw.rendalia.kikit.model.NorsaTraDevice
import tw.rendalia.kikit.model.SharedUser

class SharePresenter(
    private val view: ShareView
): BasePresenter() {

    private var deviceId: String? = null
    private var device: NorsaTraDevice? = null

    fun init() {
        // initial the view content
        view.getStringExtra("DEVICE_ID")?.let {
            deviceId = it
            DeviceManager.getInstance().findDevice(it)?.let { regionalDevice ->
                device = regionalDevice
            }
        }
    }

    fun requestUserList() {
        view.showLoadingProgress()
        // On failure the exception is shown and the list is left as it was; otherwise the list is
        // expected to be non-null.
        device?.fetchSharedUserList { sharedUserList, exception ->
            view.dismissLoadingProgress()
            exception?.let {
                view.showError(it)
                return@fetchSharedUserList
            }

            view.updateUserList(sharedUserList!!)
        }
    }

    fun addShare(account: String) {
        view.showLoadingProgress()
        device?.addShare(account) {
            view.dismissLoadingProgress()
            it?.let {ex ->
                view.showError(ex)
            } ?: run {
                // A successful add reloads the whole list from the device, which shows its own
                // spinner again.
                requestUserList()
            }
        }
    }

    fun deleteUser(user: SharedUser) {
        view.showLoadingProgress()
        // Users are removed by name, not by the SharedUser object.
        device?.removeShare(user.name) {
            view.dismissLoadingProgress()
            it?.let {ex ->
                view.showError(ex)
            } ?: run {
                requestUserList()
            }
        }
    }

}
