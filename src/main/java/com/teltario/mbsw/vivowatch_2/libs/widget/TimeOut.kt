package com.teltario.mbsw.vivowatch_2.libs.widget

/**
 * [TimeOut] enumerate for different timeout period.
 */

enum class TimeOut constructor(val millisInFuture: Long, val countdownInterval: Long) {
    /**
     * The first value is the total wait in ms, and the second is the spacing between onTick calls.
     */
    WAIT_10(10000, 1000), WAIT_20(20000, 1000), WAIT_30(30000, 1000), WAIT_40(40000, 1000)
}
