/*
 * Holds the face-template options as four boolean toggles, all true by default, and an optional
 * face bitmap. Every setter notifies observers, even when the new value equals the old one.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.graphics.Bitmap
import java.util.Observable

class FaceTempState : Observable() {
    private val instance = this

    var bpm: Boolean = true
        set(value) {
            field = value
            announce()
        }

    var step: Boolean = true
        set(value) {
            field = value
            announce()
        }

    var o2: Boolean = true
        set(value) {
            field = value
            announce()
        }

    var ppt: Boolean = true
        set(value) {
            field = value
            announce()
        }

    var face: Bitmap? = null
        set(value) {
            field = value
            announce()
        }

    private fun announce() {
        // java.util.Observable skips notifyObservers unless setChanged was called first.
        setChanged()
        notifyObservers()
    }
}
