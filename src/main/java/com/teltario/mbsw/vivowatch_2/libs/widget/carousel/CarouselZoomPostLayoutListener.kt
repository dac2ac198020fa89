/*
 * Computes how each carousel child is scaled and shifted from its distance to the center position.
 * The result is returned as an ItemTransformation for CarouselLayoutManager to apply after layout.
 */
package com.teltario.mbsw.vivowatch_2.libs.widget.carousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CarouselZoomPostLayoutListener : CarouselLayoutManager.PostLayoutListener {
    override fun transformChild(
        child: View?, itemPositionToCenterDiff: Float, orientation: Int
    ): ItemTransformation {
        // Scale shrinks with distance: a diff of 0 gives 1, a diff of 1 gives 1 - (π/4)/π = 0.75,
        // and large diffs approach 0.5 but never reach it.
        val scale: Float = (1 - Math.atan(Math.abs(itemPositionToCenterDiff.toDouble()))
            .div(Math.PI /* = 3.141592653589793 */)).toFloat()
        val translationX: Float
        val translationY: Float
        // Orientation 1 is vertical; anything else is treated as horizontal
        if (orientation != RecyclerView.VERTICAL) {
            // Shifts the item by the width lost to scaling, in the direction of the diff's sign,
            // so a diff of 0 gives no shift.
            translationX = (child!!.measuredWidth * (1 - scale)
                ).times(Math.signum(itemPositionToCenterDiff))
            translationY = 0.0f
        } else {
            translationY = (child!!.measuredHeight * (1 - scale) / 2f
                ).times(Math.signum(itemPositionToCenterDiff))
            translationX = 0.0f
        }
        return ItemTransformation(scale, scale, translationX, translationY)
    }
}
