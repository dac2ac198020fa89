package com.teltario.mbsw.vivowatch_2.libs.widget

import android.os.Handler
import android.os.Message
import android.util.Log

import com.teltario.mbsw.vivowatch_2.utils.Tag

/**
 * This posts totalCount ticks, spaced by interval, and then calls onFinish on the handler's looper
 * thread.
 */
abstract class SmoothProgress() {
    private val TAG = Tag.HEADER + SmoothProgress::class.java.simpleName

    private var cancelled = false
    private var counting = false
    private var finalDegree: Int = 0
    private var totalCount: Int = 0
    /**
     * This reads totalCount while it is still 0. start resets it before any tick.
     */
    private var countLeft: Int = totalCount

    /**
     * The interval in millis that the user receives callbacks
     */
    private var interval: Long = 0

    private val MSG: Int = 1

    /**
     * cancel the timer.
     */
    @Synchronized
    fun cancel() {
        Log.d(TAG, "cancel()")
        cancelled = true
        counting = false
        handler.removeMessages(MSG)
        totalCount = 0
        interval = 0
    }

    /**
     * Whether the counting has been cancelled.
     */
    @Synchronized
    fun isCancel(): Boolean = cancelled

    /**
     * Callback fired on regular interval.
     *
     * @param count The count left.
     */
    abstract fun onTick(count: Int, finalDegree: Int)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish(finalDegree: Int)


    @Synchronized
    private fun start(): SmoothProgress {
        counting = true
        cancelled = false
        // A non-positive count finishes at once on the caller's thread without posting anything.
        if (totalCount <= 0) {
            counting = false
            onFinish(finalDegree)
            return this
        }
        countLeft = totalCount
        // The first tick is sent immediately rather than after one interval.
        handler.sendMessage(handler.obtainMessage(MSG))
        return this
    }

    /**
     * Trigger a timer for progress to avoid progress bar stuck.
     * It could be used to add fake progress while
     * there is no progress updates in a period of time.
     */
    @Synchronized
    fun triggerCount(totalCount: Int, interval: Long, finalDegree: Int) {
        // An active run is cancelled so its queued tick cannot mix with the new one.
        if (counting) {
            cancel()
        }

        this.totalCount = totalCount
        this.interval = interval
        this.finalDegree = finalDegree

        Log.d(TAG, "## triggerCount()")
        start()
    }

    @Synchronized
    fun isCounting(): Boolean = counting

    private val handler = object : Handler() {

        override fun handleMessage(msg: Message) {

            synchronized(this@SmoothProgress) {
                if (!cancelled) {
                    // Decrementing before the check means a count of 3 ticks with 2, 1 and 0, and
                    // onFinish follows one interval after the last tick.
                    --countLeft
                    Log.d(TAG, "countLeft:" + countLeft)

                    if (countLeft < 0) {
                        counting = false
                        onFinish(finalDegree)
                    } else {
                        onTick(countLeft, finalDegree)
                        sendMessageDelayed(obtainMessage(MSG), interval)
                    }
                }
            }
        }
    }
}
