/*
 * Appends text to log files in the app's external cache directory, or under /sdcard when external
 * storage is not mounted, and starts a new file named from uptime when none is open yet or the
 * current one is too old. appendLog opens each file lazily and stores its writer in the shared
 * buf. The old writer is closed either by closeFile during rotation or by a main-thread countdown
 * timer that closes that period's writer after DURATION. buf is lateinit, so closeFile must not
 * run before appendLog has opened a file.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

object Logger {
    private val TAG = Tag.HEADER + Logger::class.java.simpleName
    var LAST_FILE_DATE = 0L
    lateinit var buf: BufferedWriter
    val DURATION: Long = 5 * 60 * 1000 // 5 min.
    var LAST_FILE_NAME = ""

    fun appendLog(str: CharSequence) {
        val currMillis = SystemClock.uptimeMillis()
        // A new file starts once more than DURATION (5 × 60 × 1000 = 300000 ms) of uptime has
        // passed since the previous one. The first call always opens a file, however soon
        // after boot it comes.
        if(LAST_FILE_NAME == "" || currMillis - LAST_FILE_DATE > DURATION) {
            if (LAST_FILE_NAME != "") {
                closeFile()
            }
            LAST_FILE_DATE = currMillis
            // The name comes from uptime, so an uptime of 123456 ms gives NEMA_123456.txt.
            LAST_FILE_NAME = "NEMA_" + currMillis + ".txt"

            val log_file: File
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                log_file = File(MainApplication.applicationContext().externalCacheDir!!.absolutePath + "/" + LAST_FILE_NAME)
            } else {
                log_file = File("/sdcard/$LAST_FILE_NAME")
            }
            Log.d(TAG, "$log_file")

            if (!log_file.exists()) {
                try {
                    log_file.createNewFile()
                    Log.d(TAG, "Create file.");
                    buf = BufferedWriter(FileWriter(log_file, true))
                    // The timer captures this period's writer, so a later rotation that reassigns
                    // buf does not change which writer it closes.
                    val fileBuf = buf
                    // Close the file again once the logging period has elapsed
                    Handler(Looper.getMainLooper()).post(
                        Runnable {
                            // The timer is created inside the posted Runnable, so it runs on the
                            // main looper, where CountDownTimer delivers its callbacks. It ticks
                            // once a second for 300000 ms and then closes the captured writer.
                            val loggerTimer = object : CountDownTimer(DURATION, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    Log.d(TAG, "loggerTimer: wait")
                                }

                                override fun onFinish() {
                                    Log.d(TAG, "Finish loggerTimer: closeFile")
                                    try {
                                        fileBuf.close()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            }.start()
                        }
                    )
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }
        }

        try {
            // BufferedWriter only buffers here and nothing is flushed, so the text reaches disk
            // when the buffer fills or the writer is closed.
            buf.append(str)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun closeFile() {
        try {
            buf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
