/*
 * Feeds a list view with one row per PTTRecord, showing its time, heart rate, blood pressure and a
 * small line chart of ECG and/or PPG samples. The adapter holds the caller's list directly, and
 * clear and addList change it and then call notifyDataSetChanged so the view redraws. For each
 * row, getView cuts a fixed window out of both sample lists and scales ECG with findRatio so its
 * swing is comparable to PPG. It then picks which data sets to plot from the PTT graph setting in
 * UserConfigs. Taps on the row container or on the chart pass that row's record to the registered
 * OnPTTGraphClickListener, if there is one.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.PTTRecord;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PTTGraphAdapter extends BaseAdapter {
    public final String TAG = Tag.Companion.getHEADER() + PTTGraphAdapter.class.getSimpleName();

    /**
     * The caller's list is stored as given, not copied, so changes made through clear or addList
     * are visible to whoever passed it in.
     */
    private ArrayList<PTTRecord> listPTTRecord;
    private Context mContext;
    /**
     * Optional; both click handlers check it for null, so rows still work without a listener.
     */
    OnPTTGraphClickListener mOnPTTGraphClickListener;

    public PTTGraphAdapter(Context ctx, ArrayList<PTTRecord> list) {
        mContext = ctx;
        listPTTRecord = list;
    }

    @Override
    public int getCount() {
        return listPTTRecord.size();
    }

    public void clear() {
        listPTTRecord.clear();
        notifyDataSetChanged();
    }

    public void addList(ArrayList<PTTRecord> list) {
        listPTTRecord.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnPTTGraphClickListener(OnPTTGraphClickListener onPTTClickListener){
        mOnPTTGraphClickListener = onPTTClickListener;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed-in convertView is not reused, so
        // each row's chart is rebuilt from scratch.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.record_ptt_graph, null);
        final PTTRecord pttRecord = listPTTRecord.get(position);

        ConstraintLayout linearLayout = convertView.findViewById(R.id.linearLayout_PTTGraph);
        TextView textView_time = convertView.findViewById(R.id.textView_Time);
        LineChart lineChart = convertView.findViewById(R.id.lineChart);
        TextView textViewBP = convertView.findViewById(R.id.textView_BloodPressure);
        TextView textView_HR = convertView.findViewById(R.id.textView_HeartRate);
        ImageView imageViewRight = convertView.findViewById(R.id.imageView_Right);

        lineChart.getDescription().setEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        lineChart.getLegend().setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(9f);
        xAxis.setEnabled(false);

        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setEnabled(false);

        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setEnabled(false);
        axisLeft.setDrawGridLines(false);

        ArrayList<Entry> ecgListEntry = new ArrayList<>();
        ArrayList<Integer> ecgList = pttRecord.mECGValue;
        int ecgC = 0;
        int ecgB = 0;
        List<Integer> subECGList = null;
        if (ecgList != null) {
            int start = 0;
            // Long recordings are cut to a 187-sample window that starts 950 samples before the
            // end: with 1200 samples, start = 250 and end = 437. Lists of 950 samples or fewer are
            // used whole. An empty list reaches Collections.max, which throws
            // NoSuchElementException.
            if (ecgList.size() > 950) {
                start = ecgList.size() - 950;
            }
            int end = ecgList.size();
            if (ecgList.size() > 950) {
                end = start + 187;
            }
            subECGList = ecgList.subList(start, end);
            // ecgC and ecgB hold the window's peak and trough, and they stay 0 when there is no
            // ECG list.
            ecgC = Collections.max(subECGList);
            ecgB = Collections.min(subECGList);
        }

        ArrayList<Entry> ppgListEntry = new ArrayList<>();
        ArrayList<Integer> ppgList = pttRecord.mPPGValue;
        int ppgC = 0;
        int ppgB = 0;
        List<Integer> subPPGList = null;
        // PPG uses the same windowing rule as ECG, so both series cover matching index ranges when
        // the two lists have the same length.
        if (ppgList != null) {
            int start = 0;
            if (ppgList.size() > 950) {
                start = ppgList.size() - 950;
            }
            int end = ppgList.size();
            if (ppgList.size() > 950) {
                end = start + 187;
            }
            subPPGList = ppgList.subList(start, end);
            ppgC = Collections.max(subPPGList);
            ppgB = Collections.min(subPPGList);
        }

        // The ratio is 1 unless PPG has the larger amplitude; see findRatio.
        float ratio = findRatio(ecgC, ecgB, ppgC, ppgB);

        // Entries are built only when both series exist, so if either list is null both data sets
        // stay empty and the chart draws nothing. Only ECG is scaled, so PPG keeps its raw values,
        // and x is the sample's index within the window.
        if(subECGList !=null && subPPGList!=null) {
            for (int i = 0; i < subECGList.size(); i++) {
                int val = subECGList.get(i);
                ecgListEntry.add(new Entry(i, (val)*ratio));
            }
            for(int i=0;i<subPPGList.size();i++){
                int val = subPPGList.get(i);
                ppgListEntry.add(new Entry(i,(val)));
            }
        }

        LineDataSet dataSetECG = new LineDataSet(ecgListEntry, "");
        dataSetECG.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSetECG.setDrawValues(true);
        dataSetECG.setHighlightEnabled(false);
        dataSetECG.setDrawCircles(false);
        dataSetECG.setColor(mContext.getResources().getColor(R.color.chartECGLineColor));
        LineData dataECG = new LineData(dataSetECG);

        LineDataSet dataSetPPG = new LineDataSet(ppgListEntry, "");
        dataSetPPG.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSetPPG.setDrawValues(true);
        dataSetPPG.setHighlightEnabled(false);
        dataSetPPG.setDrawCircles(false);
        dataSetPPG.setColor(mContext.getResources().getColor(R.color.chartPPGLineColor));
        LineData dataPPG = new LineData(dataSetPPG);

        UserConfigs userConfigs = UserConfigs.getInstance();
        // Setting 1 plots only ECG and setting 2 only PPG. Any other value plots both, by adding
        // the PPG set to the ECG LineData.
        if (userConfigs.getPTTGraphSetting() == 1) {
            lineChart.setData(dataECG);
        } else if (userConfigs.getPTTGraphSetting() == 2) {
            lineChart.setData(dataPPG);
        } else {
            // show both data sets
            lineChart.setData(dataECG);
            lineChart.getLineData().addDataSet(dataSetPPG);
        }

        // This is an empty string if formatting failed.
        String time = getStringKeyTime(pttRecord.mBPTime);

        textView_time.setText(time);
        textView_HR.setText(String.valueOf(pttRecord.mHeartRate));
        textViewBP.setText(pttRecord.mSystolic + "/" + pttRecord.mDiastolic);

        String contentDescriptionFormat = MainApplication.applicationContext()
                .getString(R.string.ptt_graph_detail_description);
        // The format arguments are systolic, diastolic, heart rate and time, in that order.
        convertView.setContentDescription(String.format(contentDescriptionFormat,
                pttRecord.mSystolic, pttRecord.mDiastolic,
                pttRecord.mHeartRate, time));

        // The container and the chart each get a handler that forwards the same record.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=mOnPTTGraphClickListener){
                    mOnPTTGraphClickListener.onPTTGraphClick(pttRecord);
                }
            }
        });
        lineChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=mOnPTTGraphClickListener){
                    mOnPTTGraphClickListener.onPTTGraphClick(pttRecord);
                }
            }
        });
        return convertView;
    }

    /**
     * Formats epoch milliseconds as a 12-hour time in the default time zone, using the US locale
     * and lowercased, so 14:05 becomes "02:05 pm". Any exception yields an empty string.
     */
    private String getStringKeyTime(long time) {
        String retVal = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(time);
            retVal = new SimpleDateFormat("hh:mm a", Locale.US).format(calendar.getTimeInMillis()).toLowerCase(Locale.US);
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Each amplitude is the larger of the peak and the absolute value of the trough. With an ECG
     * peak of 200 and trough of -300 (amplitude 300), and a PPG peak of 900 and trough of 100
     * (amplitude 900), the ratio is 3, so an ECG sample of 200 plots at 600. A non-positive ECG
     * amplitude, or a PPG amplitude not above the ECG one, returns 1, which also avoids dividing
     * by zero.
     */
    private float findRatio(float ecgC, float ecgB, float ppgC, float ppgB) {

        float ppgAmplitude = ppgC > Math.abs(ppgB) ? ppgC : Math.abs(ppgB);
        float ecgAmplitude = ecgC > Math.abs(ecgB) ? ecgC : Math.abs(ecgB);

        if (ecgAmplitude > 0) {
            if (ppgAmplitude > ecgAmplitude) {
                return ppgAmplitude / ecgAmplitude;
            } else {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Callback that receives the PTTRecord of the tapped row.
     */
    public interface OnPTTGraphClickListener{
        void onPTTGraphClick(PTTRecord pttRecord);
    }

}
