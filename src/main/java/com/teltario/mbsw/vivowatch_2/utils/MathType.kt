/*
 * Two compile-time string constants, inlined wherever they are read.
 */
package com.teltario.mbsw.vivowatch_2.utils

class MathType {
    companion object {
        const  val MATH_AVERAGE = "math_average"
        const val MATH_PROGRESSIVE = "math_progressive"
    }
}
