package com.teltario.mbsw.vivowatch_2.libs.support;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pager over getCount() pages that recycles PAGE_SIZE fragments, and one more each time the pager
 * holds more pages at once. A page position is mapped to a slot index, and the base class is
 * always called with the slot index.
 */
public abstract class AbundantFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = Tag.Companion.getHEADER() +
            AbundantFragmentPagerAdapter.class.getSimpleName();

    /**
     * Also the "free" marker in mItemIds: real positions run from 0 to 29999, so 30000 never
     * equals a bound position.
     */
    private static int DEFAULT_COUNT = 30000;
    private static int PAGE_SIZE = 6;

    private List<AbundantPagerFragment> mFrags = null;
    /**
     * mItemIds[slot] holds the pager position bound to that slot, or getCount() when the slot is
     * free.
     */
    public long[] mItemIds = new long[PAGE_SIZE];
    private int mUseIndex = -1;
    private FragmentManager mFragmentManager;
    private int flag_forceRefresh = 3;

    protected abstract AbundantPagerFragment getNewPage();

    public AbundantFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
        init();
    }

    /**
     * Called from the constructor, so getNewPage() runs before subclass fields are initialised and
     * must not depend on them.
     */
    private void init() {
        mFrags = new ArrayList<AbundantPagerFragment>(PAGE_SIZE);

        for (int i = 0; i < PAGE_SIZE; i++) {
            mFrags.add(getNewPage());
            mItemIds[i] = this.getCount();
        }
    }

    private int getNextUseIndex() {
        return this.getNextUseIndex(0);
    }

    /**
     * Round-robin search for a free slot. When every slot is bound or still added, one more slot
     * with a new page is added and returned.
     */
    private int getNextUseIndex(int recursiveN) {
        if (mFrags.size() <= recursiveN) {
            mFrags.add(getNewPage());
            mItemIds = Arrays.copyOf(mItemIds, mFrags.size());
            mUseIndex = mFrags.size() - 1;
            mItemIds[mUseIndex] = this.getCount();
            return mUseIndex;
        }

        if (mFrags.size() == (++mUseIndex))
            mUseIndex = 0;

        // Skip slots that are still bound to a position.
        if (this.getCount() != mItemIds[mUseIndex])
            return getNextUseIndex(recursiveN + 1);

        // A slot whose fragment is still added to the FragmentManager is skipped even if its
        // position has been released.
        boolean rslt_check = mFrags.get(mUseIndex).isAdded();

        mFrags.get(mUseIndex).isDetached();

        mFrags.get(mUseIndex).isRemoving();

        mFrags.get(mUseIndex).isInLayout();

        if (true == rslt_check)
            return getNextUseIndex(recursiveN + 1);

        return mUseIndex;
    }

    public AbundantPagerFragment getFragment(int position) {
        for (int i = 0; i < mFrags.size(); i++) {
            if (position == mItemIds[i])
                return mFrags.get(i);
        }

        // Null when no slot currently holds this position.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Here position is a slot index, not a pager position; instantiateItem passes the slot.
        if (0 <= position && mFrags.size() > position)
            return mFrags.get(position);

        Log.e(TAG, "[getIt] ArrayIndexOutOfBound.");
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = getNextUseIndex();

        Log.d(TAG, "instantiateItem: index = " + index + " position = " + position);

        // The base adapter keys saved state and tags by slot index, so one entry per slot is
        // tracked whatever the page count.
        Fragment f = (Fragment) super.instantiateItem(container, index);
        String tag = f.getTag();

        Log.d(TAG, "instantiateItem fragment = " + f + " getItem(index) = " + getItem(index));
        // When the base class hands back a fragment other than this slot's (for example one
        // restored from state), it is replaced under the same tag.
        if (f != getItem(index)) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(f);

            f = getItem(index);
            ft.add(container.getId(), f, tag);
            ft.attach(f);
            ft.commitAllowingStateLoss();
        }

        // Binds the slot, e.g. position 15000 placed in slot 2 gives mItemIds[2] = 15000.
        mItemIds[index] = position;
        mFrags.get(index).setPosition(getCount(), position);

        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem: position = " + position);

        for (int i = 0; i < mFrags.size(); i++) {
            if (position == mItemIds[i]) {
                // Frees the slot before passing the slot index to the base class, matching
                // instantiateItem. An unbound position is ignored.
                mItemIds[i] = this.getCount();
                super.destroyItem(container, i, object);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return DEFAULT_COUNT;
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d(TAG, "getItemPosition: ");
        // After Refresh(), the next three calls return POSITION_NONE to force pages to be rebuilt;
        // later calls use the default answer.
        if (flag_forceRefresh > 0) {
            flag_forceRefresh--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    public void Refresh() {
        flag_forceRefresh = 3;
        notifyDataSetChanged();
    }
}
