/*
 * Describes one watch-face slot by number and FaceType, optionally with an image resource id
 * (default -1), a SurfaceEntity or an ExtendFaceEntity.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel

import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceEntity
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity

data class WatchSurface(
    val slotId: Int,
    val type: FaceType,
    val imgResId: Int? = -1,
    val customSurface: SurfaceEntity? = null,
    val extendFace: ExtendFaceEntity? = null,
)
