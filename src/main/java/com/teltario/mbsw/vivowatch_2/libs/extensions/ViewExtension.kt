/*
 * Sets or tests a View's visibility with one-word calls.
 */
package com.teltario.mbsw.vivowatch_2.libs.extensions

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * INVISIBLE keeps the view's layout space. setVisibleOrGone below uses GONE, which releases it.
 */
fun View.setVisibleOrHide(visible: Boolean) = if (visible) {
    visible()
} else {
    invisible()
}

fun View.setVisibleOrGone(visible: Boolean) = if (visible) {
    visible()
} else {
    gone()
}

fun View.isVisible() = visibility == View.VISIBLE
