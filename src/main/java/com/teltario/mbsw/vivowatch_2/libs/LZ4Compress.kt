package com.teltario.mbsw.vivowatch_2.libs

class LZ4Compress {
    external fun compress(byteArray: ByteArray): ByteArray

    external fun compressByFile(src: String, dst: String)

    companion object {
        // Runs on first use of the class, so the native library is loaded before any external
        // call.
        init {
            System.loadLibrary("libLZ4Utils")
        }
    }
}
