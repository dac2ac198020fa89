/*
 * Names the three watch modules whose firmware is checked and updated separately.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

enum class FWName {
    MCU,
    BLE,
    EPO
}
