/*
 * Base for watch faces that patch two-byte coordinates into a surface ByteBuffer; subclasses
 * assign the lateinit strings before use and implement the one-argument setCoordinateValue,
 * delegating each write to the offset helper.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

import android.graphics.Bitmap
import android.util.Log
import com.teltario.mbsw.vivowatch_2.repository.CUSTOMIZE
import java.nio.ByteBuffer

abstract class WatchFace {
    var slotId: CUSTOMIZE = CUSTOMIZE.SLOT_10
    var face: Bitmap?=null
    lateinit var templateType: String
    lateinit var binFile: String
    lateinit var backgroundFile: String
    lateinit var templateJson: String


    fun recycle() {
        face?.recycle()
    }

    abstract fun setCoordinateValue(data: ByteBuffer)

    /**
     * Sets the buffer position to offset and writes two bytes, so offset+2 must fit in the buffer;
     * only the low 16 bits of position survive, e.g. position 0xC5 with option 0x80 writes 0x80
     * 0xC5.
     */
    fun setCoordinateValue(
        surfaceBuffer: ByteBuffer,
        offset: Int,
        position: Int,
        option: Byte?
    ) {
        Log.d(this.javaClass.simpleName, "offset: $offset, position:$position")
        // Position is written as two big-endian bytes; option bits are OR-ed into the high byte
        var positionBytes = ByteBuffer.allocate(2).putShort(position.toShort()).array()
        if (option!=null) {
            positionBytes[0] = (positionBytes[0].toInt() or option.toInt()).toByte()
        }
        surfaceBuffer.position(offset)
        surfaceBuffer.put(positionBytes)
    }
}
