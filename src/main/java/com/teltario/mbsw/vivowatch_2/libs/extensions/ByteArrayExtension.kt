/*
 * Byte array helpers: spaced hex text, in-place pair swap and CRC32.
 */
package com.teltario.mbsw.vivowatch_2.libs.extensions

import java.util.zip.CRC32

/**
 * Each byte gives two uppercase digits and a space, so {0x0A, 0xFF} gives "0A FF ".
 */
fun ByteArray.toHexString(): String =
        joinToString(separator = "") { eachByte -> "%02X ".format(eachByte) }

/**
 * Needs an even size; an odd size throws on the last pair.
 */
fun ByteArray.to2BytesReverse()
{
    (0 until this.size step(2) ).forEach{
        val tmp = this[it+1]
        this[it+1] = this[it]
        this[it] = tmp
    }
}

fun ByteArray.getCRC32Value(): Long
{
    val crc32 = CRC32()
    crc32.update(this)
    return crc32.value
}
