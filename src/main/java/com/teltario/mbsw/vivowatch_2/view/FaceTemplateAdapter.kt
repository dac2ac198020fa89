/*
 * Supplies ViewPager2 pages, one FaceTemplateFragment per layout resource, and every page shares
 * the same FaceTempState.
 */
package com.teltario.mbsw.vivowatch_2.view

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.teltario.mbsw.vivowatch_2.R

class FaceTemplateAdapter(val activity: CropActivity, val state: FaceTempState) :
    FragmentStateAdapter(activity) {

    private var templateList = arrayOf(
        R.layout.face_template_0,
        R.layout.face_template_1,
        R.layout.face_template_2
    )

    /**
     * No notify call is made here; getItemCount and createFragment read the new array the next
     * time they are called.
     */
    fun setTemplateLayoutList(layoutList: Array<Int>) {
        templateList = layoutList
    }

    override fun getItemCount(): Int {
        return templateList.size
    }

    override fun createFragment(position: Int): Fragment {
        // Position is used directly as the array index, so it must stay below templateList.size.
        return FaceTemplateFragment(templateList[position], state)
    }
}
