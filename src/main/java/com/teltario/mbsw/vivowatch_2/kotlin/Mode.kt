/*
 * Lists four app modes: foreground, background and two queued update tasks.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

enum class Mode {
    FOREGROUND,
    BACKGROUND,
    QUEUE_FW_UPDATE_AFTER_PTT,
    QUEUE_EPO_UPDATE_BY_WORKER,
}
