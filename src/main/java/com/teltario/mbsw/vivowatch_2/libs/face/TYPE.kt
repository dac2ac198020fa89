/*
 * Pairs each constant with a string code; WatchFaceV0 stores T_0's code as its template type.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

enum class TYPE(val value: String) {
    T_0("0"),
    T_1_1("1_1"),
    T_1_2("1_2"),
    T_1_3("1_3"),
}
