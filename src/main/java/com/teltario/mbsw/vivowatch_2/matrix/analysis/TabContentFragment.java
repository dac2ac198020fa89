/*
 * Hosts one nested fragment in a FrameLayout built in code, and swaps it when that fragment asks.
 * onCreateView reads the "Type" argument and creates the matching blood-pressure or blood-glucose
 * check fragment through getFragment, which registers this class as the child's change listener,
 * then places the child in the container. onFragmentChange replaces the current child within that
 * same container, so it relies on onCreateView having built mRootView first.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class TabContentFragment extends Fragment implements BasicNestedFragment.OnFragmentChangeListener {
    private static final String TAG = "AnalyTabContentFrag";

    private FrameLayout mRootView = null;

    Context mContext = null;

    public static String KEY_TYPE = "Type";

    public static int TYPE_BLOOD_PRESSURE = 1;
    public static int TYPE_BLOOD_GLUCOSE = 2;

    public TabContentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The built container is reused on later calls, so the child is placed only once per
        // instance. Without an activity nothing is built and null is returned.
        if (null != mRootView) {
            view = mRootView;
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            Context context = getActivity();
            if (null == context) {
                LogHelper.e(TAG, " context is null");
            } else {
                mRootView = new FrameLayout(context);
                mRootView.setLayoutParams(params);
                mRootView.setForegroundGravity(Gravity.FILL);
                // The container needs an id so the child FragmentManager can place fragments in
                // it.
                mRootView.setId(R.id.container);

                Bundle bundle = this.getArguments();
                // A type with no match, including the 0 that getInt returns when the key is
                // absent, leaves the container empty.
                int type = bundle.getInt(KEY_TYPE);
                int id = mRootView.getId();
                FragmentManager fragMgr = getChildFragmentManager();
                FragmentTransaction fragTrans = fragMgr.beginTransaction();
                BasicNestedFragment frag = getFragment(type);
                if (null == frag) {
                    LogHelper.e(TAG, "[onCreateView] Unsupported type.");
                } else {
                    // replace, not add: a child restored from saved state is swapped for this one,
                    // which has the change listener set.
                    fragTrans.replace(id, frag).commit();
                }
                view = mRootView;
            }
        }
        return view;
    }

    @Override
    public void onFragmentChange(@NonNull BasicNestedFragment preFragment, @NonNull BasicNestedFragment nextFragment) {
        FragmentManager fragMgr = getChildFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();
        int id = mRootView.getId();
        Context context = getActivity();
        if (null == context) {
            LogHelper.e(TAG, " context is null");
        } else {
            preFragment.enableReplaceAnimation(context, false);
            nextFragment.enableReplaceAnimation(context, true);
            fragTrans.replace(id, nextFragment).commit();
        }
    }

    @Nullable
    private BasicNestedFragment getFragment(int type) {
        BasicNestedFragment frag = null;
        if (TYPE_BLOOD_PRESSURE == type) {
            frag = new BloodPressureCheckFragment();
        } else if (TYPE_BLOOD_GLUCOSE == type) {
            frag = new BloodGlucoseCheckFragment();
        }

        if (null != frag) {
            frag.setOnFragmentChangeListener(this);
        }
        return frag;
    }
}
