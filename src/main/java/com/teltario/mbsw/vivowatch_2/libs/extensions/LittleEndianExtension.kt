/*
 * Encodes numbers as four bytes, least significant first, so 0x12345678 gives 78 56 34 12.
 */
package com.teltario.mbsw.vivowatch_2.libs.extensions

val Int.toLittleEndian: ByteArray
        @JvmName("toLittleEndian") get() = byteArrayOf(
        (this and 0xff).toByte(),
        (this shr 8 and 0xff).toByte(),
        (this shr 16 and 0xff).toByte(),
        (this shr 24 and 0xff).toByte())

/**
 * Only the low 32 bits are written; any higher bits of the Long are dropped.
 */
val Long.toLittleEndian: ByteArray
        @JvmName("toLittleEndian") get() = byteArrayOf(
        (this and 0xff).toInt().toByte(),
        (this shr 8 and 0xff).toInt().toByte(),
        (this shr 16 and 0xff).toInt().toByte(),
        (this shr 24 and 0xff).toInt().toByte())
