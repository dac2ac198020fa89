/*
 * Feeds a RecyclerView of face slots and keeps a single selection. A tap on a slot that has an
 * image toggles selectIndex and rewrites every item's select flag. It then redraws all rows and
 * reports the new index, or -1, to the listener given to setListener. getSelectFace reads the same
 * index back for callers.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.extensions.isVisible
import com.teltario.mbsw.vivowatch_2.utils.Tag

class AsusFaceListAdapter(private val context: Context) : RecyclerView.Adapter<AsusFaceViewHolder>() {
    private val TAG = Tag.HEADER + AsusFaceListAdapter::class.java.simpleName
    private var asusFaceList: ArrayList<AsusFaceUi> = arrayListOf()
    /**
     * -1 means nothing is selected.
     */
    private var selectIndex: Int = -1
    private var asusFaceClickListener: AsusFaceClickListener? = null

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: ArrayList<AsusFaceUi>) {
        this.asusFaceList = list
        notifyDataSetChanged()
    }

    fun setListener(listener: AsusFaceClickListener) {
        asusFaceClickListener = listener
    }

    fun getSelectFace() : AsusFaceUi?{
        // getOrNull returns null if the list was replaced by a shorter one.
        return if (selectIndex == -1) null else asusFaceList.getOrNull(selectIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AsusFaceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_asusface_item, parent, false)
        return AsusFaceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return asusFaceList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: AsusFaceViewHolder, position: Int) {
        holder.bind(asusFaceList[position])
        holder.itemView.setOnClickListener {
            Log.d(TAG, "setOnClickListener: $position")
            // Slots without an image ignore taps.
            if(asusFaceList[position].faceImg == null)
                return@setOnClickListener

            val iv = holder.itemView.findViewById<ImageView>(R.id.iv_select)
            // The visible tick decides the toggle: tapping a selected slot clears the selection,
            // and tapping any other slot takes it.
            selectIndex = if (iv.isVisible()) -1 else position

            asusFaceList.forEach{
                // Matches on each item's own position field, not its list index.
                it.select = (it.position == selectIndex)
            }
            notifyDataSetChanged()
            asusFaceClickListener?.onAsusFaceSelect(selectIndex)
        }
        // For the first of five items, the format receives 1 and 5.
        val positionDescription = String.format(context.getString(R.string.n_of_n_description), position + 1, asusFaceList.size)
        holder.itemView.contentDescription = context.getString(R.string.asus_watch_face_description) + positionDescription + context.getString(R.string.image_description)
    }
}
