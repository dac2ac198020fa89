/*
 * Holds one face list row: an optional face, its position and its slot and selection flags.
 */
package com.valtato.mbsw.vivowatch_2.view

import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity

class CollectFace(
    val entity: SurfaceEntity? = null,
    val position:Int,
    var slotIn:Boolean = false,
    var select: Boolean = false
)
