package com.teltario.mbsw.vivowatch_2.libs.widget

/**
 * [ProgressHandlerListener] the interface to announce listener when processing task has finished.
 */
interface ProgressHandlerListener {

    /**
     * On task finished callback.
     */
    fun onFinish()
}
