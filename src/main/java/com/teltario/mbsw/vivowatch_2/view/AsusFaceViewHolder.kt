/*
 * Binds one face slot. The selection tick and the in-use marker follow the item's flags, and the
 * thumbnail is decoded from its bytes on each bind.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.extensions.setVisibleOrHide

class AsusFaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivFace: ImageView = itemView.findViewById(R.id.iv_face)
    private val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)
    private val ivSlot: ImageView = itemView.findViewById(R.id.iv_slot_in)
    fun bind(asusFaceUi: AsusFaceUi) {
        ivSelect.setVisibleOrHide(asusFaceUi.select)
        ivSlot.setVisibleOrHide(asusFaceUi.isUsing)
        // With no image, the face view keeps whatever it already shows.
        asusFaceUi.faceImg?.let {
            // decodeByteArray yields null for unreadable bytes.
            val bitmap = BitmapFactory.decodeByteArray(it.thumbnail, 0, it.thumbnail.size)
            ivFace.setImageBitmap(bitmap)
        }
    }
}
