/*
 * Result screen opened from the blood-glucose check. It inflates analysis_result once and keeps
 * the root view, so later onCreateView calls return the same view with its state. Only the three
 * icons are looked up here: the single icon starts invisible but still holds its space, and both
 * double icons start gone.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

public class BloodGlucoseAnalysisFragment extends BasicNestedFragment
{
    private static final String TAG = "BgAnalyFrag";

    // UI
    private View mRootView = null;

    private ImageView mSingleIco     = null;
    private ImageView mDoubleIco01   = null;
    private ImageView mDoubleIco02   = null;

    private TextView  mResultText    = null;

    private TextView  mSuggestionStepText = null;
    private TextView  mAverageStepText    = null;

    private TextView  mSuggestuibSleepText = null;
    private TextView  mAverageSleepText    = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(null != mRootView) {
            // Already inflated
            return mRootView;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.analysis_result, container, false);

        // Find UI component
        mSingleIco = (ImageView) mRootView.findViewById(R.id.single_ico);
        mDoubleIco01 = (ImageView) mRootView.findViewById(R.id.double_ico_01);
        mDoubleIco02 = (ImageView) mRootView.findViewById(R.id.double_ico_02);

        // Set basic UI first
        mSingleIco.setVisibility(View.INVISIBLE);
        mDoubleIco01.setVisibility(View.GONE);
        mDoubleIco02.setVisibility(View.GONE);

        return mRootView;
    }
}
