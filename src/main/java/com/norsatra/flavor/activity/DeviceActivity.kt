/*
 * Shows a wrapping grid of NorsaTraDevice cells, with an add-device cell at the front, and lets
 * the user open, add or delete devices. DeviceListPresenter is built with this activity as its
 * DeviceListActivityView. It sends data back through addDeviceList, updateDevice, removeDevice and
 * clearDeviceList, which edit the adapter's items list and notify the RecyclerView. The add cell
 * sits at adapter position 0, so the device at items index i is shown at adapter position i + 1,
 * and every notify call and click callback converts between the two. Deleting works by drag:
 * holding a cell for over 500 ms starts a drag that carries the device id, and dropping it on the
 * trash icon looks the id up and asks for confirmation. Only the dialog's positive button passes
 * the device on to the presenter.
 */
package com.norsatra.flavor.activity

import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsatra.flavor.presenter.DeviceListPresenter
import com.norsatra.flavor.view.DeviceListActivityView
import com.norsatra.frontier.R
import com.norsatra.frontier.Util
import com.norsatra.frontier.activity.portrait.PortraitDeviceActivity

import kotlin.math.roundToInt

import tw.rendalia.kikit.model.NorsaTraDevice
import tw.rendalia.norsatra.AlertHelper

class DeviceActivity : BaseActivity(), DeviceListActivityView {

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * finishes the activity.
     */
    private var doubleClickBack: Boolean = false

    /**
     * Drop target for deleting a device; it grows to 1.2x while a drag hovers over it, and
     * removeDevice resets its image to trash_close.
     */
    private val trashImageView by lazy { findViewById<ImageView>(R.id.trash_image_view) }
    private val helpViewGroup by lazy { findViewById<ViewGroup>(R.id.help_view_group) }
    private val imageLogout: View by lazy { findViewById<View>(R.id.image_logout) }
    /**
     * Created lazily on first use; its items list is what the view methods and click handlers
     * index into, and an index in it is one less than the cell's adapter position.
     */
    private val adapter: PortraitDeviceActivity.DeviceRecycleViewAdapter<NorsaTraDevice> by lazy { DeviceRecycleViewAdapter() }

    /**
     * Built when the activity object is constructed, with this as its view, but attached to the
     * lifecycle only in onCreate.
     */
    val presenter:DeviceListPresenter = DeviceListPresenter(this)

    val helpURL: String
        get() = "https://help.example/device/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Util.displayStatusBar(window)

        setContentView(R.layout.device)
        FirebaseCrashlytics.getInstance().log("enter DeviceActivity")
        FirebaseCrashlytics.getInstance().setCustomKey("now screen", "DeviceActivity")

        setViewListener()
        setupListView()
        // Registered last, after the adapter and listeners exist, because the presenter reports
        // back through this activity's view methods, which touch the adapter.
        lifecycle.addObserver((presenter as LifecycleObserver))
    }

    private fun setViewListener() {
        helpViewGroup.setOnClickListener {
            // Opens helpURL with an ACTION_VIEW intent and leaves the choice of app to the system.
            val intent = Intent("android.intent.action.VIEW", Uri.parse(helpURL))
            startActivity(intent)
        }

        imageLogout.setOnClickListener { presenter.logout() }
        findViewById<View>(R.id.button_delete_account).apply {
            visibility = View.VISIBLE
            setOnClickListener { startActivity(Intent(this@DeviceActivity, DeleteAccountActivity::class.java)) }
        }

        // Only drop, enter and exit do any work, but every action, drag start included, returns
        // true so that the icon keeps getting events for the current drag.
        trashImageView?.setOnDragListener { view, dragEvent ->
            when (dragEvent.action) {
            //This is the "drop" action. It will get 2 parameters from our drag event.
            //We will get the id of the device cell that has been dragged into our trash icon
            //We will also get the name. We know both since we set them when the drag started
                DragEvent.ACTION_DROP -> {
                    trashImageView.scaleX = 1f
                    trashImageView.scaleY = 1f

                    // The clip holds the one intent item built in setDragListener, so item 0
                    // carries the DEVICE_ID and DEVICE_NAME extras.
                    val intent = dragEvent.clipData.getItemAt(0).intent
                    val deviceId = intent.getStringExtra("DEVICE_ID")
                    val itemName = intent.getStringExtra("DEVICE_NAME")
                    // The device is found by id, not by position, so a drop for a device that has
                    // already left the list gives index -1 and no dialog.
                    var index: Int = adapter.items.indexOfFirst { it.id == deviceId }
                    if (index >= 0)
                        showRemoveDeviceConfirmationDialog(adapter.items.get(index))

                    true
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    trashImageView.scaleX = 1.2f
                    trashImageView.scaleY = 1.2f

                    true
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    trashImageView.scaleX = 1f
                    trashImageView.scaleY = 1f

                    true
                }
                else -> {
                    true
                }
            }
        }
    }

    private fun showRemoveDeviceConfirmationDialog(device: NorsaTraDevice) {
        // The device name fills the format placeholder in the confirmation message.
        val message:String = String.format(getString(R.string.device_unregister_confirm_message), device.name)
        // Confirm passes the device to presenter.removeDevice. Cancel calls removeDevice(null),
        // which only resets the trash image and returns before it touches the list.
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.device_unregister_confirm_title)
                .setMessage(message)
                .setPositiveButton(R.string.notification_positive_button_text) { dialog, which -> presenter.removeDevice(device) }
                .setNegativeButton(R.string.dialog_cancel) { dialog, which ->
                    removeDevice(null)
                    dialog.dismiss()
                }

        builder.show()
    }

    private fun setupListView() {
        val deviceListView = findViewById<RecyclerView>(R.id.device_list_view)
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
        deviceListView.layoutManager = flexboxLayoutManager
        deviceListView.setHasFixedSize(true)
        deviceListView.adapter = adapter
        val widthPixels = getWindowWidth()
        val singleDeviceWidth = resources.getDimension(R.dimen.device_list_cell_size_width)
        // Centring applies only when more than 2.1 cells fit. For example, width 1080 and cell 400
        // give 2.7, so padding is (1080 - 800) / 3 = 93.33, rounded to 93 on each side.
        if (widthPixels / singleDeviceWidth > 2.1) {
            val padding = (((widthPixels) - singleDeviceWidth * 2) / 3).roundToInt()
            deviceListView.setPadding(padding, 0, padding, 0)
        }
        // The position here is already an items index, because the adapter subtracts 1 from the
        // adapter position before it calls back.
        adapter.setOnItemClickListener { _, position, _ ->
            val device = adapter.items[position]
            // Offline devices are blocked unless the enter_when_offline string resource is exactly
            // "true"; otherwise MainActivity opens with the device id as DEVICE_ID.
            if(!(getString(R.string.enter_when_offline) == "true") && device.isOffline){
                AlertHelper.showAlert(this@DeviceActivity, getString(R.string.alert_dialog_title_info), "Device is offline")
            } else {
                var intent = Intent(this@DeviceActivity, MainActivity::class.java)
                intent.putExtra("DEVICE_ID", device.id)
                startActivity(intent)
            }
        }

        // Fired only by the add cell at adapter position 0.
        adapter.setAddItemClickListener { _, _ ->
            var intent = Intent(this@DeviceActivity, DeviceParingActivity::class.java)
            startActivity(intent)
        }

    }

    override fun addDeviceList(list: List<NorsaTraDevice>) {
        adapter.items.addAll(list)
        // itemCount includes the add cell, so the range starts just after the old devices. With 2
        // devices and 3 new ones, itemCount is 6, and positions 3 to 5 are reported inserted.
        adapter.notifyItemRangeInserted(adapter.itemCount - list.size, list.size)
    }

    override fun updateDevice(device: NorsaTraDevice) {
        var index: Int = adapter.items.indexOfFirst { it.id == device.id }
        if (index >= 0) {
            adapter.items.set(index,device)
            // The +1 skips the add cell, so items index 2 is redrawn at adapter position 3.
            adapter.notifyItemChanged(index + 1)
        }
    }

    override fun removeDevice(deviceId:String?){
        // The image is reset before the null check, so the cancel path, which passes null, also
        // closes the trash icon.
        trashImageView.setImageResource(R.drawable.trash_close)
        if(deviceId == null) return
        val index = adapter.items.indexOfFirst{ it.id == deviceId}
        if(index == -1) return
        adapter.items.removeAt(index)
        // The same +1 offset maps the items index to the adapter position of the removed cell.
        adapter.notifyItemRemoved(index + 1)
    }

    override fun clearDeviceList() {
        adapter.items.clear()
        // Afterwards the grid still shows the add cell, since getItemCount returns items.size + 1,
        // which is 1 here.
        adapter.notifyDataSetChanged()
    }

    override fun logout() {
        val intent = Intent()
        intent.setClass(this@DeviceActivity, LogoActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        if (!doubleClickBack){
            doubleClickBack = true
            Toast.makeText(this, getString(R.string.exit_toast), Toast.LENGTH_SHORT).show()
            // Handler() binds to this thread's looper, the main one here, so the flag is reset on
            // the UI thread after 2000 ms.
            Handler().postDelayed({doubleClickBack = false}, 2000)
        }else{
            finish()
        }
    }

    /**
     * Prepends an add cell to the base adapter's items, so adapter positions run one ahead of item
     * indices.
     */
    class DeviceRecycleViewAdapter : PortraitDeviceActivity.DeviceRecycleViewAdapter<NorsaTraDevice>() {

        override fun getItemCount(): Int {
            // The extra row is the add cell; an empty list still gives a count of 1.
            return items.size + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Both kinds of cell share one layout, and onBindViewHolder shows or hides its views
            // by type.
            val root = inflater.inflate(R.layout.choose_device_list_item, parent, false)
            val startTmpTv = root.findViewById<TextView>(R.id.start_temp_text_view)
            val nameTv = root.findViewById<TextView>(R.id.nameTv)
            val addIcon = root.findViewById<ImageView>(R.id.addIcon)
            val bg: ImageView = root.findViewById(R.id.device_image_view)
            return ViewHolder(root, startTmpTv, nameTv, addIcon,bg)
        }

        override fun onBindViewHolder(_holder: RecyclerView.ViewHolder, position: Int) {
            val context = _holder.itemView.context

            // The cast holds because onCreateViewHolder returns only this ViewHolder type.
            val holder = _holder as DeviceRecycleViewAdapter.ViewHolder
            val viewType: Int = getItemViewType(position)

            if (viewType == 1) {
                holder.itemView.visibility = View.VISIBLE

                // Adapter position 1 maps to items[0].
                val device: NorsaTraDevice = items[position - 1]
                holder.startTmpTv?.visibility = View.VISIBLE
                holder.addIcon?.visibility = View.GONE
                holder.update(device)
                holder.setDragListener(device)

                // This runs after update, so the offline image replaces whatever update put on bg.
                if(device.isOffline){
                    holder.bg.setImageResource(R.drawable.device_offline)
                    holder.nameTv?.setBackgroundColor(Color.parseColor("#666666"))
                }else{
                    holder.nameTv?.setBackgroundResource(R.drawable.button_gradient_bg)
                }
            } else {
                holder.bg.setImageResource(R.drawable.device_add)
                holder.startTmpTv?.visibility = View.GONE
                holder.addIcon?.visibility = View.VISIBLE
                holder.addIcon?.setImageResource(R.drawable.add)

                holder.nameTv?.setBackgroundResource(R.drawable.button_gradient_bg)
                holder.nameTv?.text = context.getString(R.string.add_device)
            }

            // viewType is fixed at bind time, but adapterPosition is read at click time. A click
            // therefore reports the cell's current position, minus 1 for the add cell, even after
            // items above it are inserted or removed.
            holder.itemView.setOnClickListener {
                if(viewType == 2){
                    addItemClickListener?.onAddItemClick(it, viewType)
                }else {
                    itemClickListener?.onItemClick(it, holder.adapterPosition - 1, viewType)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is always the add cell (type 2), and every other position is a device
            // (type 1).
            return if (position == 0){
                2
            }else {
                1
            }
        }

        inner class ViewHolder(root: View, val startTmpTv:TextView? = null, val nameTv:TextView? = null, val addIcon: ImageView? = null, val bg: ImageView) : RecyclerView.ViewHolder(root){

            fun update(device:NorsaTraDevice){

                nameTv?.text = device.name

                // With no detail, only the name is set, and bg, startTmpTv and addIcon keep their
                // state from the last bind.
                device.detail?.let { detail ->
                    // image
                    if (detail.isSystemPower)
                    {
                        bg.setImageResource(R.drawable.device_home)
                        startTmpTv?.visibility = View.VISIBLE
                        val startTemp = detail.tempNowStart
                        val temp = when {
                            detail.isCelsius -> "$startTemp \u2103"
                            else -> "$startTemp \u2109"
                        }

                        val span = SpannableString(temp)
                        val size = RelativeSizeSpan(0.6f)
                        // Only the last character, the degree unit, is drawn at 60% size. For
                        // tempNowStart 72 in Fahrenheit, "72 ℉" is spanned from index 3 to 4.
                        span.setSpan(size, temp.length - 1, temp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                        startTmpTv?.text = span
                    }else{
                        bg.setImageResource(R.drawable.device_off)
                        startTmpTv?.visibility = View.GONE
                    }

                    // addIcon doubles as the heating or cooling marker on device cells; the add
                    // cell uses it for the plus image.
                    if (device.detail?.isHeatOrCoolOn() == true){
                        addIcon?.visibility = View.VISIBLE
                        addIcon?.setImageResource(R.drawable.fire)
                    }
                    else{
                        addIcon?.visibility = View.GONE
                    }
                }
            }

            fun setDragListener(device:NorsaTraDevice){

                // These locals are captured by the listener, so each bound cell keeps its own
                // press start time across the events of one gesture.
                var startClickTime = 0L
                var downRawX = 0f
                var downRawY = 0f

                itemView.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startClickTime = System.currentTimeMillis()
                            downRawX = event.rawX
                            downRawY = event.rawY
                        }
                        MotionEvent.ACTION_MOVE ->
                            {
                                // a long press turns into a drag carrying the device id and name
                                if (System.currentTimeMillis() - startClickTime > 500) {
                                    // The drop handler reads only the intent extras, not the clip
                                    // label.
                                    val dragData = ClipData.newIntent("", Intent().apply {
                                        putExtra("DEVICE_ID", device.id)
                                        putExtra("DEVICE_NAME", device.name)
                                    })
                                    val shadow = View.DragShadowBuilder(v)
                                    // No local state is passed, so the drop target identifies the
                                    // device only from the clip data.
                                    v.startDragAndDrop(dragData,  shadow, null, 0)
                                }
                            }
                        }

                    // not consumed, so a tap still reaches the cell's click listener
                    false
                }
            }
        }
    }
}
