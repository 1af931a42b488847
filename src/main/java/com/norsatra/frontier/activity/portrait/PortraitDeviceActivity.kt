/*
 * Abstract device-list screen that lays out devices in wrapping rows and opens a device when it is
 * tapped. Dropping a dragged device on the trash image unregisters it after the user confirms.
 * Subclasses supply the adapter through getAdapter, and updateList copies norsaTraDeviceList into
 * that adapter's items. The delete path runs from the drop handler to actionCancel, a confirmation
 * dialog and DeviceManager.deleteDevice. Each outcome restores the closed trash image and clears
 * isInDelete.
 */
package com.norsatra.frontier.activity.portrait

import android.app.AlertDialog
import android.app.ProgressDialog
import android.graphics.Rect
import android.view.DragEvent
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.norsatra.frontier.R
import com.norsatra.frontier.activity.DeviceActivity
import com.norsatra.frontier.moudle.NorsaTraDevice
import com.norsatra.frontier.util.DeviceManager
import com.norsatra.frontier.util.ErrorListener
import com.norsatra.frontier.util.SuccessListener
import com.norsatra.frontier.view.SafeProgressDialog

import tw.rendalia.norsatra.AlertHelper

abstract class PortraitDeviceActivity : DeviceActivity() {

    /**
     * Null until setupListView runs, so updateList does nothing before then.
     */
    private var adapter: DeviceRecycleViewAdapter<NorsaTraDevice>? = null

    override fun setupListView() {
        val listView = findViewById<RecyclerView>(R.id.device_list_view)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        // Cells wrap into rows and are spread across each row, so this decoration only adds the
        // vertical gap.
        layoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
        listView.layoutManager = layoutManager
        listView.setHasFixedSize(true)

        listView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.device_list_cell_vertical_space_between_cells)
            }
        })

        adapter = getAdapter()
        listView.adapter = adapter
        adapter?.setOnItemClickListener(object : PortraitRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, viewType: Int) {
                // The click position indexes norsaTraDeviceList directly. This works only while
                // the adapter's items are the same list in the same order, as updateList sets
                // them.
                val device = norsaTraDeviceList[position]
                // The enter_when_offline string resource acts as a switch. Any value other than
                // "true" blocks offline devices with an alert.
                if (getString(R.string.enter_when_offline) != "true" && device.isOffline) {
                    AlertHelper.showAlert(this@PortraitDeviceActivity, "Info", "Device is offline")
                } else {
                    connectDevice(position)
                }
            }
        })
    }

    /**
     * Called once from setupListView, and the result is kept in adapter.
     */
    abstract fun getAdapter(): DeviceRecycleViewAdapter<NorsaTraDevice>

    abstract class DeviceRecycleViewAdapter<T> : PortraitRecyclerViewAdapter<PortraitDeviceActivity, T>() {

        protected var addItemClickListener: OnAddItemClickListener? = null
        protected var shouldRefreshListener: ShouldRefreshListener? = null

        interface ShouldRefreshListener {
            fun shouldRefresh()
        }

        interface OnAddItemClickListener {
            fun onAddItemClick(view: View, viewType: Int)
        }

        // The callback's second argument is named position, but it receives the viewType given to
        // onAddItemClick.
        fun setAddItemClickListener(cb: (view: View, position: Int) -> Unit) {
            addItemClickListener = object : OnAddItemClickListener {
                override fun onAddItemClick(view: View, viewType: Int) {
                    cb(view, viewType)
                }
            }
        }

        fun setShouldRefreshListener(cb: () -> Unit) {
            shouldRefreshListener = object : ShouldRefreshListener {
                override fun shouldRefresh() {
                    cb()
                }
            }
        }
    }

    override fun setOnListener() {
        super.setOnListener()
        // The listener returns true for every event, which keeps the trash view receiving the drag
        // through to the drop.
        trashImageView?.setOnDragListener { view, event ->
            when (event.action) {
                // The trash image grows by 20% while a drag hovers over it. It is reset on exit
                // and on drop.
                DragEvent.ACTION_DRAG_ENTERED -> {
                    trashImageView.scaleX = 1.2f
                    trashImageView.scaleY = 1.2f
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    trashImageView.scaleX = 1.0f
                    trashImageView.scaleY = 1.0f

                }
                DragEvent.ACTION_DROP -> {
                    trashImageView.scaleX = 1.0f
                    trashImageView.scaleY = 1.0f
                    // The drag's first clip item must carry an intent with the DEVICE_ID and
                    // DEVICE_NAME extras.
                    val intent = event.clipData.getItemAt(0).intent
                    val deviceId = intent.getStringExtra(DEVICE_ID)

                    val deviceName = intent.getStringExtra(DEVICE_NAME)
                    var deviceInt: Int = -1
                    // return@run leaves the loop at the first device whose dsn matches. If none
                    // matches, deviceInt stays -1.
                    run {
                        norsaTraDeviceList.forEachIndexed { index, device ->
                            if (device.aylaDevice.dsn == deviceId) {
                                deviceInt = index
                                return@run
                            }
                        }
                    }
                    if (deviceInt >= 0) {
                        // deviceName!! throws if the drag did not include a DEVICE_NAME extra.
                        actionCancel(norsaTraDeviceList[deviceInt], deviceInt, deviceName!!)
                    }
                }
            }
            true
        }
    }

    /**
     * Asks the user to confirm unregistering the device, and on OK deletes it through
     * DeviceManager. position must still point at device in norsaTraDeviceList when deletion
     * succeeds.
     */
    private fun actionCancel(device: NorsaTraDevice, position: Int, deviceName: String) {
        val formatStr = resources.getString(R.string.device_unregister_confirm_message)
        // With no dsn there is nothing to delete, so only the trash state is reset.
        if (device.dsn != null) {
            val message = String.format(formatStr, deviceName)
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.device_unregister_confirm_title)
            builder.setMessage(message)
            // A spinner that cannot be cancelled blocks the screen until deleteDevice reports
            // success or failure.
            builder.setPositiveButton(R.string.ok) { di, i ->
                mProgress = SafeProgressDialog(this@PortraitDeviceActivity)
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                mProgress.setMessage(resources.getText(R.string.progress_loading))
                mProgress.setCancelable(false)
                mProgress.show()

                DeviceManager.instance.deleteDevice(device, object : SuccessListener<Void> {
                    override fun onSuccess(v: Void?) {
                        mProgress?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            }
                        }
                        Toast.makeText(applicationContext, R.string.unregister_success, Toast.LENGTH_SHORT).show()
                        trashImageView.setBackgroundResource(R.drawable.trash_close)
                        // The device is removed by its index from the drop. HANDLER_UPDATE is then
                        // posted to the handler to refresh the list.
                        norsaTraDeviceList.removeAt(position)
                        isInDelete = false
                        handler.sendEmptyMessage(HANDLER_UPDATE)
                    }
                }, object : ErrorListener {
                    // On failure the list is left unchanged, and only the dialog, the trash image
                    // and the flag are reset.
                    override fun onError(error: Exception) {
                        mProgress?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            }
                        }
                        trashImageView.setBackgroundResource(R.drawable.trash_close)
                        isInDelete = false
                        Toast.makeText(applicationContext, R.string.unregister_fail, Toast.LENGTH_SHORT).show()
                    }
                })

            }
            // Cancelling resets the trash image and isInDelete in the same way as a failed delete.
            builder.setNegativeButton(R.string.dialog_cancel) { di, i ->
                trashImageView.setBackgroundResource(R.drawable.trash_close)
                isInDelete = false
                di.dismiss()
            }
            builder.create().show()
        } else {
            trashImageView.setBackgroundResource(R.drawable.trash_close)
            isInDelete = false
        }
    }

    companion object {
        const val TAG = "DeviceRecycleVAdapter"
        const val VIEW_TYPE_BODY = 1
        const val VIEW_TYPE_FOOTER = 2
        /**
         * DEVICE_ID and DEVICE_NAME are the intent extra keys read from the dropped clip data.
         */
        const val DEVICE_ID = "DEVICE_ID"
        const val DEVICE_NAME = "DEVICE_NAME"
    }

    override fun showCount() {
        // This screen hides the device count entirely.
        countTextView.visibility = View.GONE
    }

    override fun updateList() {
        // The adapter's items are cleared and refilled from norsaTraDeviceList. The adapter keeps
        // its own copy in the same order, which click positions depend on.
        adapter?.items?.let {
            it.clear()
            it.addAll(norsaTraDeviceList)
        }
        // A full notifyDataSetChanged rebinds every row, since this copy does not track which
        // items changed.
        adapter?.notifyDataSetChanged()
    }
}
