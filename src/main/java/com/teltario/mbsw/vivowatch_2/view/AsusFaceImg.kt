/*
 * Pairs a face identifier with its raw encoded thumbnail bytes.
 */
package com.teltario.mbsw.vivowatch_2.view

data class AsusFaceImg(val id: String, val thumbnail : ByteArray)
