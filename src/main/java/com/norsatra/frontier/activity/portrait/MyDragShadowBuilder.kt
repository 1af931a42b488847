/*
 * Builds a drag shadow that is the dragged view drawn at 80% of its size, held at its centre. The
 * metrics and the drawing both use SCALE_FACTOR so the two stay in step.
 */
package com.norsatra.frontier.activity.portrait

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.View

class MyDragShadowBuilder(view: View) : View.DragShadowBuilder(view) {
    private var shadow: ColorDrawable
    private val SCALE_FACTOR = 0.8f

    init {
        shadow = ColorDrawable(Color.LTGRAY)
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
        val height = (view.height * SCALE_FACTOR).toInt()
        val width = (view.width * SCALE_FACTOR).toInt()
        shadow.setBounds(0, 0, width, height)
        outShadowSize.set(width, height)
        // For a 200x100 view the shadow is 160x80, and the finger sits at (80, 40), its centre.
        outShadowTouchPoint.set(width / 2, height / 2)
    }

    override fun onDrawShadow(canvas: Canvas) {
        // The canvas is scaled by the same factor that shrank the shadow size, so the full view
        // fits inside the smaller shadow box.
        canvas.scale(SCALE_FACTOR, SCALE_FACTOR)
        view.draw(canvas)
    }
}
