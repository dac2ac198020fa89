/*
 * Toggles an ImageView's enabled state, greying it when disabled and clearing any color filter
 * when enabled.
 */
package com.teltario.mbsw.vivowatch_2.libs.extensions

import android.graphics.PorterDuff
import android.widget.ImageView

import com.teltario.mbsw.vivowatch_2.R

fun ImageView.enable()
{
    this.isEnabled = true
    this.clearColorFilter()
}

fun ImageView.disable()
{
    this.isEnabled = false
    this.setColorFilter(this.context.resources.getColor(R.color.gray), PorterDuff.Mode.DST_IN)
}
