/*
 * Extends Int with an oddness check; negative odd values yield false.
 */
@file:JvmName("AsusFaceListAdapterKt")

package com.teltario.mbsw.vivowatch_2.view

fun Int.isOdd() : Boolean {
    return this % 2 == 1
}
