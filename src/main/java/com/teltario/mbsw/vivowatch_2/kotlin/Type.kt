/*
 * Pairs each kind of transferred content with a text label and an integer weight; FAKE carries
 * weight -1.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

enum class Type(val label: String, val weight: Int) {
    CONFIG("configuration", 20),
    HISTORY("history", 25),
    EXERCISE("exercise", 25),
    SLEEP("sleep", 20),
    DATA("data", 70),
    PTT("ptt", 5),
    FW_VER("fw_version", 5),
    FAKE("fake", -1);
}
