package com.teltario.healthConnect.dataParser

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Conversions between the watch's little-endian byte fields and values, and between value maps
 * and the JSON text the cloud takes.
 */
class DataConvertUtils {
    fun convertByteArrayToDouble(dataArray: ByteArray): Double =
        ByteBuffer.wrap(dataArray).order(ByteOrder.LITTLE_ENDIAN).double

    fun convertByteArrayToFloat(dataArray: ByteArray): Float =
        ByteBuffer.wrap(dataArray).order(ByteOrder.LITTLE_ENDIAN).float

    /**
     * A value as JSON text: strings quoted and escaped, numbers and booleans as they are, null as
     * null.
     */
    fun anyToJsonType(value: Any?): String = when (value) {
        null -> "null"
        is Number, is Boolean -> value.toString()
        else -> "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"")
            .replace(Regex("[\\u0000-\\u001f]")) { "\\u%04x".format(it.value[0].code) } + "\""
    }

    /**
     * Joins values that are already JSON text into one JSON object.
     */
    fun convertMapToJsonString(map: Map<String, String>): String =
        map.entries.joinToString(",", "{", "}") { "\"${it.key}\":${it.value}" }
}
