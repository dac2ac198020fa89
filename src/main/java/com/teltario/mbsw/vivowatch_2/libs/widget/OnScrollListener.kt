package com.teltario.mbsw.vivowatch_2.libs.widget

/**
 * A callback interface that clients should implement to be notified of the
 * NumberPickerView scrolled state changes.
 */
interface OnScrollListener {
    /**
     * These codes are the values passed as scrollState to onScrollStateChange: 0 for idle, 1 while
     * a finger drags, and 2 while a fling coasts to a stop.
     */
    companion object {
        /**
         * The view is not scrolling.
         */
        const val SCROLL_STATE_IDLE = 0

        /**
         * The user is scrolling using touch, and their finger is still on the screen.
         */
        const val SCROLL_STATE_TOUCH_SCROLL = 1

        /**
         * The user had previously been scrolling using touch and had performed a
         * fling. The animation is now coasting to a stop.
         */
        const val SCROLL_STATE_FLING = 2
    }

    /**
     * Callback invoked while the number picker scroll state has changed.
     *
     * @param view The view whose scroll state is being reported.
     * @param scrollState The current scroll state. One of
     * [.SCROLL_STATE_IDLE],
     * [.SCROLL_STATE_TOUCH_SCROLL] or
     * [.SCROLL_STATE_FLING].
     */
    fun onScrollStateChange(view: NumberPickerView, scrollState: Int)
}
