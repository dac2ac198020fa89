package com.teltario.mbsw.vivowatch_2.kotlin

import java.util.Observable

/**
 * Progress of the running watch sync, 0 to 100, for the dashboard's progress number. A sync goes
 * through the phases of Type in order; each phase owns its weight of the whole, and the ratio set
 * by the phase fills its own share.
 */
object BleSyncProgressObservable : Observable() {
    private var syncType: String = ""
    private var syncRatio: Float = 0f
    private var uiProgress: Int = 0

    // Observers are told outside this object's lock: the progress number's tick holds its own lock
    // while it stores the shown number here.
    fun setBleSyncType(type: String) {
        synchronized(this) {
            syncType = type
            syncRatio = 0f
        }
        notifyProgress()
    }

    fun setBleSyncRatio(ratio: Float) {
        synchronized(this) { syncRatio = ratio.coerceIn(0f, 1f) }
        notifyProgress()
    }

    fun getBleSyncType(): String = syncType

    @Synchronized
    fun getBleSyncProgress(): Int {
        val type = Type.values().firstOrNull { it.label == syncType } ?: return 0
        if (type == Type.FAKE) return 0
        // DATA is the sum of HISTORY, EXERCISE and SLEEP, and starts where HISTORY starts.
        val phases = listOf(Type.CONFIG, Type.HISTORY, Type.EXERCISE, Type.SLEEP, Type.PTT, Type.FW_VER)
        val index = phases.indexOf(if (type == Type.DATA) Type.HISTORY else type)
        val base = phases.take(index).sumOf { it.weight }
        return minOf(100, base + (syncRatio * type.weight).toInt())
    }

    /**
     * The number the screen shows now; observers are told only when the sync moves past it.
     */
    @Synchronized
    fun storeUiProgress(progress: Int) {
        uiProgress = progress
    }

    fun syncEnd() {
        synchronized(this) {
            syncType = ""
            syncRatio = 0f
            uiProgress = 0
        }
        setChanged()
        notifyObservers()
    }

    private fun notifyProgress() {
        if (syncType == Type.FAKE.label || getBleSyncProgress() != uiProgress) {
            setChanged()
            notifyObservers()
        }
    }
}
