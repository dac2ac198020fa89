/*
 * Data class holding one nullable Android Bitmap, so callers must handle null.
 */
package com.teltario.mbsw.vivowatch_2.utils

import android.graphics.Bitmap

data class ResizedBitmap(val bitmap: Bitmap?)
