package com.teltario.mbsw.vivowatch_2.libs.widget

/**
 * Interface for listening to the picker value changes as the ordinals.
 */
interface OnValueChangeListenerRelativeToRaw {
    /**
     * Called upon a change of the current picker value.
     *
     * @param picker The picker associated with the listener.
     * @param oldPickedIndex The previous index pointing to the picked displayed value.
     * @param newPickedIndex The new index pointing to the currently picked displayed value.
     * @param displayedValues the string array of values displayed in the [NumberPickerView].
     */
    fun onValueChangeRelativeToRaw(picker: NumberPickerView, oldPickedIndex: Int,
                                   newPickedIndex: Int, displayedValues: Array<String>)
}
