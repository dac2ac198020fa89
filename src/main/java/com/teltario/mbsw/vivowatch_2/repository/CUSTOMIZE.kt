package com.teltario.mbsw.vivowatch_2.repository

/**
 * Watch-face slots of the surface table. SLOT_10 is the watch's customisable face slot (entry 10
 * of the device's face id list); SLOT_NONE marks a stored face that is in no slot, and as a query
 * limit (-1, no limit) it lets the most recent face be read.
 */
enum class CUSTOMIZE(val value: Int) {
    SLOT_NONE(-1),
    SLOT_10(10)
}
