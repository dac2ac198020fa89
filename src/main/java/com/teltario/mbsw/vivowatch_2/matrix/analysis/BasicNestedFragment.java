/*
 * Fragment base class that lets the next fragment transaction use a one-shot slide animation:
 * enableReplaceAnimation loads the enter or exit animation, and onCreateAnimation hands it out
 * once and clears it, falling back to the default otherwise. It also declares the callback through
 * which a fragment asks to be swapped for another; the base setter ignores the listener, and
 * subclasses override it to store one.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltario.mbsw.vivowatch_2.R;

public class BasicNestedFragment extends Fragment {
    // Animation
    private Animation mReplaceInAnimation  = null;
    private Animation mReplaceOutAnimation = null;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation retAnim = null;

        // A pending replace animation is used once, then cleared
        if((true == enter) && (null != mReplaceInAnimation)) {
            retAnim = mReplaceInAnimation;
            mReplaceInAnimation = null;
        } else if ((false == enter) && (null != mReplaceOutAnimation)) {
            retAnim = mReplaceOutAnimation;
            mReplaceOutAnimation = null;
        } else {
            retAnim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return retAnim;
    }

    public void setOnFragmentChangeListener(OnFragmentChangeListener listener) {
        // no code
    }

    public interface OnFragmentChangeListener {
        void onFragmentChange(@NonNull BasicNestedFragment oldFragment,
                              @NonNull BasicNestedFragment newFragment);
    }

    //
    // Basic Functions
    //
    public void enableReplaceAnimation(@NonNull Context context, boolean bEnter) {
        // Must run before the transaction that adds or removes this fragment: bEnter true prepares
        // the slide-in from the bottom for arrival, false prepares the slide-out to the top for
        // departure.
        if (null != context) {
            if (bEnter) {
                mReplaceInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
            } else {
                mReplaceOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
            }
        }
    }
}
