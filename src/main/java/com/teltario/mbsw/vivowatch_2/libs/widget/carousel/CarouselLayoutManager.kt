/*
 * Keeps one pixel offset along the scroll axis, and offset divided by item size is the fractional
 * item index sitting at the centre. Each layout and each scroll step detaches every child and
 * rebuilds a window of up to 2 × maxVisibleItems + 1 items around the nearest index. Item size is
 * measured once, on the first layout with items. A scrollToPosition that comes before that is held
 * back and applied then. Without circleLayout the offset is clamped to the item range; with it the
 * offset is unbounded and indices are wrapped modulo the item count.
 */
package com.teltario.mbsw.vivowatch_2.libs.widget.carousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Lays the items of a list out side by side on one axis, the centred one in the middle of the
 * list view, and lets a [PostLayoutListener] scale and shift each child by its distance from the
 * centre. All items are taken to be the size of the first. With circleLayout the list wraps
 * around.
 */
class CarouselLayoutManager(private val orientation: Int, private val circleLayout: Boolean) :
        RecyclerView.LayoutManager() {

    /**
     * transformChild gets the child's distance from the centre in items, for example -1.5 for one
     * and a half items before it. A missing listener or a null result leaves the child at scale 1
     * with no translation.
     */
    interface PostLayoutListener {
        fun transformChild(child: View?, itemPositionToCenterDiff: Float, orientation: Int): ItemTransformation
    }

    /**
     * Called from fill with the wrapped index, only when it differs from the last one reported.
     */
    interface OnCenterItemSelectionListener {
        fun onCenterItemChanged(position: Int)
    }

    /**
     * How many items are laid out on each side of the centred one.
     */
    var maxVisibleItems = 2
    private var postLayoutListener: PostLayoutListener? = null
    private val selectionListeners = ArrayList<OnCenterItemSelectionListener>()
    /**
     * Equals index × itemSize when an item is exactly centred; in circle mode it may go negative
     * or past the last item.
     */
    private var scrollOffset = 0
    /**
     * 0 means not measured yet; the getters and scrollBy then return 0. It is never reset, so the
     * first item's size holds for the manager's life.
     */
    private var itemSize = 0
    /**
     * Starts at -1 so the first fill always notifies the listeners.
     */
    private var centerItem = -1
    /**
     * -1 means no position is waiting for itemSize.
     */
    private var pendingPosition = -1

    fun setPostLayoutListener(listener: PostLayoutListener?) {
        postLayoutListener = listener
        requestLayout()
    }

    fun addOnItemSelectionListener(listener: OnCenterItemSelectionListener) {
        selectionListeners.add(listener)
    }

    fun getOrientation(): Int = orientation

    fun getCenterItemPosition(): Int {
        if (itemSize == 0 || itemCount == 0) return 0
        // roundToInt rounds halves up: itemSize 100 and offset 250 give 2.5, so item 3. In circle
        // mode with 5 items, offset -120 gives -1, which wraps to 4.
        return wrap((scrollOffset.toFloat() / itemSize).roundToInt())
    }

    /**
     * Distance in pixels that brings the nearest item to the centre.
     */
    fun getOffsetCenterView(): Int {
        if (itemSize == 0) return 0
        // For example, offset 230 and itemSize 100 round to item 2, so the result is 200 - 230 =
        // -30, i.e. scroll back 30 px.
        return (scrollOffset.toFloat() / itemSize).roundToInt() * itemSize - scrollOffset
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    /** A list view that wraps its content takes the height (or width) of the items it lays out. */
    override fun isAutoMeasureEnabled() = true

    override fun canScrollHorizontally() = orientation == RecyclerView.HORIZONTAL

    override fun canScrollVertically() = orientation == RecyclerView.VERTICAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            scrollOffset = 0
            return
        }
        // Item 0 is laid out briefly only to learn the item size along the axis, then recycled so
        // that fill fetches it again.
        if (itemSize == 0) {
            val first = recycler.getViewForPosition(0)
            addView(first)
            measureChildWithMargins(first, 0, 0)
            itemSize = if (orientation == RecyclerView.HORIZONTAL) getDecoratedMeasuredWidth(first)
                       else getDecoratedMeasuredHeight(first)
            removeAndRecycleView(first, recycler)
        }
        // Applied here because the offset needs itemSize, which is only known after the measuring
        // step above.
        if (pendingPosition >= 0) {
            scrollOffset = pendingPosition * itemSize
            pendingPosition = -1
        }
        if (!circleLayout) {
            // Pulls the offset back into range, for example after items were removed.
            scrollOffset = scrollOffset.coerceIn(0, maxOffset())
        }
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
            scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
            scrollBy(dy, recycler)

    override fun scrollToPosition(position: Int) {
        if (itemSize == 0) pendingPosition = position
        else scrollOffset = position * itemSize
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // In circle mode this takes the shorter way round. With 10 items, nearest 1 and target 8,
        // steps is wrap(7) = 7. That is more than 5, so it becomes -3 and the list scrolls back
        // three items instead of forward seven.
        val distance = if (circleLayout && itemSize != 0 && itemCount > 0) {
            val nearest = (scrollOffset.toFloat() / itemSize).roundToInt()
            var steps = wrap(position - nearest)
            if (steps > itemCount / 2) steps -= itemCount
            (nearest + steps) * itemSize - scrollOffset
        } else position * itemSize - scrollOffset
        if (orientation == RecyclerView.HORIZONTAL) recyclerView.smoothScrollBy(distance, 0)
        else recyclerView.smoothScrollBy(0, distance)
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        // Returning 0 tells RecyclerView nothing was consumed, which ends a fling at the edges.
        if (childCount == 0 || itemSize == 0 || delta == 0) return 0
        var consumed = delta
        if (!circleLayout) {
            // For example, offset 380, max 400 and delta 50 consume only 20.
            consumed = (scrollOffset + delta).coerceIn(0, maxOffset()) - scrollOffset
        }
        scrollOffset += consumed
        fill(recycler)
        return consumed
    }

    /**
     * With a single item the range is just 0.
     */
    private fun maxOffset() = (itemCount - 1).coerceAtLeast(0) * itemSize

    private fun wrap(position: Int): Int {
        val count = itemCount
        // Kotlin's % keeps the dividend's sign, so the count is added back: -1 with 5 items gives
        // (-1 + 5) % 5 = 4.
        return ((position % count) + count) % count
    }

    private fun fill(recycler: RecyclerView.Recycler) {
        // Every child goes to the scrap list; views still in the window are taken back from it by
        // getViewForPosition below.
        detachAndScrapAttachedViews(recycler)
        val center = scrollOffset.toFloat() / itemSize
        val nearest = center.roundToInt()
        for (relative in -maxVisibleItems..maxVisibleItems) {
            val slot = nearest + relative
            if (!circleLayout && (slot < 0 || slot >= itemCount)) continue
            // With few items, side slots that would show an item twice are skipped. With 4 items
            // and maxVisibleItems 2, slots ±2 fail because 5 > 4, so 3 views are shown.
            if (circleLayout && abs(relative) * 2 + 1 > itemCount && relative != 0) continue
            val view = recycler.getViewForPosition(wrap(slot))
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val width = getDecoratedMeasuredWidth(view)
            val height = getDecoratedMeasuredHeight(view)
            // Pixel distance of this slot from the exact centre: centre 2.3 and slot 3 give 0.7 ×
            // 100 = 70 px.
            val shift = ((slot - center) * itemSize).roundToInt()
            val left: Int
            val top: Int
            if (orientation == RecyclerView.HORIZONTAL) {
                left = (this.width - width) / 2 + shift
                top = (this.height - height) / 2
            } else {
                left = (this.width - width) / 2
                top = (this.height - height) / 2 + shift
            }
            layoutDecoratedWithMargins(view, left, top, left + width, top + height)
            // Applied after layout, so the transform changes only how the view is drawn, not where
            // it was laid out.
            val transformation = postLayoutListener?.transformChild(view, slot - center, orientation)
            view.scaleX = transformation?.mScaleX ?: 1f
            view.scaleY = transformation?.mScaleY ?: 1f
            view.translationX = transformation?.mTranslationX ?: 0f
            view.translationY = transformation?.mTranslationY ?: 0f
        }
        // Copied because recycling a scrapped view removes it from scrapList. Views not reused
        // this pass are recycled here.
        for (scrapped in ArrayList(recycler.scrapList)) {
            recycler.recycleView(scrapped.itemView)
        }
        val newCenter = wrap(nearest)
        if (newCenter != centerItem) {
            centerItem = newCenter
            for (listener in selectionListeners) listener.onCenterItemChanged(newCenter)
        }
    }
}
