/*
 * Fragment that keeps the page count and pager position last given through setPosition; both read
 * 0 until then.
 */
package com.teltario.mbsw.vivowatch_2.libs.support;

import androidx.fragment.app.Fragment;

public class AbundantPagerFragment extends Fragment {
    private int mPageCount = 0;
    private int mPosition = 0;

    public void setPosition(int pageCount, int position) {
        mPageCount = pageCount;
        mPosition = position;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getPosition() {
        return mPosition;
    }
}
