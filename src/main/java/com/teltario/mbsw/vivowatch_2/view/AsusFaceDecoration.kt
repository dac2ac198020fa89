package com.teltario.mbsw.vivowatch_2.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cells of a face grid evenly: space pixels between the columns, at both edges and
 * below every row, and above the first row.
 */
open class AsusFaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val columns = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % columns
        outRect.left = space - column * space / columns
        outRect.right = (column + 1) * space / columns
        outRect.top = if (position < columns) space else 0
        outRect.bottom = space
    }
}
