package com.teltario.mbsw.vivowatch_2.utils

import android.util.Log

object LogUtils {
    fun showLog(tag: String, msg: String) {
        // Ensure the message is logged in chunks that fit into Log's maximum length.
        // Prevent tag content be cut.
        val maxLogSize = 2001 - tag.length
        var remainingMsg = msg
        while (remainingMsg.length > maxLogSize) {
            val chunk = remainingMsg.substring(0, maxLogSize)
            Log.d(tag, chunk)
            remainingMsg = remainingMsg.substring(maxLogSize)
        }
        // An empty message still logs one empty line.
        Log.d(tag, remainingMsg)
    }
}
