/*
 * Shows a menstrual-cycle calendar and a weekly LF/HF chart, and switches between them with two
 * tab toggles. Cycle settings and recorded period days arrive through two LiveData observers on a
 * view model, in either order. Whichever observer has both lists calls initPhysiological, which
 * fills four marker lists that line up with the grid cells built by initText; notifyDataChanged
 * then pushes cells and markers into the calendar adapter. The shared cursor mToday is moved a
 * month or a week by the arrows, depending on the tab. getCurrentWeekly fills the week arrays that
 * setChart reads. Database writes go through the view model on short-lived threads, and the start
 * button's text doubles as its state.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.adapter.CalendarAdapter;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyLFHF;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WomanTrackViewModel;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.WeeklyData;
import com.teltario.mbsw.vivowatch_2.utils.DisplayUtil;
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below is touched only from the main thread, except the week arrays read by
 * setChart's worker thread and the lists handed to the insert and delete threads.
 */
public class WomanTrackActivity extends BaseActivity {
    private static final String TAG = WomanTrackActivity.class.getSimpleName();

    /**
     * Intent extra keys that carry the shown year and 1-based month to the edit screen.
     */
    public static final String MONTHSTRING = "month";
    public static final String YEARSTRING = "year";
    /**
     * Shared by all instances and readable from other classes. "--" means no prediction. It
     * otherwise holds a whole number as text: the day within the current period while
     * mIsPhysiologicalTime is true, or the days left until the next period while it is false.
     */
    public static String mNextPhysiologicalTime = "--";

    private LinearLayout mLayoutOuter;
    private GridView mCalendarGridView;
    private ImageView mCalendarIconLeftImageView;
    private TextView mCalendarTextView;
    private ImageView mCalendarIconRightImageView;
    private TextView mHrvTrendTextView;
    private TextView mSlashTextView;
    private TextView mCycleTrendTexView;
    private ImageView mCalendarIconEditImageview;
    private TextView mEnterPhysiologicalTimeTextView;
    private TextView mNextPhysiologicalTimeWordTextView;
    private TextView mNextPhysiologicalTimeTextView;
    private ProgressBar mPhysiologicalTimeProgressBar;
    private TextView mStartButton;
    private TextView mHrvTextview;
    private TextView mHrvValueTextview;
    private TextView mHrvDescriptionTextview;
    private ImageView mOvulationImageView;
    private TextView mOvulationTextview;
    private TextView mLowOvulationTextView;
    private ConstraintLayout layoutFootnoteView;
    private TextView mVerticalValue1TextView;
    private TextView mVerticalValue2TextView;
    private TextView mVerticalValue3TextView;
    private ConstraintLayout mHrvAndPhysiologicalConstraintlayout;
    private CombinedChart mCombineChart;
    private ConstraintLayout layoutCurrentStatusView;
    private ConstraintLayout layoutVerticalInfo1View;
    private ConstraintLayout layoutVerticalInfo2View;
    private ConstraintLayout layoutVerticalInfo3View;

    private CalendarAdapter mCalendarAdapter;
    /**
     * Number of grid cells, 35 or 42. initText recomputes it for each month.
     */
    private int ADAPTER_SIZE = 42;
    /**
     * Grid cell labels: "" for padding cells, otherwise the day of the month as text. The four
     * marker lists below are filled in the same cell order, so one grid position indexes all five
     * lists.
     */
    private ArrayList<String> mText = new ArrayList<>();
    /**
     * Per cell, "1" marks a recorded period day within the current period and "0" anything else.
     * The three lists below are predicted period days, the predicted ovulation day, and the
     * fertility level ("2" high, "1" middle, "0" low).
     */
    private ArrayList<String> mPhsysiologicalText = new ArrayList<>();
    private ArrayList<String> mFuturePhsysiologicalText = new ArrayList<>();
    private ArrayList<String> mOvulationText = new ArrayList<>();
    private ArrayList<String> mOvulationRangeText = new ArrayList<>();
    /**
     * Despite its name, this is the cursor for the shown month or week. The arrows move it, and
     * initText temporarily sets it to the 1st.
     */
    private Calendar mToday = Calendar.getInstance();
    /**
     * Header text for month mode. Locale.US keeps the month abbreviation in English whatever the
     * device language is.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM, yyyy", Locale.US);
    SimpleDateFormat mWeeklyDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    /**
     * Set by calculateNextPhysiologicalTime. It chooses between the "day N of the period" display
     * and the "days until next period" display in the settings observer.
     */
    private boolean mIsPhysiologicalTime = false;

    /**
     * 1-based mirror of mToday's month, with its year and day. The month arrows leave mDay
     * unchanged, so initText can return to the original day of the month once a long enough month
     * comes back.
     */
    private int mYear, mMonth, mDay;
    /**
     * Today's date, captured once in initView. notifyDataChanged uses it to highlight today only
     * when the shown month is the current month.
     */
    private int mTodayYear, mTodayMonth, mTodayDay;
    /**
     * Largest yyyymmdd key among the recorded period days, or 0 when there are none. Comparing it
     * with mTodayDate picks the start button's label during a period.
     */
    private int mMax;

    private List<WomanSettingsEntity> mWomanSettingsEntity = null;
    private List<WomanTrackEntity> mWomanTrackEntity = null;
    /**
     * Eleven string slots mirroring one settings row, in the order given by the inline comments in
     * initView. It starts with placeholder text and is overwritten from the database by the
     * settings observer.
     */
    private List<String> mSettingsList;
    /**
     * Reused buffer of yyyymmdd date keys, filled just before each insert or delete call.
     */
    private List<String> mPhysiolocalList;
    private WomanTrackViewModel mWomanTrackViewModel;

    private final Handler mRefreshHandler;
    private final int tabHrvTrend = 0;
    private final int tabCycleTrend = 1;
    /**
     * Cycle trend is the starting tab. Both arrow handlers branch on this value.
     */
    private int tab = tabCycleTrend;
    /**
     * Today as a yyyymmdd integer. For month 3, day 7 of year Y this gives Y*10000 + 307. Integer
     * order matches date order, so plain comparisons with stored keys work.
     */
    int mTodayDate = 0;
    /**
     * Filled by getCurrentWeekly: "M/d" labels for the seven x-axis positions, and the matching
     * local-midnight timestamps passed to WeeklyData.load in setChart.
     */
    String[] arrWeeklyData = new String[7];
    private long[] longTimeWeeklyData = new long[7];

    /**
     * The handler is created here rather than in a field initializer. The framework constructs
     * activities on the main thread, so the no-argument Handler binds to the main looper, where
     * chart invalidation must run.
     */
    public WomanTrackActivity() {
        mRefreshHandler = new WomanTrackActivity.RefreshHandler(this);
    }

    /**
     * The call order matters. loadDataAndUpdateView creates the view model that onResume then
     * queries, so it must run inside onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_womantrack);
        setTitle(getString(R.string.woman_health_track));

        initView();
        initListener();
        loadDataAndUpdateView();
    }

    /**
     * Binds the views and shows placeholder values until the database answers. It also builds the
     * first month grid and seeds mSettingsList with the placeholder strings that the rest of the
     * class compares against.
     */
    private void initView() {
        layoutCurrentStatusView = findViewById(R.id.layout_current_status_view);

        layoutVerticalInfo1View = findViewById(R.id.vertical_info1);
        layoutVerticalInfo2View = findViewById(R.id.vertical_info2);
        layoutVerticalInfo3View = findViewById(R.id.vertical_info3);
        layoutFootnoteView = findViewById(R.id.layout_footnote_view);

        mEnterPhysiologicalTimeTextView = (TextView) findViewById(R.id.enter_physiological_time_textview);
        mNextPhysiologicalTimeWordTextView = (TextView) findViewById(R.id.next_physiological_time_word_textview);
        mNextPhysiologicalTimeTextView = (TextView) findViewById(R.id.next_physiological_time_textview);
        mPhysiologicalTimeProgressBar = (ProgressBar) findViewById(R.id.physiological_time_progressBar);
        mStartButton = (TextView) findViewById(R.id.start_button);
        mVerticalValue1TextView = (TextView) findViewById(R.id.vertical_value1);
        mVerticalValue2TextView = (TextView) findViewById(R.id.vertical_value2);
        mVerticalValue3TextView = (TextView) findViewById(R.id.vertical_value3);
        mCalendarIconLeftImageView = (ImageView) findViewById(R.id.calendaricon_left_imageview);
        mCalendarTextView = (TextView) findViewById(R.id.calendar_textview);
        mCalendarIconRightImageView = (ImageView) findViewById(R.id.calendaricon_right_imageview);
        mHrvTrendTextView = (TextView) findViewById(R.id.hrv_trend_textview);
        mSlashTextView = (TextView) findViewById(R.id.slash_textview);
        mCycleTrendTexView = (TextView) findViewById(R.id.cycle_trend_texview);
        mCalendarIconEditImageview = (ImageView) findViewById(R.id.calendaricon_edit_imageview);
        mHrvAndPhysiologicalConstraintlayout = (ConstraintLayout) findViewById(R.id.hrv_and_physiological_constraintlayout);
        mCombineChart = findViewById(R.id.combine_chart);
        mLayoutOuter = (LinearLayout) findViewById(R.id.layout_outer);
        mCalendarGridView = (GridView) findViewById(R.id.calendar_gridView);
        mOvulationImageView = (ImageView) findViewById(R.id.ovulation_image);
        mOvulationTextview = (TextView) findViewById(R.id.ovulation_textview);
        mLowOvulationTextView = (TextView) findViewById(R.id.low_ovulation_textview);
        mHrvTextview = (TextView) findViewById(R.id.hrv_textview);
        mHrvDescriptionTextview = (TextView) findViewById(R.id.hrv_description_textview);
        mHrvValueTextview = (TextView) findViewById(R.id.hrv_value_textview);

        final Calendar c = Calendar.getInstance();
        mTodayDate = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);

        // Dashes and a zero progress bar stand in until the settings observer fills in real
        // values.
        mPhysiologicalTimeProgressBar.setProgress(0);
        mVerticalValue1TextView.setText("- - " + getString(R.string.day_unit));
        mVerticalValue2TextView.setText("- - " + getString(R.string.day_unit));
        mVerticalValue3TextView.setText("- -/- -");
        layoutVerticalInfo1View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.cycle_description),""));
        layoutVerticalInfo2View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.days_of_bleeding_description),""));
        layoutVerticalInfo3View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.start_of_last_menstrual_period_description),""));

        mYear = mToday.get(Calendar.YEAR);
        mMonth = mToday.get(Calendar.MONTH) + 1;
        mDay = mToday.get(Calendar.DAY_OF_MONTH);
        mTodayYear = mToday.get(Calendar.YEAR);
        mTodayMonth = mToday.get(Calendar.MONTH) + 1;
        mTodayDay = mToday.get(Calendar.DAY_OF_MONTH);

        // The month header starts on the current month, because the cycle tab is the default.
        mCalendarTextView.setText(mDateFormat.format(mToday.getTime()));

        mHrvTrendTextView.setTextColor(getResources().getColor(R.color.translucent_text));
        mSlashTextView.setTextColor(getResources().getColor(R.color.translucent_text));

        // When the paired watch's model id equals this literal, the body-harmony toggle and its
        // separating slash are hidden, leaving only the cycle view.
        if (UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04")) {
            mSlashTextView.setVisibility(View.GONE);
            mHrvTrendTextView.setVisibility(View.GONE);
        }

        // The adapter starts with five empty lists. The initText and notifyDataChanged calls right
        // after this give it the real cells.
        mCalendarAdapter = new CalendarAdapter(this, new ArrayList<String>(), new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        mCalendarAdapter.setCalendar(mToday);
        mCalendarGridView.setAdapter(mCalendarAdapter);
        mCalendarGridView.setFocusable(false);
        initText();
        notifyDataChanged();

        // The chart is configured once at start, so it is ready when the body-harmony tab is
        // opened.
        setChart();
        
        mSettingsList = new ArrayList<>();
        // Placeholders are compared by exact text elsewhere. "- - - -/- -/- -" in slot 3 means no
        // last period is set, and "- -" means an unset number. Changing these literals breaks
        // those checks.
        mSettingsList.add(0, "- -");//userId
        mSettingsList.add(1, "- -");//physiologicalCycle
        mSettingsList.add(2, "- -");//physiologicalDays
        mSettingsList.add(3, "- - - -/- -/- -");//lastPhysiologicalTime
        mSettingsList.add(4, "0");//physiologicalStartSwitch
        mSettingsList.add(5, "- -");//physiologicalStartBefore
        mSettingsList.add(6, "0");//physiologicalEndSwitch
        mSettingsList.add(7, "- -");//physiologicalEndBefore
        mSettingsList.add(8, "0");//ovulationSwitch
        mSettingsList.add(9, "- -");//ovulationBefore
        mSettingsList.add(10, "9:00");//reminderTime

        mPhysiolocalList = new ArrayList<>();

        mCalendarIconLeftImageView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.previous_day_description));
        mCalendarTextView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.date_picker_description), new SimpleDateFormat("MMM yyyy", Locale.US).format(mToday.getTime())));
        mCalendarIconRightImageView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.next_day_description));
        mCycleTrendTexView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.cycle_trend_button_description));
        mHrvTrendTextView.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.body_harmony_button_description));
        mCalendarIconEditImageview.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.menstrual_period_button_description));
    }

    /**
     * Wires the settings button, the multi-state start button, the two arrows, the edit icon, grid
     * cell taps and the two tab toggles.
     */
    private void initListener() {
        setFunctionButtonEnable(0, R.drawable.settings, true, new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent it1 = new Intent();
                it1.setClass(view.getContext(), WomanSettingsActivity.class);
                startActivity(it1);
            }
        });

        mStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The button's current text is its state. The settings observer and this handler
                // set it to one of four strings, so the comparisons must use the same resources.
                if (mStartButton.getText().equals(getString(R.string.physiological_time_start))) {

                    // Start: records today as the new last-period start and saves it. It then
                    // inserts one track key for each configured period day, beginning today.
                    Calendar c = Calendar.getInstance();
                    // Unpadded, such as "Y/3/7". Every reader splits on "/" and parses each part,
                    // so this matches the zero-padded form written by the download.
                    String lastDate = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
                    mSettingsList.set(3, lastDate);
                    insertWomanSettingsData(mSettingsList);

                    mPhysiolocalList.clear();
                    // Slot 2 must already hold a number copied in by the settings observer. If it
                    // still holds the "- -" placeholder, parseInt throws NumberFormatException.
                    int userdDays = Integer.parseInt(mSettingsList.get(2));
                    // With 5 days this adds today through today+4. Calendar.add carries across
                    // month and year ends.
                    for (int i = 0; i < userdDays; i++) {
                        int date = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
                        mPhysiolocalList.add(String.valueOf(date));
                        c.add(Calendar.DATE, 1);
                    }
                    // Settings and track inserts run on separate threads, so they may finish in
                    // either order.
                    insertWomanTrackData(mPhysiolocalList);
                    mStartButton.setText(getString(R.string.physiological_time_end));
                } else if (mStartButton.getText().equals(getString(R.string.physiological_time_end))) {

                    // End: passes tomorrow's key and an emptied list to the view model's delete
                    // call, then shows the edit label.
                    mPhysiolocalList.clear();
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 1);
                    int date =  c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
                    deleteWomanTrackData(String.valueOf(date), mPhysiolocalList);
                    mStartButton.setText(getString(R.string.edit_physiological_time));

                } else if (mStartButton.getText().equals(getString(R.string.set_physiological_time))) {
                    // Set: no last-period date is known yet, so the user is sent to the settings
                    // screen.
                    Intent it1 = new Intent();
                    it1.setClass(view.getContext(), WomanSettingsActivity.class);
                    startActivity(it1);
                } else {
                    // Any other label is the edit label, which opens the editor for the month
                    // currently shown.
                    Intent it1 = new Intent();
                    it1.putExtra(YEARSTRING, mYear);
                    it1.putExtra(MONTHSTRING, mMonth);
                    it1.setClass(view.getContext(), WomanTrackEditActivity.class);
                    startActivity(it1);
                }
            }
        });

        mCalendarIconLeftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Month mode: clears the selection, moves mToday one month back, then rebuilds the
                // grid cells and markers. Calendar.add(MONTH) caps the day, so the 31st becomes
                // the 30th in a 30-day month.
                if (tab == tabCycleTrend) {
                    mCalendarAdapter.setSeclection(-1);
                    mCalendarAdapter.notifyDataSetChanged();
                    mToday.add(Calendar.MONTH, -1);
                    mYear = mToday.get(Calendar.YEAR);
                    mMonth = mToday.get(Calendar.MONTH) + 1;
                    mCalendarTextView.setText(mDateFormat.format(mToday.getTime()));
                    mCalendarTextView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.date_picker_description), new SimpleDateFormat("MMM yyyy", Locale.US).format(mToday.getTime())));
                    initText();
                    // Markers are recalculated only when a last-period date exists. Otherwise the
                    // marker lists are emptied, so the adapter draws plain days.
                    if (mWomanSettingsEntity != null && mWomanSettingsEntity.size() > 0 && !mWomanSettingsEntity.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")) {
                        initPhysiological(mWomanSettingsEntity);
                    } else {
                        clearPhysiological();
                    }
                    notifyDataChanged();
                    // A selected cell's footnote would not match the new month, so the ovulation
                    // footnote is hidden until another cell is tapped.
                    mOvulationImageView.setVisibility(View.GONE);
                    mOvulationTextview.setVisibility(View.GONE);
                    mLowOvulationTextView.setVisibility(View.GONE);
                } else {
                    // Week mode: steps back seven days and rebuilds the week header.
                    // getCurrentWeekly also refills the week arrays that setChart then reads.
                    mToday.add(Calendar.DATE, -7);
                    mYear = mToday.get(Calendar.YEAR);
                    mMonth = mToday.get(Calendar.MONTH) + 1;
                    mDay = mToday.get(Calendar.DAY_OF_MONTH);
                    mCalendarTextView.setText(getCurrentWeekly(mToday));
                    mCalendarTextView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.date_picker_description), getCurrentWeekly(mToday)));
                    setChart();
                }
            }
        });

        mCalendarIconRightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Mirror of the left arrow: one month or seven days forward, with the same rebuild
                // steps.
                if (tab == tabCycleTrend) {
                    mCalendarAdapter.setSeclection(-1);
                    mCalendarAdapter.notifyDataSetChanged();
                    mToday.add(Calendar.MONTH, 1);
                    mYear = mToday.get(Calendar.YEAR);
                    mMonth = mToday.get(Calendar.MONTH) + 1;
                    mCalendarTextView.setText(mDateFormat.format(mToday.getTime()));
                    mCalendarTextView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.date_picker_description), new SimpleDateFormat("MMM yyyy", Locale.US).format(mToday.getTime())));
                    initText();
                    if (mWomanSettingsEntity != null && mWomanSettingsEntity.size() > 0 && !mWomanSettingsEntity.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")) {
                        initPhysiological(mWomanSettingsEntity);
                    } else {
                        clearPhysiological();
                    }
                    notifyDataChanged();
                    mOvulationImageView.setVisibility(View.GONE);
                    mOvulationTextview.setVisibility(View.GONE);
                    mLowOvulationTextView.setVisibility(View.GONE);
                } else {
                    mToday.add(Calendar.DATE, 7);
                    mYear = mToday.get(Calendar.YEAR);
                    mMonth = mToday.get(Calendar.MONTH) + 1;
                    mDay = mToday.get(Calendar.DAY_OF_MONTH);
                    mCalendarTextView.setText(getCurrentWeekly(mToday));
                    mCalendarTextView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.date_picker_description), getCurrentWeekly(mToday)));
                    setChart();
                }
            }
        });

        // Opens the editor on the year and month currently shown. This icon is disabled by the
        // settings observer when no last-period date exists.
        mCalendarIconEditImageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent it1 = new Intent();
                it1.putExtra(YEARSTRING, mYear);
                it1.putExtra(MONTHSTRING, mMonth);
                it1.setClass(view.getContext(), WomanTrackEditActivity.class);
                startActivity(it1);
            }
        });

        mCalendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the parallel marker lists.
                mCalendarAdapter.setSeclection(position);
                mCalendarAdapter.notifyDataSetChanged();

                // Size checks skip the footnote update when the marker lists were cleared because
                // no last-period date is set.
                if (mOvulationRangeText.size() > position) {
                    // "2" is the high fertility band and "1" the middle band. Any other value
                    // shows the low text and hides the ovulation icon.
                    if (mOvulationRangeText.get(position).equals("2")) {
                        mOvulationImageView.setVisibility(View.VISIBLE);
                        mOvulationTextview.setVisibility(View.VISIBLE);
                        mOvulationTextview.setText(MainApplication.Companion.applicationContext().getString(R.string.high_ovulation_textview));
                        mLowOvulationTextView.setVisibility(View.GONE);
                        layoutFootnoteView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.chance_of_getting_pregnant_description), MainApplication.Companion.applicationContext().getString(R.string.chance_of_getting_pregnant_high_description)));
                    } else {
                        if (mOvulationRangeText.get(position).equals("1")) {
                            mOvulationImageView.setVisibility(View.VISIBLE);
                            mOvulationTextview.setVisibility(View.VISIBLE);
                            mOvulationTextview.setText(MainApplication.Companion.applicationContext().getString(R.string.middle_ovulation_textview));
                            mLowOvulationTextView.setVisibility(View.GONE);
                            layoutFootnoteView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.chance_of_getting_pregnant_description), MainApplication.Companion.applicationContext().getString(R.string.chance_of_getting_pregnant_high_middle_description)));
                        } else {
                            mOvulationImageView.setVisibility(View.GONE);
                            mOvulationTextview.setVisibility(View.GONE);
                            mLowOvulationTextView.setVisibility(View.VISIBLE);
                            layoutFootnoteView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.chance_of_getting_pregnant_description), MainApplication.Companion.applicationContext().getString(R.string.chance_of_getting_pregnant_high_low_description)));
                        }
                    }
                }
                // "1" means the cell is the predicted ovulation day. Any other in-range cell shows
                // the fertility-window icon.
                if (mOvulationText.size() > position) {
                    if (mOvulationText.get(position).equals("1")) {
                        // Activity.getDrawable exists only from API 21. Older releases use the
                        // Resources call instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mOvulationImageView.setImageDrawable(getDrawable(R.drawable.asus_vivowatch_icon_ovulation));
                        } else {
                            mOvulationImageView.setImageDrawable(getResources().getDrawable(R.drawable.asus_vivowatch_icon_ovulation));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mOvulationImageView.setImageDrawable(getDrawable(R.drawable.asus_vivowatch_icon_fertility_window));
                        } else {
                            mOvulationImageView.setImageDrawable(getResources().getDrawable(R.drawable.asus_vivowatch_icon_fertility_window));
                        }
                    }
                }
            }
        });

        mCycleTrendTexView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back to the calendar. The month grid is shown again, the chart is hidden, and
                // the card grows to 499 dp to make room for the grid.
                tab = tabCycleTrend;
                mCalendarTextView.setText(mDateFormat.format(mToday.getTime()));
                mCalendarTextView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.date_picker_description), new SimpleDateFormat("MMM yyyy", Locale.US).format(mToday.getTime())));
                mHrvTrendTextView.setTextColor(getResources().getColor(R.color.translucent_text));
                mCycleTrendTexView.setTextColor(getResources().getColor(R.color.white));
                mCalendarIconEditImageview.setVisibility(View.VISIBLE);
                mLayoutOuter.setVisibility(View.VISIBLE);
                mCalendarGridView.setVisibility(View.VISIBLE);
                mOvulationImageView.setVisibility(View.VISIBLE);
                mOvulationTextview.setVisibility(View.VISIBLE);
                mCombineChart.setVisibility(View.GONE);
                // The week arrows may have moved mToday into another month, so the grid and its
                // marks are rebuilt for the month now in the header, and the selection is cleared
                // as the month arrows clear it.
                mCalendarAdapter.setSeclection(-1);
                initText();
                if (mWomanSettingsEntity != null && mWomanSettingsEntity.size() > 0 && !mWomanSettingsEntity.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")) {
                    initPhysiological(mWomanSettingsEntity);
                } else {
                    clearPhysiological();
                }
                notifyDataChanged();
                ViewGroup.LayoutParams constraintLayoutParams = mHrvAndPhysiologicalConstraintlayout.getLayoutParams();
                // Layout heights are in pixels, so the dp value is converted for the device
                // density.
                constraintLayoutParams.height = (int) DisplayUtil.convertDpToPixel(499, getApplicationContext());
                mHrvAndPhysiologicalConstraintlayout.setLayoutParams(constraintLayoutParams);
            }
        });

        mHrvTrendTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the weekly chart. The header becomes the week range around mToday,
                // the calendar widgets are hidden, and the card shrinks to 390 dp.
                tab = tabHrvTrend;
                mCalendarTextView.setText(getCurrentWeekly(mToday));
                mCalendarTextView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.date_picker_description), getCurrentWeekly(mToday)));
                mHrvTrendTextView.setTextColor(getResources().getColor(R.color.white));
                mCycleTrendTexView.setTextColor(getResources().getColor(R.color.translucent_text));
                mCalendarIconEditImageview.setVisibility(View.GONE);
                mLayoutOuter.setVisibility(View.GONE);
                mCalendarGridView.setVisibility(View.GONE);
                mOvulationImageView.setVisibility(View.GONE);
                mOvulationTextview.setVisibility(View.GONE);
                mLowOvulationTextView.setVisibility(View.GONE);
                ViewGroup.LayoutParams constraintLayoutParams = mHrvAndPhysiologicalConstraintlayout.getLayoutParams();
                constraintLayoutParams.height = (int) DisplayUtil.convertDpToPixel(390, getApplicationContext());
                mHrvAndPhysiologicalConstraintlayout.setLayoutParams(constraintLayoutParams);
                // Rebuilds the chart for the week now in the header.
                setChart();
                mCombineChart.setVisibility(View.VISIBLE);
                mCombineChart.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.body_harmony_chart_description));
            }
        });
    }

    /**
     * Queries again on each return, so changes saved in the settings or edit screens reach both
     * observers.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWomanTrackViewModel.queryWomanTrackData();
        mWomanTrackViewModel.querySettingData();
    }

    /**
     * Creates the activity-scoped view model and subscribes to both lists. Each observer checks
     * whether the other list has arrived, so markers get built no matter which one arrives first.
     */
    private void loadDataAndUpdateView() {
        Log.d(TAG, "loadDataAndUpdateView: ");

        // ViewModelProvider with the activity as owner returns the same instance after a
        // configuration change.
        mWomanTrackViewModel = new ViewModelProvider(WomanTrackActivity.this).get(WomanTrackViewModel.class);
        mWomanTrackViewModel.getWomanTrackData().observe(this, new Observer<List<WomanTrackEntity>>() {
            @Override
            public void onChanged(List<WomanTrackEntity> womanTrackEntity) {
                Log.d(TAG, "getWomanTrackData onChanged: getWomanTrackData.size() = " + womanTrackEntity.size());
                for (int i = 0; i < womanTrackEntity.size(); i++) {
                    Log.d(TAG, "getWomanTrackData onChanged: womanTrackEntity = " + womanTrackEntity.get(i).userId + " " +
                            womanTrackEntity.get(i).date);
                }
                // initPhysiological reads this list directly, so it must be set before that call.
                mWomanTrackEntity = womanTrackEntity;
                mMax = 0;
                // Keys are yyyymmdd strings, so the integer maximum is the latest recorded period
                // day.
                for (int i = 0; i < womanTrackEntity.size(); i++) {
                    if (Integer.parseInt(womanTrackEntity.get(i).date) > mMax) {
                        mMax = Integer.parseInt(womanTrackEntity.get(i).date);
                    }
                }
                // Markers are built here only if the settings arrived first. Otherwise the
                // settings observer builds them when it runs.
                if (mWomanSettingsEntity != null && mWomanSettingsEntity.size() > 0 && !mWomanSettingsEntity.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")) {
                    initPhysiological(mWomanSettingsEntity);
                    notifyDataChanged();
                }

                // An empty local table combined with a network connection triggers the cloud
                // download, which writes its result through the same insert methods.
                if (womanTrackEntity.size() == 0 && CommonFunction.checkNetwork(WomanTrackActivity.this)) {
                    downloadWomanHealth();
                }
            }
        });

        mWomanTrackViewModel.getWomanSettingsData().observe(this, new Observer<List<WomanSettingsEntity>>() {
            @Override
            public void onChanged(List<WomanSettingsEntity> womanSettingsEntity) {
                Log.d(TAG, "getWomanSettingsData onChanged: : womanSettingsEntity.size() = " + womanSettingsEntity.size());
                for (int i = 0; i < womanSettingsEntity.size(); i++) {
                    Log.d(TAG, "getWomanSettingsData onChanged: womanSettingsEntity = " + womanSettingsEntity.get(i).id + " " +
                            womanSettingsEntity.get(i).userId + " " +
                            womanSettingsEntity.get(i).physiologicalCycle + " " +
                            womanSettingsEntity.get(i).physiologicalDays + " " +
                            womanSettingsEntity.get(i).lastPhysiologicalTime + " " +
                            womanSettingsEntity.get(i).physiologicalStartSwitch + " " +
                            womanSettingsEntity.get(i).physiologicalStartBefore + " " +
                            womanSettingsEntity.get(i).physiologicalEndSwitch + " " +
                            womanSettingsEntity.get(i).physiologicalEndBefore + " " +
                            womanSettingsEntity.get(i).ovulationSwitch + " " +
                            womanSettingsEntity.get(i).ovulationBefore + " " +
                            womanSettingsEntity.get(i).reminderTime);
                }
                // The settings row drives the status header, the progress bar, the start button
                // label, the three summary values and the markers.
                mWomanSettingsEntity = womanSettingsEntity;

                // A real last-period date is present, so predictions can be computed. The else
                // branch shows the "enter your period" state instead.
                if (womanSettingsEntity.size() > 0 && !womanSettingsEntity.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")) {
                    String[] arrayTime = womanSettingsEntity.get(0).lastPhysiologicalTime.split("/");
                    // yyyymmdd of the last period start, compared with mTodayDate further down.
                    int lastTime = Integer.parseInt(arrayTime[0]) * 10000 + Integer.parseInt(arrayTime[1]) * 100 + Integer.parseInt(arrayTime[2]);
                    calculateNextPhysiologicalTime(womanSettingsEntity);
                    mEnterPhysiologicalTimeTextView.setVisibility(View.GONE);
                    mNextPhysiologicalTimeWordTextView.setVisibility(View.VISIBLE);
                    mNextPhysiologicalTimeTextView.setVisibility(View.VISIBLE);
                    // Outside a period, the progress bar fills across the non-bleeding part of the
                    // cycle. With cycle 28, days 5 and 18 days to go: periodCycle 23, elapsed 5,
                    // progress 21.7, shown as 21.
                    if (!mIsPhysiologicalTime) {
                        mNextPhysiologicalTimeWordTextView.setText(getString(R.string.next_physiological_time));
                        mNextPhysiologicalTimeTextView.setText(mNextPhysiologicalTime + " " + getString(R.string.day_unit));
                        layoutCurrentStatusView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.next_period_description), mNextPhysiologicalTime + MainApplication.Companion.applicationContext().getString(R.string.day_unit)));
                        int cycleTime = Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle);
                        int periodCycle = cycleTime - Integer.parseInt(womanSettingsEntity.get(0).physiologicalDays);
                        int extranuclear = periodCycle - Integer.parseInt(mNextPhysiologicalTime);
                        float progress = ((float) extranuclear / (float) periodCycle) * 100.0f;
                        mPhysiologicalTimeProgressBar.setProgress((int) progress);
                        mStartButton.setText(MainApplication.Companion.applicationContext().getString(R.string.physiological_time_start));
                        mStartButton.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.status_button_description), MainApplication.Companion.applicationContext().getString(R.string.physiological_time_start)));
                    } else {
                        mNextPhysiologicalTimeWordTextView.setText(MainApplication.Companion.applicationContext().getString(R.string.physiological_time));
                        mNextPhysiologicalTimeTextView.setText(String.format(MainApplication.Companion.applicationContext().getString(R.string.the_day), Integer.parseInt(mNextPhysiologicalTime)));
                        layoutCurrentStatusView.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.menstrual_period_description), String.format(MainApplication.Companion.applicationContext().getString(R.string.the_day), Integer.parseInt(mNextPhysiologicalTime))));
                        // Inside a period, the bar is day / period length, so day 3 of 5 shows 60.
                        int extranuclear = Integer.parseInt(womanSettingsEntity.get(0).physiologicalDays);
                        float progress = ((float) Integer.parseInt(mNextPhysiologicalTime) / (float) extranuclear) * 100.0f;
                        mPhysiologicalTimeProgressBar.setProgress((int) progress);
                        // If the latest recorded period day is today, the button offers editing.
                        // Otherwise it offers to end the period early.
                        if (mMax == mTodayDate) {
                            mStartButton.setText(MainApplication.Companion.applicationContext().getString(R.string.edit_physiological_time));
                            mStartButton.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.status_button_description), MainApplication.Companion.applicationContext().getString(R.string.edit_physiological_time)));
                        } else {
                            mStartButton.setText(MainApplication.Companion.applicationContext().getString(R.string.physiological_time_end));
                            mStartButton.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.status_button_description), MainApplication.Companion.applicationContext().getString(R.string.physiological_time_end)));
                        }
                    }

                    // A last-period date later than today undoes all of the above and shows the
                    // "set" state. mNextPhysiologicalTime goes back to "--".
                    if (mTodayDate < lastTime) {
                        mEnterPhysiologicalTimeTextView.setVisibility(View.VISIBLE);
                        mNextPhysiologicalTimeWordTextView.setVisibility(View.GONE);
                        mNextPhysiologicalTimeTextView.setVisibility(View.GONE);
                        mPhysiologicalTimeProgressBar.setProgress(0);
                        mStartButton.setText(getString(R.string.set_physiological_time));
                        mNextPhysiologicalTime = "--";
                    }
                    mVerticalValue1TextView.setText(womanSettingsEntity.get(0).physiologicalCycle + " " + getString(R.string.day_unit));
                    mVerticalValue2TextView.setText(womanSettingsEntity.get(0).physiologicalDays + " " + getString(R.string.day_unit));
                    // The third summary shows the last-period start as zero-padded month/day, the
                    // same whether the stored date was padded or not.
                    mVerticalValue3TextView.setText(String.format(Locale.getDefault(),"%02d/%02d", Integer.parseInt(arrayTime[1]), Integer.parseInt(arrayTime[2])));
                    layoutVerticalInfo1View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.cycle_description), womanSettingsEntity.get(0).physiologicalCycle + MainApplication.Companion.applicationContext().getString(R.string.day_unit)));
                    layoutVerticalInfo2View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.days_of_bleeding_description), womanSettingsEntity.get(0).physiologicalDays + MainApplication.Companion.applicationContext().getString(R.string.day_unit)));
                    layoutVerticalInfo3View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.start_of_last_menstrual_period_description), String.format(Locale.getDefault(),"%02d/%02d", Integer.parseInt(arrayTime[1]), Integer.parseInt(arrayTime[2]))));
                    // A known start date enables the edit icon and draws it white. The else branch
                    // greys it out and disables it.
                    mCalendarIconEditImageview.setVisibility(View.VISIBLE);
                    mCalendarIconEditImageview.setColorFilter(getResources().getColor(R.color.white));
                    mCalendarIconEditImageview.setEnabled(true);

                    // Markers need the track list too. If it has not arrived yet, the track
                    // observer builds them later.
                    if (mWomanTrackEntity != null) {
                        initPhysiological(womanSettingsEntity);
                        notifyDataChanged();
                    }

                    // Copies the row into mSettingsList so later saves from the start button or
                    // the download write back every field, not just the changed ones.
                    mSettingsList.set(0, womanSettingsEntity.get(0).userId);
                    mSettingsList.set(1, womanSettingsEntity.get(0).physiologicalCycle);
                    mSettingsList.set(2, womanSettingsEntity.get(0).physiologicalDays);
                    mSettingsList.set(3, womanSettingsEntity.get(0).lastPhysiologicalTime);
                    mSettingsList.set(4, womanSettingsEntity.get(0).physiologicalStartSwitch);
                    mSettingsList.set(5, womanSettingsEntity.get(0).physiologicalStartBefore);
                    mSettingsList.set(6, womanSettingsEntity.get(0).physiologicalEndSwitch);
                    mSettingsList.set(7, womanSettingsEntity.get(0).physiologicalEndBefore);
                    mSettingsList.set(8, womanSettingsEntity.get(0).ovulationSwitch);
                    mSettingsList.set(9, womanSettingsEntity.get(0).ovulationBefore);
                    mSettingsList.set(10, womanSettingsEntity.get(0).reminderTime);
                } else {
                    mEnterPhysiologicalTimeTextView.setVisibility(View.VISIBLE);
                    mNextPhysiologicalTimeWordTextView.setVisibility(View.GONE);
                    mNextPhysiologicalTimeTextView.setVisibility(View.GONE);
                    mPhysiologicalTimeProgressBar.setProgress(0);
                    mStartButton.setText(getString(R.string.set_physiological_time));
                    mNextPhysiologicalTime = "--";
                    // Without a start date, cycle and period length are still shown if they are
                    // set. The start-date value stays dashed.
                    if (womanSettingsEntity.size() > 0 && !womanSettingsEntity.get(0).physiologicalCycle.equals("- -")) {
                        mVerticalValue1TextView.setText(womanSettingsEntity.get(0).physiologicalCycle + " " + getString(R.string.day_unit));
                    }
                    if (womanSettingsEntity.size() > 0 && !womanSettingsEntity.get(0).physiologicalDays.equals("- -")) {
                        mVerticalValue2TextView.setText(womanSettingsEntity.get(0).physiologicalDays + " " + getString(R.string.day_unit));
                    }
                    mVerticalValue3TextView.setText("- -/- -");
                    if (womanSettingsEntity.size() > 0) {
                        layoutVerticalInfo1View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.cycle_description), womanSettingsEntity.get(0).physiologicalCycle + MainApplication.Companion.applicationContext().getString(R.string.day_unit)));
                        layoutVerticalInfo2View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.days_of_bleeding_description), womanSettingsEntity.get(0).physiologicalDays + MainApplication.Companion.applicationContext().getString(R.string.day_unit)));
                        layoutVerticalInfo3View.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.start_of_last_menstrual_period_description), ""));
                    }
                    mCalendarIconEditImageview.setVisibility(View.VISIBLE);
                    mCalendarIconEditImageview.setColorFilter(getResources().getColor(R.color.gray));
                    mCalendarIconEditImageview.setEnabled(false);
                    // No start date means no predictions, so the marker lists are emptied and the
                    // adapter gets plain days.
                    clearPhysiological();
                    notifyDataChanged();
                }
            }
        });
    }

    /**
     * Each call runs on its own new thread and returns at once. The list object is handed over as
     * is, and there is no ordering between calls.
     */
    private void insertWomanTrackData(List<String> womanTrackEntity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.insertWomanTrackData(womanTrackEntity);
            }
        });
        thread.start();
    }

    private void insertWomanSettingsData(List<String> womanSettingsEntity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.insertWomanSettingsData(womanSettingsEntity);
            }
        });
        thread.start();
    }

    /**
     * Same pattern as the inserts. The key and the list are passed on unchanged to the view
     * model's deleteWomanTrack.
     */
    private void deleteWomanTrackData(String start, List<String> womanTrackEntity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.deleteWomanTrack(start, womanTrackEntity);
            }
        });
        thread.start();
    }

    /**
     * Rebuilds mText for mToday's month: leading blanks up to the month's first weekday, Sunday
     * first, then the day numbers, then trailing blanks up to 35 or 42 cells.
     */
    private void initText() {
        mText.clear();
        // mToday is moved to the 1st only to read the weekday of the month's first cell. The set
        // at the end of this method restores mDay, capped at the month's last day so that a
        // shorter month does not roll mToday into the next one.
        mToday.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so firstSpace - 1 blanks place day 1 in its weekday column.
        int firstSpace = mToday.get(Calendar.DAY_OF_WEEK);
        Log.d(TAG, "initText: dayOfWeek = " + firstSpace);
        for (int i = 0; i < firstSpace - 1; i++) {
            mText.add("");
        }
        int maxDay = mToday.getActualMaximum(Calendar.DATE);
        Log.d(TAG, "initText: maxDay = " + maxDay);
        for (int i = 0; i < maxDay; i++) {
            mText.add(i + 1 + "");
        }

        // five calendar rows suffice unless the month spills into a sixth week
        int lastSpace = 0;
        // The month fits in five rows when firstSpace - 1 + maxDay <= 35, which is the same as
        // firstSpace + maxDay % 7 <= 8 for 28 to 31 days. A 31-day month starting Saturday gives 7
        // + 3 = 10, so 42 cells (6 blanks, 31 days, 5 blanks). A 30-day month starting Thursday
        // gives 5 + 2 = 7, so 35 cells.
        if (firstSpace + maxDay % 7 <= 8) {
            ADAPTER_SIZE = 35;
            lastSpace = ADAPTER_SIZE - mText.size();
        } else {
            ADAPTER_SIZE = 42;
            lastSpace = ADAPTER_SIZE - mText.size();
        }

        for (int i = 0; i < lastSpace; i++) {
            mText.add("");
        }
        mToday.set(Calendar.DAY_OF_MONTH, Math.min(mDay, maxDay));
        Log.d(TAG, "initText: mText = " + mText);
    }

    /**
     * Replaces the adapter's contents with mText and the four marker lists. It highlights today
     * only while the current month is shown.
     */
    private void notifyDataChanged() {
        mCalendarAdapter.clear();
        mCalendarAdapter.addList(mText, mPhsysiologicalText, mFuturePhsysiologicalText, mOvulationText, mOvulationRangeText);

        if (mYear == mTodayYear && mMonth == mTodayMonth) {
            mCalendarAdapter.setDay(mTodayDay);
        }
        mCalendarAdapter.notifyDataSetChanged();
    }

    /**
     * Computes the whole days from the last period start to today and sets mNextPhysiologicalTime
     * and mIsPhysiologicalTime. Both cycle fields must parse as integers, or parseInt throws
     * NumberFormatException.
     */
    private void calculateNextPhysiologicalTime(List<WomanSettingsEntity> womanSettingsEntity) {
        Calendar todayCal = Calendar.getInstance();
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH);
        int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);
        // clear() removes the time of day and any leftover fields, so both timestamps are exact
        // local midnights.
        todayCal.clear();
        todayCal.set(todayYear, todayMonth, todayDay, 0, 0, 0);
        long todatTime = todayCal.getTimeInMillis();

        String[] arrayTime = womanSettingsEntity.get(0).lastPhysiologicalTime.split("/");
        int y = Integer.parseInt(arrayTime[0]);
        int m = Integer.parseInt(arrayTime[1]);
        int d = Integer.parseInt(arrayTime[2]);

        todayCal.clear();
        todayCal.set(y, m - 1, d, 0, 0, 0);
        // Both calendars are set to local midnight before subtracting. Rounding to the nearest
        // whole day absorbs a daylight saving shift of an hour.
        long betweeDay = Math.round((todatTime - todayCal.getTimeInMillis()) / (1000 * 60 * 60 * 24.0));
        Log.d(TAG, "calculateNextPhysiologicalTime: betweeDay = " + betweeDay);

        int physiologicalTime = Integer.parseInt(womanSettingsEntity.get(0).physiologicalDays);
        int physiologicalCycle = Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle);

        // Days 0 to length-1 after the start are inside the period, shown 1-based. With a length
        // of 5, a gap of 2 shows day 3.
        if (betweeDay >= 0 && betweeDay <= physiologicalTime - 1) {
            mNextPhysiologicalTime = String.valueOf(betweeDay + 1);
            mIsPhysiologicalTime = true;
        } else {
            // Otherwise it counts down to the next cycle start. With cycle 28, a gap of 10 gives
            // 18. A gap of exactly 28 gives 28, not 0. A negative gap of -3 gives 31, and the
            // settings observer then replaces that with "--".
            mNextPhysiologicalTime = String.valueOf(physiologicalCycle - (betweeDay % physiologicalCycle));
            mIsPhysiologicalTime = false;
        }
    }

    /**
     * Computes one value per grid cell for each of the four marker lists. Blank cells get "0" in
     * all four. mWomanTrackEntity must already be non-null.
     */
    private void initPhysiological(List<WomanSettingsEntity> womanSettingsEntity) {
        mPhsysiologicalText.clear();
        mFuturePhsysiologicalText.clear();
        mOvulationText.clear();
        mOvulationRangeText.clear();

        String[] arrayTime = womanSettingsEntity.get(0).lastPhysiologicalTime.split("/");
        int y = Integer.parseInt(arrayTime[0]);
        int m = Integer.parseInt(arrayTime[1]);
        int d = Integer.parseInt(arrayTime[2]);
        Calendar mLastPhysiologicalTime = Calendar.getInstance();
        mLastPhysiologicalTime.clear();
        mLastPhysiologicalTime.set(y, m - 1, d, 0, 0, 0);
        long lastTime = mLastPhysiologicalTime.getTimeInMillis();

        Calendar c = Calendar.getInstance();
        List<String> listDate = new ArrayList<>();
        int max = 0;
        // Keeps the days of the recorded period entries that fall in the shown year and month, as
        // day-of-month strings matching the mText labels.
        for (int i = 0; i < mWomanTrackEntity.size(); i++) {
            int date = Integer.parseInt(mWomanTrackEntity.get(i).date);
            if (max < date) {
                max = date;
            }
            int year = date / 10000;
            int month = (date % 10000) / 100;
            int day = date % 100;
            if (year == mYear && month == mMonth) {
                listDate.add(String.valueOf(day));
            }
        }

        boolean isAdd = false;
        for (int i = 0; i < mText.size(); i++) {
            if (!mText.get(i).equals("")) {
                int day = Integer.parseInt(mText.get(i));
                c.clear();
                c.set(mYear, mMonth - 1, day, 0, 0, 0);
                // betweenDate is the signed number of days from the last period start to this
                // cell. It is negative for earlier dates, and rounding absorbs a daylight-saving
                // hour.
                int betweenDate = (int) Math.round((c.getTimeInMillis() - lastTime) / (1000*24*60*60.0));
                // A cell is marked recorded when it lies before the end of the current period and
                // appears in the track list. This includes recorded days before the last start,
                // since their betweenDate is negative.
                if (betweenDate < Integer.parseInt(womanSettingsEntity.get(0).physiologicalDays)) {
                    for (int j = 0; j < listDate.size(); j++) {
                        if (mText.get(i).equals(listDate.get(j))) {
                            isAdd = true;
                            mPhsysiologicalText.add("1");
                            break;
                        }
                    }
                    if (!isAdd) {
                        mPhsysiologicalText.add("0");
                    } else {
                        isAdd = false;
                    }
                } else {
                    mPhsysiologicalText.add("0");
                }
                int days = Integer.parseInt(womanSettingsEntity.get(0).physiologicalDays);
                // A predicted period day comes after the current period and falls within the first
                // `days` of a later cycle. With cycle 28 and days 5, offsets 28 to 32 and 56 to 60
                // are marked.
                if (days <= betweenDate &&
                        (betweenDate % Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle))
                                < Integer.parseInt(womanSettingsEntity.get(0).physiologicalDays)) {
                    mFuturePhsysiologicalText.add("1");
                } else {
                    mFuturePhsysiologicalText.add("0");
                }
                // The ovulation day is cycle - 14 days into each cycle, counted only from the last
                // start onward. With a 28-day cycle that is offsets 14, 42, and so on.
                if (betweenDate >= 0 && betweenDate % Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle) == Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle) - 14) {
                    mOvulationText.add("1");
                } else {
                    mOvulationText.add("0");
                }
                // The high band is the three days ending on ovulation day, and the middle band
                // runs from five days before to four days after it. With cycle 28, remainders 12
                // to 14 give "2", and 9 to 11 and 15 to 18 give "1".
                if (betweenDate % Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle) >= Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle)-14-2 &&
                        betweenDate % Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle) <= Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle)-14) {
                    mOvulationRangeText.add("2");
                } else if (betweenDate % Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle) >= Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle)-14-5 &&
                        betweenDate % Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle) <= Integer.parseInt(womanSettingsEntity.get(0).physiologicalCycle)-14+4) {
                    mOvulationRangeText.add("1");
                } else {
                    mOvulationRangeText.add("0");
                }
            } else {
                mPhsysiologicalText.add("0");
                mFuturePhsysiologicalText.add("0");
                mOvulationText.add("0");
                mOvulationRangeText.add("0");
            }
        }
        Log.d(TAG, "initPhysiological: mPhsysiologicalText = " + mPhsysiologicalText);
        Log.d(TAG, "initPhysiological: mFuturePhsysiologicalText = " + mFuturePhsysiologicalText);
        Log.d(TAG, "initPhysiological: mOvulationText = " + mOvulationText);
        Log.d(TAG, "initPhysiological: mOvulationRangeText = " + mOvulationRangeText);
    }

    /**
     * Empty lists make the adapter draw no markers, and the grid click handler then skips its
     * footnote update.
     */
    private void clearPhysiological() {
        mPhsysiologicalText.clear();
        mFuturePhsysiologicalText.clear();
        mOvulationText.clear();
        mOvulationRangeText.clear();
    }

    /**
     * Returns "yyyy/MM/dd ~ yyyy/MM/dd" for the week containing startTime. As a side effect it
     * refills arrWeeklyData and longTimeWeeklyData for that week, so call it before setChart.
     */
    private String getCurrentWeekly(Calendar startTime) {
        Calendar firstDay = Calendar.getInstance();
        Calendar lastDay = Calendar.getInstance();
        firstDay.setTime(startTime.getTime());
        // Moves to the locale's first weekday within the same week. Where weeks start on Monday, a
        // Wednesday cursor goes back two days.
        firstDay.set(Calendar.DAY_OF_WEEK, startTime.getFirstDayOfWeek());
        lastDay.setTime(firstDay.getTime());
        lastDay.add(Calendar.DATE, 6);
        String currentWeekly = mWeeklyDateFormat.format(firstDay.getTime()) + " ~ " + mWeeklyDateFormat.format(lastDay.getTime());
        Calendar c = Calendar.getInstance();
        // Parses the start date back from the formatted text. startTimes[0] ends with a space, so
        // the day part is trimmed before parseInt.
        String[] startTimes = currentWeekly.split("~");
        String[] arrStartTimes = startTimes[0].split("/");
        c.clear();
        Log.d(TAG, "getCurrentWeekly startTime = " + arrStartTimes[0] + "." + arrStartTimes[1] + "." + arrStartTimes[2]);
        c.set(Integer.parseInt(arrStartTimes[0].trim()), Integer.parseInt(arrStartTimes[1].trim()) - 1, Integer.parseInt(arrStartTimes[2].trim()), 0, 0, 0);
        // Seven consecutive local-midnight timestamps and "M/d" labels. The chart's x value i + 1
        // corresponds to index i.
        for (int i = 0; i < arrWeeklyData.length; i++) {
            longTimeWeeklyData[i] = c.getTimeInMillis();
            arrWeeklyData[i] = (c.get(Calendar.MONTH) + 1) + "/" + (c.get(Calendar.DAY_OF_MONTH));
            c.add(Calendar.DATE, 1);
        }

        return currentWeekly;
    }

    /**
     * The week's data is loaded on a worker thread; the chart itself is set up and given its data
     * on the main thread, where the message sent to mRefreshHandler afterwards invalidates it.
     */
    private void setChart() {
        // The first UI block only configures axes and legend. Both blocks are posted in order to
        // the main looper, so the configuration runs before the data block.
        new Thread(() -> {
            CombinedData combinedData = new CombinedData();
            runOnUiThread(() -> {
                mCombineChart.setDoubleTapToZoomEnabled(false);
                mCombineChart.setScaleEnabled(false);
                mCombineChart.setFocusable(false);
                mCombineChart.setTouchEnabled(false);

                XAxis xAxis = mCombineChart.getXAxis();
                xAxis.setAxisMaximum(7);
                xAxis.setAxisMinimum(1);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                xAxis.enableGridDashedLine(10, 10, 0);
                xAxis.setLabelCount(7, true);
                // X values run from 1 to 7 with seven forced labels, so v - 1 indexes the week
                // labels from 0 to 6.
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float v, AxisBase axisBase) {
                        return arrWeeklyData[(int) v -1];
                    }
                });

                Legend legend = mCombineChart.getLegend();
                legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
                legend.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                legend.setTextSize(14f);

                ArrayList<LegendEntry> legendEntry = new ArrayList<>();
                legendEntry.add(new LegendEntry(getApplicationContext().getResources().getString(R.string.vitality_index), Legend.LegendForm.LINE, 10f, 2f, null, getApplicationContext().getResources().getColor(R.color.active_level)));
                legendEntry.add(new LegendEntry(getApplicationContext().getResources().getString(R.string.relax_index), Legend.LegendForm.LINE, 10f, 2f, null, getApplicationContext().getResources().getColor(R.color.lazy_level)));
                legend.setCustom(legendEntry);
                legend.setEnabled(true);
                mCombineChart.getDescription().setEnabled(false);
            });

            WeeklyData mWeeklyData = new WeeklyData(getApplicationContext(), PageHealthDataType.LF_HF);
            mWeeklyData.load(longTimeWeeklyData);
            // Element i is taken to be day i of the loaded week. A null array leaves both lines
            // empty.
            DbDataInfo_WeeklyLFHF[] mWeeklyLFHF = mWeeklyData.getLfHfFirstDataWeeklyArray();

            runOnUiThread(() -> {
                ArrayList<Entry> entryActiveLevel = new ArrayList<>();
                ArrayList<Entry> entryLazyLevel = new ArrayList<>();
                // The y range starts at 6 to 12 and only widens as positive LF or HF values
                // arrive. Zero or negative values are treated as missing and get no point.
                float maximum = 12f;
                float minimum = 6f;

                if (mWeeklyLFHF != null) {
                    for (int i = 0; i < mWeeklyLFHF.length; i++) {
                        if (mWeeklyLFHF[i].LF > 0) {
                            entryActiveLevel.add(new Entry(i + 1, (float) mWeeklyLFHF[i].LF));
                            if (mWeeklyLFHF[i].LF > maximum) {
                                maximum = (float) mWeeklyLFHF[i].LF;
                            }
                            if (mWeeklyLFHF[i].LF < minimum || minimum == 0) {
                                minimum = (float) mWeeklyLFHF[i].LF;
                            }
                        }

                        if (mWeeklyLFHF[i].HF > 0) {
                            entryLazyLevel.add(new Entry(i + 1, (float) mWeeklyLFHF[i].HF));
                            if (mWeeklyLFHF[i].HF > maximum) {
                                maximum = (float) mWeeklyLFHF[i].HF;
                            }
                            if (mWeeklyLFHF[i].HF < minimum || minimum == 0) {
                                minimum = (float) mWeeklyLFHF[i].HF;
                            }
                        }
                    }
                }

                // Adds 10 % headroom at each end. Values 4 and 15 give an axis from 3.6 to 16.5.
                // With no data it is 5.4 to 13.2.
                maximum = maximum * 1.1f;
                minimum = minimum * 0.9f;

                LineDataSet activeLevelSet = new LineDataSet(entryActiveLevel, "");
                activeLevelSet.setColor(getApplicationContext().getResources().getColor(R.color.active_level));
                activeLevelSet.setDrawValues(false);
                activeLevelSet.setLineWidth(1f);
                activeLevelSet.setCircleRadius(3f);
                activeLevelSet.setCircleColor(getApplicationContext().getResources().getColor(R.color.active_level));
                activeLevelSet.setDrawCircleHole(false);

                LineDataSet lazyLevelSet = new LineDataSet(entryLazyLevel, "");
                lazyLevelSet.setColor(getApplicationContext().getResources().getColor(R.color.lazy_level));
                lazyLevelSet.setDrawValues(false);
                lazyLevelSet.setLineWidth(1f);
                lazyLevelSet.setCircleRadius(3f);
                lazyLevelSet.setCircleColor(getApplicationContext().getResources().getColor(R.color.lazy_level));
                lazyLevelSet.setDrawCircleHole(false);

                mCombineChart.getAxisLeft().setAxisMinimum(minimum);
                mCombineChart.getAxisLeft().setAxisMaximum(maximum);
                mCombineChart.getAxisLeft().setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                mCombineChart.getAxisLeft().enableGridDashedLine(10, 10, 0);
                mCombineChart.getAxisRight().setEnabled(false);

                LineData lineData = new LineData();

                // Empty sets are left out, so the legend stays the only trace of a series without
                // points.
                if (entryActiveLevel.size() > 0) {
                    lineData.addDataSet(activeLevelSet);
                }
                if (entryLazyLevel.size() > 0) {
                    lineData.addDataSet(lazyLevelSet);
                }
                if (lineData.getEntryCount() > 0) {
                    combinedData.setData(lineData);
                }
                // With no entries the chart gets an empty CombinedData, and the no-data text is
                // set to empty so nothing is printed over it.
                mCombineChart.setData(combinedData);
                isNoData(combinedData);
                mCombineChart.setNoDataText("");
                mCombineChart.setExtraOffsets(0, 5, 25, 0);
                mCombineChart.notifyDataSetChanged();
                // Asks RefreshHandler to redraw the chart on the main looper after the new data is
                // set.
                mRefreshHandler.sendEmptyMessage(0);
            });
        }).start();
    }

    /**
     * True when every data object inside has zero entries, and also when there are none at all.
     */
    private boolean isNoData(CombinedData combinedData) {
        for (int i = 0; i < combinedData.getAllData().size(); i++) {
            if (combinedData.getAllData().get(i).getEntryCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches stored cycle settings and period days with the user's cloud credentials. It converts
     * them to the local formats and saves them through the same insert methods the start button
     * uses.
     */
    private void downloadWomanHealth() {
        Log.d(TAG, "downloadWomanHealth: ");
        CloudApiConnector connector = new CloudApiConnector();
        connector.hcDownloadWomanHealth(UserConfigs.getInstance().getUserCudId(), UserConfigs.getInstance().getUserTicket(), (httpStatus, response) -> {
            try {
                Log.d(TAG, "downloadWomanHealth httpStatus = " + httpStatus
                        + " onResponse = " + response);
                if (response != null) {
                    JSONObject resultJson = new JSONObject(response);
                    // Only a status_code of "OK", in any letter case, is applied. Other responses
                    // are only logged.
                    if ("OK".equalsIgnoreCase(resultJson.getString("status_code"))) {
                        int menstrualPeriod = resultJson.getInt("menstrual_period");
                        int menstrualCycle = resultJson.getInt("menstrual_cycle");
                        // The server sends seconds since the epoch. The value is widened to long
                        // before multiplying by 1000, so the millisecond value does not overflow
                        // an int.
                        long lastMenstrualPeriodTimestamp = resultJson.getInt("last_menstrual_period") * 1000L;
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(lastMenstrualPeriodTimestamp);
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        // Zero-padded yyyy/MM/dd in local time. Readers split on "/" and parse
                        // each part, so padding does not matter to them.
                        String lastDate = String.format(Locale.getDefault(), "%04d/%02d/%02d", year, month + 1, day);

                        mSettingsList.set(1, String.valueOf(menstrualPeriod));
                        mSettingsList.set(2, String.valueOf(menstrualCycle));
                        mSettingsList.set(3, lastDate);
                        // The settings list is saved with the downloaded values while the other
                        // slots keep whatever the observer last copied in.
                        insertWomanSettingsData(mSettingsList);

                        JSONArray jsonArrayDate = resultJson.getJSONArray("menstrual_date_list");
                        Calendar cTime = Calendar.getInstance();
                        mPhysiolocalList.clear();
                        if (jsonArrayDate != null) {
                            for (int i = 0; i < jsonArrayDate.length(); i++) {
                                // Each date in the list is epoch seconds, turned into a yyyymmdd
                                // key in the device's time zone like the keys the start button
                                // writes.
                                cTime.setTimeInMillis(jsonArrayDate.getLong(i) * 1000L);
                                int date =  cTime.get(Calendar.YEAR) * 10000 + (cTime.get(Calendar.MONTH) + 1) * 100 + cTime.get(Calendar.DAY_OF_MONTH);
                                mPhysiolocalList.add(String.valueOf(date));
                            }
                        }
                        insertWomanTrackData(mPhysiolocalList);
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                Log.d(TAG, "downloadWomanHealth onResponse: e = " + e);
            }
            // The callback is a Kotlin function type that returns Unit, so Java has to return the
            // singleton.
            return Unit.INSTANCE;
        });
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity alive.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<WomanTrackActivity> mActivity;

        public RefreshHandler(WomanTrackActivity activity) {
            mActivity = new WeakReference<WomanTrackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WomanTrackActivity activity = mActivity.get();
            // If the activity has already been collected, the message is ignored.
            if (activity != null) {
                activity.mCombineChart.invalidate();
            }
        }
    }
}
