/*
 * Makes a button that clicks once on touch down and, if held, keeps clicking ever faster until
 * released. A GestureDetector fires the first click on press and starts the repeat runnable on
 * long press, and the touch listener that setOnClickListener installs stops the repeats and resets
 * their count on release or cancel.
 */
package com.norsatra.flavor.ui_component

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

private const val TAG = "ContinueClickableButton"
private const val DELAY_TIME1 = 400L
private const val DELAY_TIME2 = 200L
private const val DELAY_TIME3 = 100L

class ContinueClickableButton : FrameLayout {

    private val delayedHandler = Handler()
    private val runnable = MyRunnable()

    private var onClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener = l

        // Returning true consumes every touch, so clicks reach the listener only through onDown
        // and the repeat runnable, never through the normal click path.
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                gestureDetector.onTouchEvent(event)

                event?.let {
                    if (it.action == MotionEvent.ACTION_UP || it.action == MotionEvent.ACTION_CANCEL) {
                        // Without removing the pending callback the runnable would keep posting
                        // itself after the finger is lifted.
                        delayedHandler.removeCallbacks(runnable)
                        runnable.reset()
                    }
                }

                return true
            }
        })
    }

    private fun init(attrs: AttributeSet?) {

    }

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // The first repeat comes DELAY_TIME1 after the long press is recognised.
                delayedHandler.postDelayed(runnable, DELAY_TIME1)
            }

            override fun onDown(e: MotionEvent): Boolean {
                // Fires on touch down, so a single tap gives exactly one click.
                onClickListener?.onClick(this@ContinueClickableButton)
                return super.onDown(e)
            }
        })

    // Repeats the click while held, speeding up the longer the press lasts
    private inner class MyRunnable : Runnable {

        // Number of repeats since the last release. Because count rises before the check, repeats
        // 1 to 4 are followed by 400 ms waits, repeats 5 to 14 by 200 ms and all later ones by 100
        // ms.
        private var count = 0

        override fun run() {
            onClickListener?.onClick(this@ContinueClickableButton)

            count++
            if (count < 5) {
                delayedHandler.postDelayed(this, DELAY_TIME1)
            } else if (count < 15) {
                delayedHandler.postDelayed(this, DELAY_TIME2)
            } else {
                delayedHandler.postDelayed(this, DELAY_TIME3)
            }
        }

        fun reset() {
            count = 0
        }
    }
}
