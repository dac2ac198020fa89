/*
 * Two orderings for city lists: by name or by UTC offset.
 */
package com.teltario.mbsw.vivowatch_2.utils

enum class CitySort {
    NAME,
    UTC_OFFSET
}
