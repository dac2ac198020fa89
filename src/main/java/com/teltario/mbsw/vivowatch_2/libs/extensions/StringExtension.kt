/*
 * Dotted version strings are compared segment by segment, with equal length required. Numeric
 * segments compare as integers, and unparseable ones fall back to string inequality. View
 * visibility gets short helpers.
 */
package com.teltario.mbsw.vivowatch_2.libs.extensions

import android.util.Log

fun String.isVerSmaller(ver: String): Boolean {
    return !isVerBiggerOrEqual(ver)
}

/**
 * Returns false when the segment counts differ, so "1.2".isVerBiggerOrEqual("1.2.0") is false.
 * Otherwise the first differing segment decides. For example, "1.2.3" against "1.2.10" compares 3
 * with 10 at index 2 and returns false.
 */
fun String.isVerBiggerOrEqual(ver: String): Boolean {
    Log.d("HC_String", "## \$ver1, server version:\$serverVer, ver2:\$ver2")
    val latest = split(".")
    val verList = ver.split(".")
    if (latest.isEmpty()) {
        Log.d("HC_String", "this version is empty.")
        return false
    }
    if (verList.isEmpty()) {
        Log.d("HC_String", "compare version is empty.")
        return false
    }
    if (latest.size != verList.size) {
        Log.d("HC_String", "Different digital.")
        return false
    }
    for (i in latest.indices) {
        Log.d("HC_String", "Compare " + latest[i] + " with " + verList[i])
        if (latest[i].isBigger(verList[i])) {
            return true
        } else if (latest[i].isSmaller(verList[i])) {
            return false
        } else if (i == latest.lastIndex) {
            return true
        }
    }
    return true
}

fun String.isSmaller(compare: String): Boolean {
    return try {
        this.toInt() < compare.toInt()
    } catch (e: NumberFormatException) {
        this != compare
    }
}

fun String.isBigger(compare: String): Boolean {
    return try {
        this.toInt() > compare.toInt()
    } catch (e: NumberFormatException) {
        this != compare
    }
}

/**
 * Returns false when either side fails to parse as a float.
 */
fun String.isBiggerInFloat(compare: String): Boolean {
    return try {
        this.toFloat() > compare.toFloat()
    } catch (e: NumberFormatException) {
        false
    }
}
