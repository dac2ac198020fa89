/*
 * Readability aliases for Boolean: identity, negation and 1/0 conversion.
 */
package com.teltario.mbsw.vivowatch_2.libs.extensions

val Boolean.isSuccess: Boolean
    get() = this

val Boolean.isFail: Boolean
    get() = !this

val Boolean.getInt: Int
    @JvmName("getInt") get() = if(this) 1 else 0
