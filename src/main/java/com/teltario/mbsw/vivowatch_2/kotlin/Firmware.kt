/*
 * One module entry from the server's version JSON; Gson maps its Ver, File and CRC keys.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import com.google.gson.annotations.SerializedName

data class Firmware(
        @SerializedName("Ver")
        val version: String,
        @SerializedName("File")
        val file: String,
        @SerializedName("CRC")
        val CRC: String
)
