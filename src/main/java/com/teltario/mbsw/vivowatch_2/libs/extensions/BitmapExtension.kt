/*
 * Bitmap helpers: rotateBitmap applies an EXIF orientation by building a transform Matrix and
 * copying the bitmap through it, and toByteArray dumps the raw pixel bytes.
 */
package com.teltario.mbsw.vivowatch_2.libs.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

import java.nio.ByteBuffer

/**
 * Returns the receiver unchanged for normal or unknown orientations; otherwise the receiver is
 * recycled once a distinct copy is made, so callers must switch to the returned bitmap.
 */
fun Bitmap.rotateBitmap(orientation: Int): Bitmap
{
    val matrix = Matrix()
    when (orientation)
    {
        ExifInterface.ORIENTATION_NORMAL -> return this
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1F, 1F)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180F)
        ExifInterface.ORIENTATION_FLIP_VERTICAL ->
        {
            matrix.setRotate(180F)
            matrix.postScale(-1F, 1F)
        }
        ExifInterface.ORIENTATION_TRANSPOSE ->
        {
            matrix.setRotate(90F)
            matrix.postScale(-1F, 1F)
        }
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90F)
        ExifInterface.ORIENTATION_TRANSVERSE ->
        {
            matrix.setRotate(-90F)
            matrix.postScale(-1F, 1F)
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90F)
        else -> return this
    }
    return try
    {
        val bmRotated = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        if (bmRotated != this)
            recycle()
        bmRotated
    }
    catch (e: OutOfMemoryError)
    {
        // On OutOfMemoryError the original, still unrecycled, is returned as is.
        e.printStackTrace()
        return this
    }
}

fun Bitmap.toByteArray():ByteArray
{
    // Both the buffer and the array are sized by byteCount, so the bytes follow the bitmap's pixel
    // config layout.
    val byteArray = ByteArray(byteCount)
    val byteBuffer = ByteBuffer.allocate(byteCount)

    copyPixelsToBuffer(byteBuffer)
    byteBuffer.rewind()
    byteBuffer.get(byteArray)

    return byteArray
}
