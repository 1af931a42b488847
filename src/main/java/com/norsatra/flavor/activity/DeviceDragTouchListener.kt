/*
 * Starts a drag-and-drop for a device row once a touch has moved far enough from where it went
 * down. The drag carries the device's id and the row's name text in an intent clip. The down time
 * and position are kept in Ref holders passed in from outside, so this state is shared with
 * whoever created the listener. onTouch always returns false, so it never consumes the event and
 * other handlers still receive it.
 */
package com.norsatra.flavor.activity

import android.content.ClipData
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.norsatra.frontier.activity.portrait.MyDragShadowBuilder
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import tw.rendalia.kikit.model.NorsaTraDevice

class DeviceDragTouchListener(
    val holder: DeviceActivity.DeviceRecycleViewAdapter.ViewHolder,
    val t: Ref.LongRef,
    val x: Ref.FloatRef,
    val y: Ref.FloatRef,
    val device: NorsaTraDevice
) :
    View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        Log.d("DeviceActivity", "onTouch")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.d("DeviceActivity", "onTouch: ACTION_DOWN")
                t.element = System.currentTimeMillis()
                x.element = event.x
                y.element = event.y
            }
            MotionEvent.ACTION_UP -> {
                // Lifting the finger cancels any drag this gesture started.
                ViewCompat.cancelDragAndDrop(view)
            }
            MotionEvent.ACTION_MOVE -> {
                var difX = abs(event.x - x.element)
                var difY = abs(event.y - y.element)
                Log.d("DeviceActivity", "onTouch: ACTION_MOVE ($difX, $difY)")
                // The distance is the sum of the absolute offsets: moving 12 px right and 9 px
                // down gives 21, which is over 20 and starts a drag.
                if (difX + difY > 20) {
                    Log.d("DeviceActivity", "onDrag")
                    val data = Intent().apply {
                        putExtra(
                            DEVICE_ID,
                            device.id
                        )
                        // If the row has no name view, the name falls back to an empty string.
                        putExtra("DEVICE_NAME", holder.nameTv?.text ?: "")
                    }
                    view.startDrag(ClipData.newIntent("DEVICE", data),
                        MyDragShadowBuilder(view), null, 0)
                }
            }
        }
        return false
    }
}
