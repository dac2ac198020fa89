package com.teltario.healthConnect.dataParser

import android.util.Log

/**
 * Shared switches of the data layer; debugOutput writes a line to the log.
 */
object DataSharingManager {
    private const val TAG = "DataSharingManager"

    fun debugOutput(message: String) {
        Log.d(TAG, message)
    }
}
