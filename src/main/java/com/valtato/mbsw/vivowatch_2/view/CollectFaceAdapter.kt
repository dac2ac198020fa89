/*
 * Feeds CollectFace rows to a RecyclerView, and drawing is left to CollectFaceViewHolder.
 * updateList swaps in a whole new list and redraws every row. A tap toggles a single selection
 * held in selectIndex. The selection is copied into each item's select flag and reported to the
 * listener.
 */
package com.valtato.mbsw.vivowatch_2.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.extensions.isVisible
import com.teltario.mbsw.vivowatch_2.utils.Tag

class CollectFaceAdapter(private val context: Context) : RecyclerView.Adapter<CollectFaceViewHolder>() {
    private val TAG = Tag.HEADER + CollectFaceAdapter::class.java.simpleName

    private var collectFaceList = listOf<CollectFace>()

    fun updateList(list: List<CollectFace>) {
        collectFaceList = list
        notifyDataSetChanged()
    }

    fun getList():List<CollectFace>{
        return collectFaceList
    }

    /**
     * -1 means nothing is selected.
     */
    private var selectIndex = -1
    fun getSelectFace():CollectFace?{
        if(selectIndex == -1){
            return null
        }
        // getOrNull returns null instead of throwing if the list was replaced by a shorter one.
        return collectFaceList.getOrNull(selectIndex)
    }


    private var collectFaceClickListener: CollectFaceClickListener? = null
    fun setListener(listener: CollectFaceClickListener){
        collectFaceClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectFaceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_surface_item, parent, false)
        return CollectFaceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return collectFaceList.size
    }

    override fun onBindViewHolder(holder: CollectFaceViewHolder, position: Int) {
        holder.bind(collectFaceList[position])

        holder.itemView.setOnClickListener {
            Log.d(TAG, "setOnClickListener: $position")
            // Rows with no entity are empty slots and ignore taps.
            collectFaceList[position].entity ?: return@setOnClickListener
            val ivSelect = holder.itemView.findViewById<ImageView>(R.id.iv_select)
            // The visible check icon means this row is already selected, so tapping it clears the
            // selection to -1. Otherwise the tapped position becomes selected.
            selectIndex = if(ivSelect.isVisible()) -1 else position
            for (cFace in collectFaceList) {
                // Matches on each item's own position field, so items must carry positions equal
                // to their list index.
                cFace.select = cFace.position == selectIndex
            }
            // A full redraw is needed so the previously selected row also loses its check icon.
            notifyDataSetChanged()
            collectFaceClickListener?.onCollectFaceSelect(selectIndex)
        }

        val positionFormat = context.getString(R.string.n_of_n_description)
        // For position 0 in a list of 5, the format receives 1 and 5.
        val collectFaceIndexDesc = String.format(positionFormat, position+1, collectFaceList.size)

        val contentDescription = context.getString(R.string.my_watch_face_description) + collectFaceIndexDesc + context.getString(R.string.image_description)
        holder.itemView.contentDescription = contentDescription
    }
}

/**
 * Tests for a remainder of 1, so negative odd values give false.
 */
fun Int.isOdd(): Boolean = this % 2 == 1
