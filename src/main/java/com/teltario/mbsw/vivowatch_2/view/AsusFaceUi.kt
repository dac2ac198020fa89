package com.teltario.mbsw.vivowatch_2.view

/**
 * Per-slot display state: an optional image, its position, and the in-use and selected flags the
 * adapter toggles.
 */
data class AsusFaceUi(val faceImg: AsusFaceImg? = null,
                      val position: Int,
                      var isUsing : Boolean = false,
                      var select: Boolean = false)
