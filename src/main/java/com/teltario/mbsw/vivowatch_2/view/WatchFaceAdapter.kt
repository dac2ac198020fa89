/*
 * Supplies the RecyclerView of watch faces and marks one position as selected. It starts with
 * eight default surfaces until updateList swaps in another list. updateSelectedPosition moves the
 * selection. Both calls redraw every row through notifyDataSetChanged, and each bind tells the
 * holder whether its row is the selected one.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.viewModel.FaceType
import com.teltario.mbsw.vivowatch_2.libs.viewModel.SetFaceViewModel
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WatchSurface
import com.teltario.mbsw.vivowatch_2.utils.Tag

class WatchFaceAdapter(private val context: Context) :
        RecyclerView.Adapter<WatchFaceViewHolder>() {
    /**
     * The initial list reads DEFAULT_FACE entries 0 to 7, so that array needs at least eight
     * elements.
     */
    var watchFaceList = arrayListOf<WatchSurface>(
            WatchSurface(0, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[0]),
            WatchSurface(1, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[1]),
            WatchSurface(2, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[2]),
            WatchSurface(3, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[3]),
            WatchSurface(4, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[4]),
            WatchSurface(5, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[5]),
            WatchSurface(6, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[6]),
            WatchSurface(7, FaceType.DEFAULT, SetFaceViewModel.DEFAULT_FACE[7])
        )
    private val TAG = Tag.HEADER + "AdapterWatchFace"
    /**
     * The selected position starts at 0, so the first face shows as selected until
     * updateSelectedPosition is called.
     */
    private var mPos = 0

    /**
     * The given list becomes the adapter's list, so later changes the caller makes to it show up
     * at the next bind.
     */
    fun updateList(list: ArrayList<WatchSurface>) {
        watchFaceList = list
        notifyDataSetChanged()
    }

    /**
     * There is no range check; a position outside the list simply leaves no row marked as
     * selected.
     */
    fun updateSelectedPosition(position: Int) {
        mPos = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchFaceViewHolder {
        Log.d(TAG, "onCreateViewHolder")
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_face, parent, false)
        return WatchFaceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return watchFaceList.size
    }

    override fun onBindViewHolder(holder: WatchFaceViewHolder, position: Int) {
        Log.d(TAG, "onBindViewHolder position:$position")
        // Only the row whose position equals mPos is bound as selected.
        holder.bind(context, mPos == position, watchFaceList[position])
    }

    /**
     * This override only calls the superclass, so recycling behaves as the default.
     */
    override fun onViewRecycled(holder: WatchFaceViewHolder) {
        super.onViewRecycled(holder)
    }
}
