/*
 * Shows one watch-face template layout and keeps its indicator icons and surface image in step
 * with a shared FaceTempState. The fragment registers as an observer of that state when its view
 * is created and unregisters when the view is destroyed, so notifications only reach it while it
 * has a view. Each notification, and the first view creation, runs setView, which reads the
 * state's flags and bitmap. A fragment recreated through the no-argument constructor has no state
 * yet, so it borrows the state held by the activity's face-template pager adapter.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.utils.Tag
import java.util.Observable
import java.util.Observer

/**
 * Shows one watch-face template and redraws it whenever the observed FaceTempState notifies.
 * The layout travels in the arguments, so the fragment manager can rebuild the fragment (after a
 * rotation or a process restore); a rebuilt one observes the state of the pager's adapter.
 */
class FaceTemplateFragment() : Fragment(),
    Observer {

    /**
     * Only the layout id goes into the arguments bundle; the state is a plain field, so it is lost
     * when the fragment is recreated and is then re-fetched in onCreateView.
     */
    constructor(layout: Int, state: FaceTempState) : this() {
        arguments = Bundle().apply { putInt(KEY_LAYOUT, layout) }
        this.state = state
    }

    companion object {
        private const val KEY_LAYOUT = "KEY_LAYOUT"
    }

    val layout: Int
        get() = requireArguments().getInt(KEY_LAYOUT)
    lateinit var state: FaceTempState
        private set

    private val TAG = Tag.HEADER + FaceTemplateFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView")
        // This lookup requires the activity to hold a vp_face_template pager whose adapter is a
        // FaceTemplateAdapter; otherwise the cast throws.
        if (!::state.isInitialized) {
            state = (requireActivity().findViewById<ViewPager2>(R.id.vp_face_template).adapter as FaceTemplateAdapter).state
        }
        val view = inflater.inflate(layout, container, false)
        // Registering here and deleting in onDestroyView ties the subscription to the view's
        // lifetime, so a retained fragment without a view is not notified.
        state.addObserver(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    override fun onDestroyView() {
        state.deleteObserver(this)
        super.onDestroyView()
    }

    /**
     * Only notifications from a FaceTempState trigger a redraw; setView itself returns early when
     * the view is already gone.
     */
    override fun update(o: Observable?, arg: Any?) {
        Log.d(TAG, "update")
        if (o is FaceTempState) {
            setView()
        }
    }

    private fun setView(){
        val view = view ?: return
        val ppt = view.findViewById<ImageView>(R.id.iv_ptt)
        val bpm = view.findViewById<ImageView>(R.id.iv_bpm)
        val o2 = view.findViewById<ImageView>(R.id.iv_o2)
        val step = view.findViewById<ImageView>(R.id.iv_step)
        // A false flag uses GONE, not INVISIBLE, so the hidden icon also gives up its layout
        // space.
        ppt.visibility = if (!state.ppt) View.GONE else View.VISIBLE
        bpm.visibility = if (!state.bpm) View.GONE else View.VISIBLE
        o2.visibility = if (!state.o2) View.GONE else View.VISIBLE
        step.visibility = if (!state.step) View.GONE else View.VISIBLE
        val bm = state.face
        // A null face leaves whatever bitmap the surface view already shows.
        if (bm != null) {
            view.findViewById<ImageView>(R.id.iv_surface).setImageBitmap(bm)
        }
        // The description joins two fixed strings and does not depend on the state.
        view.contentDescription = MainApplication.applicationContext()
                .getString(R.string.watch_face_currently_editing_description) + MainApplication.applicationContext()
                .getString(R.string.image_description)
    }

}
