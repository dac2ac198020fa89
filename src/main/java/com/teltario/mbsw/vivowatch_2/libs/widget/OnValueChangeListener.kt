package com.teltario.mbsw.vivowatch_2.libs.widget

/**
 * Interface for listening to the picker value changes.
 */
interface OnValueChangeListener {
    /**
     * Called upon a change of the current picker value.
     *
     * @param picker The picker associated with the listener.
     * @param oldVal The previous value.
     * @param newVal The new value.
     */
    fun onValueChange(picker: NumberPickerView, oldVal: Int, newVal: Int)
}
