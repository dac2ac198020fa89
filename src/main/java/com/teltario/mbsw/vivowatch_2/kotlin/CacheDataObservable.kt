package com.teltario.mbsw.vivowatch_2.kotlin

import java.util.Observable

/**
 * The day (yyyyMMdd) whose cache rows were last rewritten; the screens observe it to reload that
 * day. Observers hear of a change only when the writer asks for a refresh.
 */
object CacheDataObservable : Observable() {
    private var cacheDataTime: Int = 0

    @Synchronized
    fun setCacheDataTime(time: Int, isNeedRefresh: Boolean) {
        cacheDataTime = time
        if (isNeedRefresh) {
            setChanged()
            notifyObservers()
        }
    }

    fun getCacheDataTime(): Int = cacheDataTime
}
