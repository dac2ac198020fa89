/*
 * Draws one face row. The check and slot icons follow the item's flags. If an entity is present,
 * its pixel data is shown as a bitmap under one of four template overlays chosen by the entity
 * type. bind clears every overlay and the image first, because a recycled holder still shows the
 * previous row.
 */
package com.valtato.mbsw.vivowatch_2.view

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.extensions.gone
import com.teltario.mbsw.vivowatch_2.libs.extensions.setVisibleOrHide
import com.teltario.mbsw.vivowatch_2.libs.extensions.visible
import com.teltario.mbsw.vivowatch_2.libs.face.TYPE
import com.teltario.mbsw.vivowatch_2.libs.face.WatchFaceV0
import com.teltario.mbsw.vivowatch_2.libs.face.WatchFaceV1
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.nio.ByteBuffer

class CollectFaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val TAG = Tag.HEADER + CollectFaceViewHolder::class.java.simpleName

    val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
    val ivSlot = itemView.findViewById<ImageView>(R.id.iv_slot_in)
    val ivFace = itemView.findViewById<ImageView>(R.id.iv_surface)
    val templateV0: View = itemView.findViewById<View>(R.id.in_template_v0)
    val templateV11: View = itemView.findViewById<View>(R.id.in_template_v1_1)
    val templateV12: View = itemView.findViewById<View>(R.id.in_template_v1_2)
    val templateV13: View = itemView.findViewById<View>(R.id.in_template_v1_3)

    fun bind(collectFace: CollectFace) {
        ivSelect.setVisibleOrHide(collectFace.select)
        ivSlot.setVisibleOrHide(collectFace.slotIn)

        // Hide all four overlays so only the one matching the new entity becomes visible.
        templateV0.gone()
        templateV11.gone()
        templateV12.gone()
        templateV13.gone()
        ivFace.setImageDrawable(null)

        // Empty slots stop here, leaving a blank image and no overlay.
        val entity = collectFace.entity ?: return
        setFaceView(entity)
    }

    private fun setFaceView(entity:SurfaceEntity){
        // Surface data holds the raw RGB_565 pixels of a 320x300 face image
        val bitmap = Bitmap.createBitmap(320, 300, Bitmap.Config.RGB_565)
        // copyPixelsFromBuffer needs at least 320 × 300 × 2 = 192000 bytes, and a shorter
        // surfaceData makes it throw.
        val byteBuffer = ByteBuffer.wrap(entity.surfaceData)
        bitmap.copyPixelsFromBuffer(byteBuffer)
        ivFace.setImageBitmap(bitmap)

        Log.d(TAG, "type:${entity.type}")
        // The three T_1 variants share WatchFaceV1.setTemplate but each fills its own layout.
        when(entity.type) {
            TYPE.T_0.value -> {
                templateV0.visible()
                WatchFaceV0.setTemplate(templateV0, entity.templateState)
            }
            TYPE.T_1_1.value -> {
                templateV11.visible()
                WatchFaceV1.setTemplate(templateV11, entity.templateState)
            }
            TYPE.T_1_2.value -> {
                templateV12.visible()
                WatchFaceV1.setTemplate(templateV12, entity.templateState)
            }
            TYPE.T_1_3.value -> {
                templateV13.visible()
                WatchFaceV1.setTemplate(templateV13, entity.templateState)
            }
            else -> {
                // An unknown type still shows the bitmap, only without an overlay.
                Log.e(TAG, "Cannot match template type.")
            }
        }
    }

}
