package com.teltario.mbsw.vivowatch_2.libs.widget

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log

import com.teltario.mbsw.vivowatch_2.utils.Tag

/**
 * This is a countdown that calls onTick every countdownInterval and then onFinish with the degree
 * captured at trigger time. The no-argument Handler binds to the looper of the constructing
 * thread.
 */
abstract class ProgressStuckTimer() {
    private val TAG = Tag.HEADER + ProgressStuckTimer::class.java.simpleName

    private var cancelled = false
    private var startDegree: Int = 0
    private var millisInFuture: Long = 0
    private var stopTimeInFuture: Long = 0
    /**
     * The interval in millis that the user receives callbacks
     */
    private var countdownInterval: Long = 0

    private val MSG: Int = 1

    /**
     * cancel the timer.
     */
    @Synchronized
    fun cancel() {
        Log.d(TAG, "cancel()")
        cancelled = true
        startDegree = 0
        millisInFuture = 0
        stopTimeInFuture = 0
        countdownInterval = 0
        // Removing queued messages stops further callbacks, and the cancelled flag makes any
        // message already dequeued do nothing.
        handler.removeMessages(MSG)
    }

    /**
     * Callback fired on regular interval.

     * @param millisUntilFinished The amount of time until finished.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish(startDegree: Int)


    @Synchronized
    private fun start(): ProgressStuckTimer {
        cancelled = false
        // With no duration, no message is posted and onFinish never fires.
        if (millisInFuture <= 0) {
            return this
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture
        handler.sendMessage(handler.obtainMessage(MSG))
        return this
    }

    /**
     * Trigger a timer for progress to avoid progress bar stuck.
     * It could be used to add fake progress while
     * there is no progress updates in a period of time.
     */
    @Synchronized
    fun triggerCountdown(degree: Int, timeOut: TimeOut) {
        // Each trigger discards the previous countdown and starts a new one.
        if (!cancelled) {
            cancel()
        }
        startDegree = degree
        millisInFuture = timeOut.millisInFuture
        countdownInterval = timeOut.countdownInterval

        Log.d(TAG, "## triggerCountdown()")
        start()
    }

    private val handler = object : Handler() {

        override fun handleMessage(msg: Message) {

            synchronized(this@ProgressStuckTimer) {
                if (!cancelled) {
                    val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()

                    Log.d(TAG, "millisLeft:" + millisLeft)

                    if (millisLeft <= 0) {
                        onFinish(startDegree)
                    } else {
                        val lastTickStart = SystemClock.elapsedRealtime()
                        onTick(millisLeft)

                        // take into account user's onTick taking time to execute
                        val lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart

                        var fixDelay: Long = 0
                        // If the remaining time is shorter than one interval, the timer waits out
                        // the rest. Otherwise it waits to the next interval boundary after the
                        // time onTick took. With an interval of 1000 and an onTick of 2300 ms, the
                        // wait is -1300, then -300, then 700.
                        if (millisLeft < countdownInterval) {
                            // just delay until done
                            fixDelay = if (millisLeft - lastTickDuration < 0)
                                0
                            else
                                millisLeft - lastTickDuration
                        } else {
                            // special case: user's onTick took more than interval to
                            // complete, skip to next interval
                            var delay = countdownInterval - lastTickDuration
                            while (delay < 0)
                                delay += countdownInterval
                            fixDelay = delay
                        }

                        sendMessageDelayed(obtainMessage(MSG), fixDelay)
                    }
                }
            }
        }
    }
}
