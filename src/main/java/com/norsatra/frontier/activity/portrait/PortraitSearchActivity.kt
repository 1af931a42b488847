/*
 * Portrait device search screen that lists scanResults in a flexbox grid. When a device is tapped,
 * its name goes on to the access point setting screen. setupListView creates the adapter, and
 * setOnListener attaches the click handler only if the adapter already exists. updateList copies
 * the latest scan results into the adapter. In BLE setup the device first goes to the BLE wifi
 * setup manager, and the next screen opens only after that callback reports no error.
 */
package com.norsatra.frontier.activity.portrait

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.norsatra.frontier.R
import com.norsatra.frontier.activity.DeviceAPSettingActivity
import com.norsatra.frontier.activity.SearchActivity
import tw.rendalia.norsatra.AlertHelper
import tw.rendalia.norsatra.AylaBLEWifiSetupManager
import tw.rendalia.norsatra.SetupManager

class PortraitSearchActivity : SearchActivity() {
    /**
     * Stays null until setupListView runs, and every use goes through ?., so earlier calls do
     * nothing.
     */
    var adapter: DeviceSearchRecycleViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    /**
     * Replaces the whole list and redraws every row, because notifyDataSetChanged gives no finer
     * change data.
     */
    override fun updateList() {
        adapter?.items?.clear()
        adapter?.items?.addAll(scanResults)
        adapter?.notifyDataSetChanged()
    }

    override fun findViewsById() {
        backImageButton = findViewById(R.id.back_image_button)
        countTextView = findViewById(R.id.count_text_view)
    }

    override fun setOnListener() {
        super.setOnListener()
        adapter?.setOnItemClickListener(object: PortraitRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, viewType: Int) {
                val name = adapter?.items?.get(position)
                name?.let {
                    val intent = Intent()
                    intent.setClass(this@PortraitSearchActivity, DeviceAPSettingActivity::class.java)
                    // The setting screen receives the tapped item's displayName under the
                    // TARGET_SSID key.
                    intent.putExtra("TARGET_SSID", name.displayName())
                    // On the BLE path the loading view stays up until setDevice calls back. A
                    // non-null argument is an error: it is shown in an alert and this screen stays
                    // open. A null argument opens the setting screen and closes this one.
                    if(SetupManager.instance.isBLE) {
                        showLoading()
                        AylaBLEWifiSetupManager.instance.setDevice(name) {
                            Log.d("SearchActivity", "setDevice complete")
                            dismissLoading()
                            if (it != null) {
                                it.printStackTrace()
                                Log.d("SearchActivity", "error: ", it)
                                AlertHelper.showErrorAlert(this@PortraitSearchActivity, it)
                            } else {
                                startActivity(intent)
                                finish()
                            }
                        }
                    } else {
                        startActivity(intent)
                        finish()
                    }
                }
            }
        })
    }

    override fun setupListView() {
        val recyclerView = findViewById<RecyclerView>(R.id.device_list_view)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
        recyclerView.layoutManager = layoutManager
        // Tells RecyclerView that item changes do not change the size of the list view itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Each cell gets only bottom spacing, while the horizontal gaps come from
                // SPACE_BETWEEN in the flex row.
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.search_device_vertical_space_between_cells)
            }
        })

        adapter = DeviceSearchRecycleViewAdapter(this)
        recyclerView.adapter = adapter
    }
}
