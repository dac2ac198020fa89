/*
 * Holds one release-note text, read by Gson from the "Release Note" JSON key.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import com.google.gson.annotations.SerializedName

data class ReleaseNote(
        @SerializedName("Release Note")
        val content: String
)
