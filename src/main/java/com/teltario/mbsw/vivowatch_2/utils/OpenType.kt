/*
 * Enum with two values, FB and GM; ordinals follow declared order.
 */
package com.teltario.mbsw.vivowatch_2.utils

enum class OpenType {
    FB, GM
}
