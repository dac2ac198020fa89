/*
 * Snaps a carousel so that an item is centered once scrolling stops. It listens for scroll-state
 * changes and scrolls by the layout manager's center offset. The mAutoSet flag records whether a
 * scroll has begun since the last snap.
 */
package com.teltario.mbsw.vivowatch_2.libs.widget.carousel

import androidx.recyclerview.widget.RecyclerView

class CenterScrollListener : RecyclerView.OnScrollListener() {
    /**
     * True when no snap is pending, so an idle event with no prior scroll does nothing.
     */
    private var mAutoSet = true
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (recyclerView.layoutManager is CarouselLayoutManager) {
            if (!mAutoSet) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager: CarouselLayoutManager =
                        recyclerView.layoutManager as CarouselLayoutManager
                    // The offset to the center view, applied on whichever axis matches the
                    // orientation.
                    val offsetX: Int = layoutManager.getOffsetCenterView()
                    if (layoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                        recyclerView.smoothScrollBy(offsetX, 0)
                    } else {
                        recyclerView.smoothScrollBy(0, offsetX)
                    }
                    mAutoSet = true
                }
            }
            if (newState == RecyclerView.SCROLL_STATE_SETTLING
                || newState == RecyclerView.SCROLL_STATE_DRAGGING
            ) {
                // Any drag or fling arms the flag so that the next idle state triggers one snap.
                mAutoSet = false
            }
        } else {
            // Other layout managers never snap, so the flag stays disarmed.
            mAutoSet = true
        }
    }
}
