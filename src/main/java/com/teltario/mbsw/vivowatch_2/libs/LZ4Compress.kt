package com.teltario.mbsw.vivowatch_2.libs

import net.jpountz.lz4.LZ4FrameOutputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** LZ4 (frame format) through lz4-java, in place of the absent native libLZ4Utils. */
class LZ4Compress {
    fun compress(byteArray: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        LZ4FrameOutputStream(out).use { it.write(byteArray) }
        return out.toByteArray()
    }

    fun compressByFile(src: String, dst: String) {
        File(dst).writeBytes(compress(File(src).readBytes()))
    }
}
