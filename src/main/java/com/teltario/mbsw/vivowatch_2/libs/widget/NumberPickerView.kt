package com.teltario.mbsw.vivowatch_2.libs.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import java.util.Locale
import com.teltario.mbsw.vivowatch_2.libs.widget.OnValueChangeListener as PickerValueListener

/**
 * A wheel picker of whole numbers between minValue and maxValue, shown with two digits as in
 * clock times ("08").
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        NumberPicker(context, attrs) {

    init {
        setFormatter { String.format(Locale.US, "%02d", it) }
    }

    fun setOnValueChangedListener(listener: PickerValueListener?) {
        setOnValueChangedListener(if (listener == null) null else
            NumberPicker.OnValueChangeListener { _, oldVal, newVal -> listener.onValueChange(this, oldVal, newVal) })
    }

    /**
     * The text shown for the current value.
     */
    fun getContentByCurrValue(): String = displayedValues?.get(value - minValue)
            ?: String.format(Locale.US, "%02d", value)
}
