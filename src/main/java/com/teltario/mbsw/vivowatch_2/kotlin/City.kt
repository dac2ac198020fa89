package com.teltario.mbsw.vivowatch_2.kotlin

import java.util.TimeZone

/**
 * One city of the world-clock list; indexString is the letter it is listed under.
 */
class City(val id: String?, val name: String, val timeZone: TimeZone) {
    val indexString: String? = name.take(1).uppercase()

    override fun toString(): String = "$id $name ${timeZone.id}"
}
