package com.teltario.mbsw.vivowatch_2.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.extensions.setVisibleOrHide
import com.teltario.mbsw.vivowatch_2.libs.viewModel.FaceType
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WatchSurface
import java.nio.ByteBuffer

/**
 * One face of the watch-face carousel: the artwork of a default face, the picture of a custom
 * face (or the add icon while it has none) or the thumbnail of a downloaded face.
 */
class WatchFaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivFace: ImageView = itemView.findViewById(R.id.iv_face)
    private val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)

    fun bind(context: Context, selected: Boolean, surface: WatchSurface) {
        ivSelect.setVisibleOrHide(selected)
        ivFace.contentDescription = context.getString(R.string.face_title)
        ivFace.setImageDrawable(null)
        when (surface.type) {
            FaceType.DEFAULT -> surface.imgResId?.takeIf { it != -1 }?.let { ivFace.setImageResource(it) }
            FaceType.CUSTOMIZE -> {
                val data = surface.customSurface?.surfaceData
                // A custom face holds the raw RGB_565 pixels of a 320x300 picture.
                if (data != null && data.size >= FACE_WIDTH * FACE_HEIGHT * 2) {
                    val bitmap = Bitmap.createBitmap(FACE_WIDTH, FACE_HEIGHT, Bitmap.Config.RGB_565)
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data))
                    ivFace.setImageBitmap(bitmap)
                } else {
                    ivFace.setImageResource(R.drawable.component_ico_add)
                }
            }
            FaceType.EXTEND -> surface.extendFace?.thumbnail?.let {
                ivFace.setImageBitmap(BitmapFactory.decodeByteArray(it, 0, it.size))
            }
        }
    }

    companion object {
        private const val FACE_WIDTH = 320
        private const val FACE_HEIGHT = 300
    }
}
