/*
 * Receives the index of the tapped face slot, or -1 when none.
 */
package com.teltario.mbsw.vivowatch_2.view

interface AsusFaceClickListener {
    fun onAsusFaceSelect(selectIndex: Int)
}
