/*
 * Mutable wrapper carrying one Content; set returns the event for chaining.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

class FWUpdateUIEvent {
    private var content: Content? = null

    fun set(c: Content): FWUpdateUIEvent {
        content = c
        return this
    }

    fun get(): Content? = content
}
