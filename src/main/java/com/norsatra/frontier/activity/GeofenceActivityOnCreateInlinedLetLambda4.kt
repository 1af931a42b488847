/*
 * Observes a Boolean switch state and only updates the button image. A null value throws at the
 * unwrap.
 */
package com.norsatra.frontier.activity

import android.widget.ImageView

import androidx.lifecycle.Observer

class GeofenceActivityOnCreateInlinedLetLambda4(private val imgV: ImageView, private val activity: GeofenceActivity) :
    Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        val it = value!!
        activity.setButtonImages(imgV, it)
    }
}
