/*
 * Sets the spacing between cells of a grid with columnNum columns. Every cell gets vSpace below
 * it, and cells in the first row also get vSpace above.
 */
package com.norsatra.frontier.activity.portrait

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(val columnNum: Int, val hSpace: Int, val vSpace: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val pos = parent.getChildAdapterPosition(view)
        // Spread the horizontal spacing over the columns; only the first row gets top spacing
        val column = pos % columnNum
        // Example with columnNum 3 and hSpace 30: the columns get left/right 30/10, 20/20 and
        // 10/30. Each inner gap adds up to 30, and each outer edge is also 30.
        outRect.left = hSpace - column * hSpace / columnNum
        outRect.right = (column + 1) * hSpace / columnNum
        if (pos < columnNum) {
            outRect.top = vSpace
        }
        outRect.bottom = vSpace
    }
}
