package com.teltario.mbsw.vivowatch_2.libs.widget

/**
 * Interface for listening to the intermediate picker value changes when
 * the scroller is still scrolling.
 */
interface OnValueChangeListenerInScrolling {

    /**
     * Called on the intermediate picker value changes when the scroller
     * is still scrolling.
     *
     * @param picker The picker associated with the listener.
     * @param oldVal The previous value.
     * @param newVal The new value.
     */
    fun onValueChangeInScrolling(picker: NumberPickerView,
                                 oldVal: Int, newVal: Int)
}
