/*
 * Check screen shown before the blood-glucose analysis: it inflates its layout once, finds the
 * four CheckItem views and the analyse button, and decides whether the button is enabled. Tapping
 * the button shows a short toast and, when a listener has been set through
 * setOnFragmentChangeListener, passes this fragment and a new BloodGlucoseAnalysisFragment to it
 * so the listener can perform the swap.
 */
package com.teltario.mbsw.vivowatch_2.matrix.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;

public class BloodGlucoseCheckFragment extends BasicNestedFragment
{
    private static final String TAG = "BgCheckFrag";

    // UI
    private View mRootView = null;
    private LinearLayout mContainer = null;
    private TextView     mAnalyseBtn = null;

    // Check items
    private CheckItem mCheckBloodGlucose = null;
    private CheckItem mCheckSleep        = null;
    private CheckItem mCheckActivity     = null;
    private CheckItem mCheckAverage      = null;

    // Callback
    private OnFragmentChangeListener mOnFragChangeListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returning the cached view keeps the button state when the view is requested again and
        // skips the setup below.
        if(null != mRootView) {
            // Already inflated
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.analysis_bg_check_fragment, container, false);

        // Find UI component
        mContainer = (LinearLayout) mRootView.findViewById(R.id.container);
        mAnalyseBtn = (TextView) mRootView.findViewById(R.id.analyse_button);
        mCheckBloodGlucose = (CheckItem) mRootView.findViewById(R.id.check_blood_glucose);
        mCheckSleep = (CheckItem) mRootView.findViewById(R.id.check_sleep);
        mCheckActivity = (CheckItem) mRootView.findViewById(R.id.check_activity);
        mCheckAverage = (CheckItem) mRootView.findViewById(R.id.check_average);

        // Set basic UI first
        loadCheckProgress();
        // The listener field is read at click time, so it may be set after the view is created;
        // without a listener the click only shows the toast.
        mAnalyseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO
                Toast.makeText(v.getContext(), "Not implemented...", Toast.LENGTH_SHORT).show();

                if (null != mOnFragChangeListener) {
                    mOnFragChangeListener.onFragmentChange(BloodGlucoseCheckFragment.this, new BloodGlucoseAnalysisFragment());
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Overrides the base no-op so the click handler has a listener to report to.
     */
    @Override
    public void setOnFragmentChangeListener(OnFragmentChangeListener listener) {
        mOnFragChangeListener = listener;
    }

    //
    // Basic Functions
    //
    private void loadCheckProgress() {
        // TODO
        double checkRate = Math.random() * 2.0;
        // Runs after the views are looked up because it writes to mAnalyseBtn. checkRate is
        // uniform in [0, 2), so the button is enabled only when it falls below 1, about half the
        // time: 0.4 enables it, 1.3 disables it.
        boolean bExecutable = (checkRate < 1.0) ? true : false;

        // Enable/disable analyse button
        mAnalyseBtn.setEnabled(bExecutable);
    }
}
