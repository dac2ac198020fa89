/*
 * Shows one PTT measurement: its time, systolic and diastolic values, heart rate and de-stress
 * score as text, and its ECG and PPG waveforms as a line chart. onCreate reads the intent extras
 * into fields and installs a button that cycles the graph mode. onResume looks up the text views,
 * builds the chart for the current orientation and fills in the text. The waveform is fetched from
 * DataCenter by the measurement's millisecond time and cut to its last 950 samples. ECG is then
 * scaled toward the PPG range, and one or both data sets are shown according to the mode stored in
 * UserConfigs.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.PTTRecord;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomLineChartBase;
import com.teltario.mbsw.vivowatch_2.utils.chart.CustomXAxisRendererHorizontalLineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PTTGraphActivity extends BaseActivity {

    /**
     * Intent extra keys read by initData. A missing extra, or a missing bundle, leaves the
     * matching field at 0.
     */
    public static final String MILLIS_TIME = "millis_time";
    public static final String BP_TIME = "bp_time";
    public static final String SYSTOLIC = "systolic";
    public static final String DIASTOLIC = "diastolic";
    public static final String HEART_RATE = "heart_rate";
    public static final String HRV_SCORE = "hrv_score";

    /**
     * Graph modes stored in UserConfigs. The function button steps through them as 0, 1, 2, 0,
     * that is both, ECG only, PPG only, then both again.
     */
    public static final int MODE_BOTH = 0;
    public static final int MODE_ECG = 1;
    public static final int MODE_PPG = 2;

    private TextView mTimeLayout;
    private TextView mPttIndexLayout;
    private TextView mHeartRateLayout;
    private TextView mDeStressLevelLayout;

    private long mBPTime;
    private long mMillisTime;

    private int mSystolic = 0, mDiastolic = 0, mHeartRate = 0, mHrvScore = 0;
    private CustomLineChartBase mPTTChart;
    /**
     * Stays true until the first chart build. The zoom to the fixed time window is applied once,
     * and later rebuilds keep the chart's current scale.
     */
    private boolean isFirstSetZoomRatio = true;

    private static final String TAG = Tag.Companion.getHEADER() + PTTGraphActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ptt_graphy);
        setTitle(getString(R.string.textview_title_ptt_graph));
        initData();
    }

    /**
     * Must run before setInformationList, which writes into these views. onResume calls the two in
     * that order.
     */
    private void initView() {
        mTimeLayout = findViewById(R.id.timeValue);
        mPttIndexLayout = findViewById(R.id.PttIndexValue);
        mHeartRateLayout = findViewById(R.id.heartRateValue);
        mDeStressLevelLayout = findViewById(R.id.deStressLevelValue);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.d(TAG, "bundle != null");
            mMillisTime = bundle.getLong(MILLIS_TIME);
            mBPTime = bundle.getLong(BP_TIME);
            mSystolic = bundle.getInt(SYSTOLIC);
            mDiastolic = bundle.getInt(DIASTOLIC);
            mHeartRate = bundle.getInt(HEART_RATE);
            mHrvScore = bundle.getInt(HRV_SCORE);
        }
        setFunctionButtonEnable(View.VISIBLE, R.drawable.chart_ecg_ppg, true,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int mode = UserConfigs.getInstance().getPTTGraphSetting();
                        // (mode + 1) % 3 cycles the stored setting, so 2 goes back to 0. The chart
                        // is then rebuilt at once for the current orientation.
                        UserConfigs.getInstance().setPTTGraphSetting((mode + 1) % 3);

                        Configuration cfg = getResources().getConfiguration();
                        // An orientation that is neither landscape nor portrait leaves the chart
                        // unchanged.
                        if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
                            initChart(true);
                        }
                        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            initChart(false);
                        }
                    }
                });
    }

    private void initChart(boolean isLandscape) {
        mPTTChart = findViewById(R.id.ptt_detail_chart);
        mPTTChart.setContentDescription(getString(R.string.ptt_chart_simple_description));
        mPTTChart.getDescription().setEnabled(false);
        mPTTChart.setDoubleTapToZoomEnabled(false);
        mPTTChart.setDrawBorders(false);
        mPTTChart.setScaleEnabled(false);
        mPTTChart.setBorderColor(getResources().getColor(R.color.deviceSepLine));
        // Only the bottom offset is nonzero, which leaves room under the plot for the X axis
        // labels drawn at the bottom.
        mPTTChart.setViewPortOffsets(0f, 0f, 0f, 60);
        mPTTChart.getLegend().setEnabled(false);

        XAxis xAxis = mPTTChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setTextSize(14f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // second
                float labelTime = value * 16f / 1000f;
                if ((int) labelTime > 0 && ((labelTime - (int) labelTime) >= 0 && (labelTime - (int) labelTime) < 0.1f)) {
                    return Integer.toString((int) labelTime);
                } else if ((((int) labelTime + 1) - labelTime) >= 0 && (((int) labelTime + 1) - labelTime) < 0.1f) {
                    return Integer.toString((int) labelTime + 1);
                } else {
                    return "";
                }
            }
        });

        PTTRecord pttRecord = getPTTRecord();
        ArrayList<Entry> mECGValues = new ArrayList<>();
        List<Integer> tmpECG = pttRecord.mECGValue;
        int startIndex = 0;

        // Data is set only when both the ECG and PPG lists are present. Otherwise only the axis
        // and style settings above are applied.
        if (tmpECG != null) {
            // Only the last 950 samples are drawn
            if (tmpECG.size() > 950) {
                // For example, 1200 samples give a startIndex of 250, which keeps indices 250 to
                // 1199. subList returns a view on the record's list, not a copy.
                startIndex = tmpECG.size() - 950;
            }
            tmpECG = tmpECG.subList(startIndex, tmpECG.size());
            int ecgMax = Collections.max(tmpECG);
            int ecgMin = Collections.min(tmpECG);

            ArrayList<Entry> mPPGValues = new ArrayList<>();
            List<Integer> tmpPPG = pttRecord.mPPGValue;
            if (tmpPPG != null) {
                // startIndex still holds the ECG offset at this point, so it must be recomputed
                // from the PPG length.
                startIndex = 0;
                if (tmpPPG.size() > 950)
                    startIndex = tmpPPG.size() - 950;
                tmpPPG = tmpPPG.subList(startIndex, tmpPPG.size());
                int ppgMax = Collections.max(tmpPPG);
                int ppgMin = Collections.min(tmpPPG);

                // ECG values are multiplied by this ratio so that both traces share the left axis
                // at a similar height.
                float ratio = findRatio(ecgMax, ecgMin, ppgMax, ppgMin);

                // Entry x is the index within the trimmed window, so both series start at x 0
                // however many samples were dropped.
                for (int i = 0; i < tmpECG.size(); i++)
                    mECGValues.add(new Entry(i, tmpECG.get(i) * ratio));

                for (int i = 0; i < tmpPPG.size(); i++)
                    mPPGValues.add(new Entry(i, tmpPPG.get(i)));
                /*
                 * ECG
                 */
                LineDataSet dataSetEcg = new LineDataSet(mECGValues, "");
                dataSetEcg.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSetEcg.setDrawValues(true);
                dataSetEcg.setHighlightEnabled(false);
                dataSetEcg.setDrawCircles(false);

                // color
                dataSetEcg.setColor(getResources().getColor(R.color.chartECGLineColor));
                LineData dataEcg = new LineData(dataSetEcg);

                /*
                 * PPG
                 */
                LineDataSet dataSetPpg = new LineDataSet(mPPGValues, "");
                dataSetPpg.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSetPpg.setDrawValues(true);
                dataSetPpg.setHighlightEnabled(false);
                dataSetPpg.setDrawCircles(false);

                // color
                dataSetPpg.setColor(getResources().getColor(R.color.chartPPGLineColor));

                LineData dataPpg = new LineData(dataSetPpg);

                {
                    UserConfigs mUserConfigs = UserConfigs.getInstance();

                    // The mode is read again here, after any change made by the function button,
                    // so a rebuild shows the newly selected data.
                    if (mUserConfigs.getPTTGraphSetting() == MODE_ECG) {
                        mPTTChart.setData(dataEcg);

                    } else if (mUserConfigs.getPTTGraphSetting() == MODE_PPG) {
                        mPTTChart.setData(dataPpg);

                    } else {
                        // MODE_BOTH
                        mPTTChart.setData(dataEcg);
                        // add the series to the existing Data object
                        mPTTChart.getLineData().addDataSet(dataSetPpg);
                    }
                }

                // originMaxX is the trace length in seconds, and windowMaxX is the number of
                // seconds visible at once. For 950 samples, 950 * 16 / 1000 gives 15.2 s, and in
                // portrait 15.2 / 4.2 gives a zoom factor of about 3.62.
                float originMaxX = (mECGValues.size() * 16f / 1000f);
                float windowMaxX = isLandscape ? 7.2f : 4.2F;
                float zoomRatio = originMaxX / windowMaxX;

                // The number of 0.2 s steps across the window, plus one: 22 in portrait and 37 in
                // landscape. It is passed to the custom X axis renderer.
                int count = Math.round(windowMaxX / 0.2f) + 1;

                if (isFirstSetZoomRatio) {
                    // MPAndroidChart's zoom is relative to the current scale, so applying
                    // zoomRatio on every rebuild would compound it. Later calls pass 1 to keep the
                    // existing zoom.
                    mPTTChart.zoom(zoomRatio, 1f, 0f, 0f);
                    isFirstSetZoomRatio = false;
                }else{
                    mPTTChart.zoom(1f, 1f, 0f, 0f);
                }

                // Ten evenly spaced left axis labels are forced. The right axis is hidden because
                // both data sets depend on the left one.
                mPTTChart.getAxisLeft().setLabelCount(10, true);
                mPTTChart.getAxisRight().setEnabled(false);
                mPTTChart.setXAxisRenderer(new CustomXAxisRendererHorizontalLineChart(mPTTChart.getViewPortHandler(), xAxis, mPTTChart.getTransformer(YAxis.AxisDependency.LEFT), count));
                // notifyDataSetChanged recomputes ranges after setData or addDataSet, and
                // invalidate then redraws the chart.
                mPTTChart.notifyDataSetChanged();
                mPTTChart.invalidate();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views, chart and text are rebuilt on every resume, so the chart matches the orientation
        // and mode in effect at that moment.
        initView();

        Configuration cfg = this.getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initChart(true);
        }
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initChart(false);
        }

        setInformationList();

    }

    private void setInformationList() {

        Calendar calendar = Calendar.getInstance();
        // These calendar fields feed only the log below. The displayed time comes from mBPTime,
        // while mMillisTime is the key used to fetch the waveform.
        calendar.clear();
        calendar.setTimeInMillis(mMillisTime);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        Log.d(TAG, "millis time = " + mMillisTime + " year = " + year + " month = " + month + " day = " + day + " " + hour + ":" + minute + ":" + second);

        // hh together with a gives a 12-hour clock with an AM/PM marker, formatted in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, hh:mm a", Locale.getDefault());
        mTimeLayout.setText(sdf.format(mBPTime));

        mPttIndexLayout.setText(mSystolic + "/" + mDiastolic);
        // The spoken description separates the two values with a comma instead of the slash shown
        // on screen.
        mPttIndexLayout.setContentDescription(mSystolic + ", " + mDiastolic);
        mHeartRateLayout.setText(mHeartRate + " " + getString(R.string.record_unit_bpm));
        mDeStressLevelLayout.setText(Integer.toString(mHrvScore));
    }

    /**
     * Uses the DataCenter record only when its mTime equals mMillisTime exactly. A null result or
     * any other time falls back to a newly constructed PTTRecord.
     */
    private PTTRecord getPTTRecord() {
        PTTRecord tmp = DataCenter.getInstance().getPTTRawDataToGraphDataByTime(mMillisTime);
        PTTRecord pttRecord;
        if (null != tmp && tmp.mTime == mMillisTime) {
            pttRecord = tmp;
        } else {
            pttRecord = new PTTRecord();
        }
        return pttRecord;
    }

    /**
     * Takes the larger of max and |min| for each signal. It returns the PPG peak divided by the
     * ECG peak when the PPG peak is bigger and the ECG peak is positive, and 1 otherwise, so ECG
     * is never shrunk. For example, ECG 200/-300 and PPG 1500/-100 give peaks of 300 and 1500, so
     * ECG is scaled by 5.
     */
    private float findRatio(float ecgMax, float ecgMin, float ppgMax, float ppgMin) {

        ppgMax = (ppgMax > Math.abs(ppgMin)) ? ppgMax : Math.abs(ppgMin);
        ecgMax = (ecgMax > Math.abs(ecgMin)) ? ecgMax : Math.abs(ecgMin);

        if (ecgMax > 0 && ppgMax > ecgMax)
            return ppgMax / ecgMax;
        return 1f;
    }

}
