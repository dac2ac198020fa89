/*
 * The three possible outcomes; the data constructor argument is not kept as a property.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

enum class Result(data: ByteArray?) { SUCCESS(null), FAIL(null), CANCEL(null) }
