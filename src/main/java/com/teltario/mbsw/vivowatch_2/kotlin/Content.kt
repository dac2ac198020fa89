/*
 * Immutable value pairing a state ID with an optional message and progress (default -1).
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import com.teltario.mbsw.vivowatch_2.matrix.VersionActivity

data class Content(
        val id: VersionActivity.StateID,
        val msg:String?="",
        val progress:Int?= -1)
