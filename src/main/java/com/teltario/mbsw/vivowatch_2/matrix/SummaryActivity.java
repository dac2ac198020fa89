/*
 * Shows one day of health readings (heart rate, HRV, blood pressure, steps and sleep) as rows in a
 * list, in one of two modes chosen by the type extra. In the MY_SUMMARY mode, a single Calendar
 * held at midnight of the shown day drives everything: the date label, the picker, day-by-day
 * stepping by arrow taps or horizontal flings, and the background queries started for that day.
 * Summary data from SummaryNewViewModel is observed, and each delivery rebuilds the shared
 * detailItems buffer section by section before refilling the adapter, with the running mId
 * numbering every row. The other mode fills the same buffer once from the fields of a
 * FamilyPersonal snapshot and hides day navigation. A share button, set up only in MY_SUMMARY
 * mode, renders every adapter row into one PNG in app storage and offers it through the system
 * chooser.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.healthConnect.dataParser.dataFormatter.BloodPressureData;
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData;
import com.teltario.healthConnect.dataParser.dataFormatter.HRVData;
import com.teltario.healthConnect.dataParser.dataFormatter.HeartRateData;
import com.teltario.healthConnect.dataParser.dataFormatter.StepData;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralAdapter;
import com.teltario.mbsw.vivowatch_2.libs.adapter.GeneralItem;
import com.teltario.mbsw.vivowatch_2.libs.database.FamilyPersonal;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.SummaryNewViewModel;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GestureDetector.OnGestureListener so the activity itself receives the gesture
 * callbacks; onFling is the only one that does anything, and the others are empty or return false.
 */
public class SummaryActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    private static final String TAG = Tag.Companion.getHEADER() + SummaryActivity.class.getSimpleName();
    /**
     * 24 hours × 60 minutes × 60 seconds × 1000 milliseconds = 86,400,000, the length of one
     * calendar day in milliseconds.
     */
    public static final int ONE_DAY_MILLISECOND = 86400000;
    private int mType;
    /**
     * Path of the last screenshot written by screenShotListView. It starts empty, is set to the
     * PNG path before writing, and is set to null when the write throws IOException; the share
     * click checks it for null before sending.
     */
    private String mImagePath = "";
    /**
     * Receives touches from two places, the activity's onTouchEvent and the list's touch listener,
     * so a fling reaches onFling whether it starts over the list or elsewhere.
     */
    private GestureDetector mDetector;
    private ListView mSummaryListView;
    private GeneralAdapter mGeneralAdapter = null;
    /**
     * Snapshot read from the personal_data extra. Only the non-MY_SUMMARY path uses it, and that
     * path needs it non-null with an mTime of at least three slash-separated numbers.
     */
    private FamilyPersonal mFamilyPersonal;
    /**
     * Row buffer shared by every init, set and setPersonal helper. Each helper appends its section
     * in order, and either notifyDataSetChanged or the observer then copies the whole buffer into
     * the adapter. The observer clears it before each rebuild so rows do not pile up.
     */
    private ArrayList<GeneralItem> detailItems = new ArrayList<>();
    private SummaryNewViewModel mSummaryViewModel;
    /**
     * Running row id: each appended row takes the current value and then increments it, so it must
     * be reset to 0 before a full rebuild. A full MY_SUMMARY rebuild uses ids 0–19 (4 + 4 + 4 + 3
     * + 5 rows), and the snapshot path uses ids 0–13 (3 + 3 + 3 + 2 + 3 rows).
     */
    private int mId;
    private ImageView mCalendarLeft;
    private ImageView mCalendarRight;
    private TextView mCalendarView;
    /**
     * Selected day held as three separate fields, with the month zero-based as in Calendar.
     * setCalendarDate rebuilds mMidnightCurrentDayCalendar from them and getCalendarDate copies
     * them back, so every change must keep the two in step. setSleepItem also reads these fields
     * to bound the selected day.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Counts how often the observer itself has started querySummaryData since
     * loadDataAndUpdateView reset it to 0. Together with the < 1 test, this allows at most one
     * such query.
     */
    private int mCount;
    /**
     * Holds the current instant when constructed. setTodayCalendar then cuts it to midnight, and
     * from then on it is the upper limit for stepping forward and for the date picker.
     */
    private Calendar mTodayCalendar = Calendar.getInstance();
    /**
     * Midnight of the displayed day. This same instance is passed to the view model when observing
     * and to every query, and navigation changes it in place rather than replacing it.
     */
    private Calendar mMidnightCurrentDayCalendar = Calendar.getInstance();
    /**
     * Label format: four-digit year, two-digit month and day separated by slashes, then the
     * abbreviated weekday name in the default locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd EEE", Locale.getDefault());
    /**
     * Created only in initSummaryView. The label's click listener that shows it is attached only
     * in the MY_SUMMARY path.
     */
    private DatePickerDialog mDatePickerDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summary);

        Log.d(TAG, "onCreate: ");

        // A type extra of MY_SUMMARY shows the user's own records with date navigation and observed data.
        // Any other value shows the snapshot passed in "personal_data", with navigation hidden and
        // no share button.
        mType = getIntent().getExtras().getInt("type");
        // The extra is read and cast in both modes, but only the snapshot path uses the result.
        mFamilyPersonal =(FamilyPersonal) getIntent().getSerializableExtra("personal_data");

        mDetector = new GestureDetector(this, this);

        // In the MY_SUMMARY path, initDetailItem fills placeholder rows before
        // loadDataAndUpdateView starts observing. The list therefore shows dashes until the first
        // delivery arrives.
        if(mType == FamilyShareActivity.MY_SUMMARY){
            setTitle(getString(R.string.today_record));
            // initSummaryView must run before initSummaryListener, because initView assigns the
            // label, arrow and list views that the listeners are then attached to.
            initSummaryView();
            initSummaryListener();
            initDetailItem();
            loadDataAndUpdateView();
        }else{
            setTitle(getString(R.string.title_summary));
            // initPersionalView parses the snapshot's date into the label before
            // setPersonalDetailItem builds the rows. The rows do not read the date.
            initPersionalView();
            setPersonalDetailItem();
        }
    }

    /**
     * Sets up the MY_SUMMARY header. It finds the views, seeds the selected day from the current
     * time, cuts both calendars to midnight, shows the date label and builds the date picker
     * capped at today.
     */
    private void initSummaryView(){
        initView();
        // At this point mMidnightCurrentDayCalendar still holds the current instant. Only its date
        // fields are taken, and setCalendarDate then drops the time of day.
        mYear = mMidnightCurrentDayCalendar.get(Calendar.YEAR);
        mMonth = mMidnightCurrentDayCalendar.get(Calendar.MONTH);
        mDay = mMidnightCurrentDayCalendar.get(Calendar.DAY_OF_MONTH);

        // Must run before the picker is built, because setMaxDate reads mTodayCalendar's millis.
        setTodayCalendar();
        setCalendarDate();

        mCalendarView.setText(mDateFormat.format(mMidnightCurrentDayCalendar.getTime()));
        // The same formatted date is also set as the accessibility description through the
        // date_picker_description format string. Every place that changes the label repeats this
        // pair of calls.
        mCalendarView.setContentDescription(String.format(getString(R.string.date_picker_description), mDateFormat.format((mMidnightCurrentDayCalendar.getTime()))));

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Log.d(TAG, "onDateSet: date = " + year + " " + month + " " + dayOfMonth);
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;

                // Rebuilds the midnight calendar from the new fields before the label and the
                // query read it.
                setCalendarDate();

                mCalendarView.setText(mDateFormat.format(mMidnightCurrentDayCalendar.getTime()));
                mCalendarView.setContentDescription(String.format(getString(R.string.date_picker_description), mDateFormat.format((mMidnightCurrentDayCalendar.getTime()))));

                // querySummaryData only starts the background query and does not touch the list;
                // the rows change only when the observer receives a delivery.
                querySummaryData();
            }
        };

        // The picker's starting date is fixed here to the initial day. Later navigation by arrows
        // or flings does not move it.
        mDatePickerDialog = new DatePickerDialog(this,
                dateSetListener,
                mMidnightCurrentDayCalendar.get(Calendar.YEAR),
                mMidnightCurrentDayCalendar.get(Calendar.MONTH),
                mMidnightCurrentDayCalendar.get(Calendar.DAY_OF_MONTH));

        // Prevents picking any day later than today, using today's midnight value as the limit.
        mDatePickerDialog.getDatePicker().setMaxDate(mTodayCalendar.getTimeInMillis());
    }

    /**
     * Snapshot header: the arrows are hidden and the label shows the snapshot's date instead of
     * the current day. No click listeners are attached in this path, so tapping the label opens
     * nothing.
     */
    private void initPersionalView(){
        initView();
        mCalendarLeft.setVisibility(View.GONE);
        mCalendarRight.setVisibility(View.GONE);

        // mTime is split on '/' and its first three fields are read as year, month and day. A
        // month field of 3 becomes index 2 because Calendar months start at 0. Fewer than three
        // fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
        // NumberFormatException.
        String datetime[] = mFamilyPersonal.mTime.split("/");
        mYear = Integer.parseInt(datetime[0]);
        mMonth = Integer.parseInt(datetime[1]) - 1;
        mDay = Integer.parseInt(datetime[2]);

        setCalendarDate();

        mCalendarView.setText(mDateFormat.format(mMidnightCurrentDayCalendar.getTime()));
        mCalendarView.setContentDescription(String.format(getString(R.string.date_picker_description), mDateFormat.format((mMidnightCurrentDayCalendar.getTime()))));

    }

    /**
     * Used by both modes. It resolves the four views and attaches a new adapter with an empty
     * list, so rows appear only after a later notifyDataSetChanged or observer delivery.
     */
    private void initView(){
        mSummaryListView = findViewById(R.id.summaryListView);
        mCalendarLeft = findViewById(R.id.imageView_calendarIcon_Left);
        mCalendarRight = findViewById(R.id.imageView_calendarIcon_Right);
        mCalendarView = findViewById(R.id.calendar);

        mGeneralAdapter = new GeneralAdapter(this, new ArrayList<GeneralItem>());
        mSummaryListView.setAdapter(mGeneralAdapter);
    }

    /**
     * Attaches the share button, the date label, both arrows and the forwarding of list touches.
     * Arrows and flings call the same setUIForCalendarLeft and setUIForCalendarRight, so both ways
     * of input move the day by the same rules.
     */
    private void initSummaryListener(){
        initListener();

        mCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerDialog.show();
            }
        });

        mCalendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUIForCalendarLeft();
            }
        });

        mCalendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUIForCalendarRight();
            }
        });

        mSummaryListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every list touch is passed to the gesture detector for fling detection.
                // Returning false lets the ListView still handle its own scrolling and taps.
                mDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    private void initListener(){
        // The function button shows the share action. This happens only in the MY_SUMMARY path,
        // because only initSummaryListener calls initListener.
        setFunctionButtonEnable(View.VISIBLE, R.drawable.asus_vivowatch_icon_share, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new screenshot is taken on each click, on the main thread, before the intent
                // is built. The image therefore shows the rows as they are at that moment, and
                // mImagePath has been updated before the null check below.
                screenShotListView(mSummaryListView);

                // mImagePath is null only after screenShotListView caught an IOException while
                // writing the PNG.
                if(mImagePath != null){
                    Log.d(TAG, "onClick: mImagePath = " + mImagePath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Only start the chooser if some app can handle the share intent.
                    Intent chooser = Intent.createChooser(intent, "");
                    if(intent.resolveActivity(getPackageManager()) != null){
                        Log.d(TAG, "onClick: startActivity(chooser)");
                        startActivity(chooser);
                    }
                }else {
                    Log.d(TAG, "onClick: mImagePath is null");
                }
            }
        });
    }

    /**
     * Adds nothing to the base behavior. The list is refreshed by the observer, not when the
     * activity resumes.
     */
    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Appends placeholder rows for all five sections in display order and pushes them to the
     * adapter. Because mId starts at 0, these rows get ids 0–19.
     */
    private void initDetailItem() {
        initHrItem(detailItems);
        initHrvItem(detailItems);
        initBpItem(detailItems);
        initStepItem(detailItems);
        initSleepItem(detailItems);
        notifyDataSetChanged();
    }

    /**
     * Gets the SummaryNewViewModel scoped to this activity and observes its summary data for the
     * current day. Every delivery rebuilds the whole list from the array of entities.
     */
    private void loadDataAndUpdateView() {
        Log.d(TAG, "loadDataAndUpdateView: ");
        // Reset so that the observer may start one extra query after this observation begins.
        mCount = 0;

        // ViewModelProvider keyed on this activity returns the same view model instance for the
        // life of this activity scope.
        mSummaryViewModel = new ViewModelProvider(this).get(SummaryNewViewModel.class);
        // The calendar passed here is the instance that navigation later changes in place. The
        // observer is registered only once and is never registered again for a new date.
        mSummaryViewModel.getSummaryData(mMidnightCurrentDayCalendar).observe(this, new Observer<CacheDataEntity[]>(){

            @Override
            public void onChanged(CacheDataEntity[] summaryEntity){
                Log.d(TAG, "getSummaryData onChanged: : mCount = " + mCount);
                Log.d(TAG, "getSummaryData onChanged: : summaryEntity.length() = " + summaryEntity.length);

                // Row ids restart at 0 on every delivery, so the rebuilt list is again numbered
                // 0–19.
                mId = 0;
                // The static flag is cleared on every delivery and set again only for an empty
                // array, so its value follows the most recent delivery.
                SummaryNewViewModel.flagPrimaryDeviceIsNull = false;

                // An empty array leaves the current rows unchanged. The flag is set before the
                // view model is asked for the summary data again, so that request sees it as true.
                if(summaryEntity.length == 0){
                    SummaryNewViewModel.flagPrimaryDeviceIsNull = true;
                    mSummaryViewModel.getSummaryData(mMidnightCurrentDayCalendar);
                }else{
                    // An array of one or two entities starts one background query for the current
                    // day, and mCount limits this to once per loadDataAndUpdateView. Example: a
                    // first delivery of length 2 queries and sets mCount to 1, and a second
                    // delivery of length 2 is only shown.
                    if(summaryEntity.length <= 2 && mCount < 1){
                        querySummaryData();
                        mCount += 1;
                    }
                    // Rows are rebuilt from scratch; without this clear, each delivery would
                    // append another 20 rows.
                    detailItems.clear();
                    // The four daily sections read today's values from the 'history' entity and
                    // use it without a null check, so they run only when such an entity exists.
                    // Otherwise placeholder rows keep the section layout and the row count
                    // unchanged.
                    if(hasHistoryEntry(summaryEntity)){
                        setHrItem(detailItems, summaryEntity);
                        setHrvItem(detailItems, summaryEntity);
                        setBpItem(detailItems, summaryEntity);
                        setStepItem(detailItems, summaryEntity);
                    }else{
                        initHrItem(detailItems);
                        initHrvItem(detailItems);
                        initBpItem(detailItems);
                        initStepItem(detailItems);
                    }
                    // Sleep is built from 'sleep' entities in both branches, so the sleep rows can
                    // show values even when there is no 'history' entity.
                    setSleepItem(detailItems, summaryEntity);
                    mGeneralAdapter.clear();
                    mGeneralAdapter.addList(detailItems);
                    mGeneralAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns true at the first entity whose type is exactly 'history' (the comparison is
     * case-sensitive). An empty array returns false.
     */
    private boolean hasHistoryEntry(CacheDataEntity[] entities){
        for(int i = 0; i < entities.length; i++){
            if(entities[i].getType().equals("history")){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the snapshot rows in the same section order as the MY_SUMMARY list but without the
     * seven-day rows, giving 14 rows with ids 0–13, then refreshes the adapter once.
     */
    private void setPersonalDetailItem(){
        mId = 0;
        setPersonalHrItem(detailItems, mFamilyPersonal);
        setPersonalHrvItem(detailItems, mFamilyPersonal);
        setPersonalBpItem(detailItems, mFamilyPersonal);
        setPersonalStepItem(detailItems, mFamilyPersonal);
        setPersonalSleepItem(detailItems, mFamilyPersonal);
        notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's whole contents with the detailItems buffer and redraws. This is a
     * private helper of the activity, separate from the adapter method of the same name.
     */
    private void notifyDataSetChanged(){
        mGeneralAdapter.clear();
        mGeneralAdapter.addList(detailItems);
        mGeneralAdapter.notifyDataSetChanged();
    }

    /**
     * Renders every adapter row, including rows scrolled off screen, into one tall bitmap and
     * writes it as screenshot.png, storing the path in mImagePath. The rows are newly created from
     * the adapter rather than copied from the visible list, so the image covers the full list.
     */
    public void screenShotListView(ListView listView) {
        Log.d(TAG, "screenShotListView: ");

        int width = 0;
        int height = 0;
        View itemView = null;

        ListAdapter listAdapter = listView.getAdapter();
        int itemCount = listAdapter.getCount(); // 得到listview的item总数
        List<Bitmap> bitmaps = new ArrayList<>();
        //获取listView实际高度
        for (int i = 0; i < itemCount; i++) {
            // Passing null as convertView makes the adapter create a new row view instead of
            // reusing one that the list is showing.
            itemView = listAdapter.getView(i, null, listView);
            // Width is forced to the list's current width and height is left unspecified, so each
            // row reports its natural height. layout then gives the row that size at the origin,
            // which is needed before the drawing cache can be built.
            itemView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            itemView.layout(0, 0, itemView.getMeasuredWidth(),
                    itemView.getMeasuredHeight());
            itemView.setDrawingCacheEnabled(true);
            itemView.buildDrawingCache();
            itemView.setBackgroundResource(R.color.black);

            bitmaps.add(itemView.getDrawingCache());
            // Height adds up row by row; for example, 20 rows of 150 px make an image 3000 px
            // tall.
            height += itemView.getMeasuredHeight();
        }
        //获取listView的宽度
        width = listView.getMeasuredWidth();

        // ARGB_8888 takes four bytes per pixel, so a 1080 × 3000 image needs about 13 MB of
        // memory.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int iHeight = 0;

        // Each row bitmap is drawn directly below the one before it by moving iHeight down by its
        // height. It is then recycled, since only the combined bitmap is kept.
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            canvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();

            bmp.recycle();
        }

        if (bitmap != null) {
            try {
                // 获取内置SD卡路径
                String filePath;
                // When external storage reports MEDIA_MOUNTED, the image goes into the
                // app-specific external files subdirectory named 'mounted'; otherwise it goes into
                // the external cache directory.
                if (Environment.getExternalStorageState().equals    (Environment.MEDIA_MOUNTED)) {
                    filePath = this.getExternalFilesDir("mounted").getAbsolutePath();
                }else{
                    filePath = this.getExternalCacheDir().getAbsolutePath();
                }
                // 图片文件路径
                mImagePath = filePath + File.separator + "screenshot.png";
                File file = new File(mImagePath);
                FileOutputStream os = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "screenShotListView IOException or FileNotFoundException: " + e.toString());
                // Clearing the path makes the share click log the failure and skip sending.
                mImagePath = null;
            }
        }
    }

    /**
     * clear() zeroes every field, milliseconds included, before the date is set at 00:00:00. The
     * result is an exact midnight in the default time zone, which equals mTodayCalendar's millis
     * on the same day.
     */
    private void setCalendarDate(){
        mMidnightCurrentDayCalendar.clear();
        mMidnightCurrentDayCalendar.set(mYear, mMonth, mDay, 0, 0, 0);
    }

    /**
     * Reads the current date from mTodayCalendar itself, then clears it and sets it back to that
     * date at midnight, so its millis compare exactly with the midnight values from
     * setCalendarDate.
     */
    private void setTodayCalendar(){
        int year = mTodayCalendar.get(Calendar.YEAR);
        int month = mTodayCalendar.get(Calendar.MONTH);
        int day = mTodayCalendar.get(Calendar.DAY_OF_MONTH);

        mTodayCalendar.clear();
        mTodayCalendar.set(year, month, day, 0, 0, 0);
    }

    /**
     * Copies the calendar back into the three fields after add() has moved the day, so month and
     * year rollovers (for example, one day back from day 1) reach mYear, mMonth and mDay.
     */
    private void getCalendarDate(){
        mYear = mMidnightCurrentDayCalendar.get(Calendar.YEAR);
        mMonth = mMidnightCurrentDayCalendar.get(Calendar.MONTH);
        mDay = mMidnightCurrentDayCalendar.get(Calendar.DAY_OF_MONTH);
    }

    private void insertSummaryData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSummaryViewModel.insertSummaryData(getApplicationContext(), mMidnightCurrentDayCalendar);
            }
        }).start();
    }

    /**
     * Runs the view model's query on a new background thread for a clone of the current day. The
     * clone fixes the date at the moment of the call, so navigating again before the thread runs
     * does not change which day this query asks for.
     */
    private void querySummaryData(){
        final Calendar queryCalendar = (Calendar) mMidnightCurrentDayCalendar.clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSummaryViewModel.querySummaryData(queryCalendar);
            }
        }).start();
    }

    /**
     * Placeholder heart-rate section: a title row with a description, then interval, daily-average
     * and seven-day-average rows holding dashes and the bpm unit. It appends four rows and
     * advances mId by 4.
     */
    private void initHrItem(ArrayList<GeneralItem> item){
        Log.d(TAG, "initHrItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_heart_rate), "", getString(R.string.toolbar_title_heart_rate) + getString(R.string.title_description)));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                "- -/- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                "- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                "- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
    }

    /**
     * Same four-row layout as heart rate, but with the deStressIcon colour and no unit.
     */
    private void initHrvItem(ArrayList<GeneralItem> item){
        Log.d(TAG, "initHrvItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_hrv), "", getString(R.string.toolbar_title_hrv) + getString(R.string.title_description)));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                "- -/- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                "- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12
                , "- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
    }

    /**
     * Four rows like heart rate, with every value placeholder in the paired '- -/- -' form,
     * because the blood-pressure rows built from data always show two numbers.
     */
    private void initBpItem(ArrayList<GeneralItem> item){
        Log.d(TAG, "initBpItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_blood_pressure), "", getString(R.string.toolbar_title_blood_pressure) + getString(R.string.title_description)));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12
                , "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
    }

    /**
     * Three rows: title, daily steps and seven-day average, all with the step unit.
     */
    private void initStepItem(ArrayList<GeneralItem> item){
        Log.d(TAG, "initStepItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Step), "", getString(R.string.toolbar_title_Step)  + getString(R.string.title_description)));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_step), R.color.dailyAvgTitle, 12,
                "- -", R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12
                , "- -", R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
    }

    /**
     * Five rows: title, daily sleep, deep sleep and the two seven-day averages. These placeholders
     * use '- -', while setSleepItem shows '- -:- -' for missing sleep values.
     */
    private void initSleepItem(ArrayList<GeneralItem> item){
        Log.d(TAG, "setSleepItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_sleep), "", getString(R.string.toolbar_title_sleep)  + getString(R.string.title_description)));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_sleep), R.color.dailyAvgTitle, 12,
                "- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_deep), R.color.dailyAvgTitle, 12,
                "- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_sleep_average), R.color.dailyAvgTitle, 12
                , "- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_deep_sleep_average), R.color.dailyAvgTitle, 12
                , "- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
    }

    /**
     * Builds the heart-rate section from the array of entities. Today's max, min and average come
     * from the first 'history' entity, and the seven-day figure averages the daily averages of
     * every entity. It is called only when hasHistoryEntry is true, so dataFormatter is set before
     * it is used.
     */
    private void setHrItem(ArrayList<GeneralItem> item, CacheDataEntity[] cacheDataEntity){
        Log.d(TAG, "setHrItem: ");
        DailyHistoricData dataFormatter = null;

        Gson gson = new Gson();
        //Set today maximum and minimum value of heart rate.
        for(int i = 0; i < cacheDataEntity.length; i++){
            if(cacheDataEntity[i].getType().equals("history")){
                dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
                break;
            }
        }

        HeartRateData heartRateData = dataFormatter.getHeartRateData();

        //Set past seven days average value of heart rate.
        int sum = 0;
        int count = 0;
        int pastAverageHr = 0;

        // Every entity is parsed as DailyHistoricData here, whatever its type, including the
        // 'history' entity already read above. Days with an average of 0 or less are left out of
        // both the sum and the count. Example: averages 70, 0 and 75 give a sum of 145 and a count
        // of 2, and 145 / 2 = 72 after integer division.
        for (int i = 0; i < cacheDataEntity.length; i++) {
            dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
            HeartRateData mAllDaySummaryHrData = dataFormatter.getHeartRateData();
            int allDayAverageHr = mAllDaySummaryHrData.getAverageHeartRate();
            if (allDayAverageHr > 0) {
                sum += allDayAverageHr;
                count += 1;
            }
        }

        // Guards the division. If no day is positive, pastAverageHr stays 0 and the row shows
        // dashes.
        if(count > 0){
            pastAverageHr = sum / count;
        }

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_heart_rate), "", getString(R.string.toolbar_title_heart_rate) + getString(R.string.title_description)));
        // The interval is shown as max/min, e.g. 110/58, only when both values are positive;
        // otherwise it shows dashes.
        if(heartRateData.getMaxHeartRate() > 0 && heartRateData.getMinHeartRate() > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    heartRateData.getMaxHeartRate() + "/" + heartRateData.getMinHeartRate(), R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }

        // An average of 0 or less shows dashes rather than 0.
        if(heartRateData.getAverageHeartRate() > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    String.valueOf(heartRateData.getAverageHeartRate()), R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    "- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }

        if(pastAverageHr > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                    String.valueOf(pastAverageHr), R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                    "- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * HRV section whose source depends on the paired watch model. For one specific model id it
     * uses HRV scores; for any other id it uses the de-stress index from blood-pressure data,
     * under the same HRV title. Both branches build the same four rows with the same averaging
     * rule.
     */
    private void setHrvItem(ArrayList<GeneralItem> item, CacheDataEntity[] cacheDataEntity){
        Log.d(TAG, "setHrvItem: ");
        DailyHistoricData dataFormatter = null;
        //get today maximum and minimum value of Hrv.
        Gson gson = new Gson();
        for(int i = 0; i < cacheDataEntity.length; i++){
            if(cacheDataEntity[i].getType().equals("history")){
                dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
                break;
            }
        }

        // An exact, case-sensitive comparison of the stored model id with this one literal.
        if(UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04")) {

            HRVData todayHrvData = dataFormatter.getHrvData();

            // get past seven days average value of Hrv.
            int sum = 0;
            int count = 0;
            int pastAverageHrv = 0;

            // Seven-day HRV mean over the average score of every entity, skipping values of 0 or
            // less. For example, scores 40, 0 and 52 give (40 + 52) / 2 = 46.
            for (int i = 0; i < cacheDataEntity.length; i++) {
                dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
                HRVData pastSevenDayHrvData = dataFormatter.getHrvData();
                int tmpAverageHrv = pastSevenDayHrvData.getAverageScore();
                if (tmpAverageHrv > 0) {
                    sum += tmpAverageHrv;
                    count += 1;
                }
            }

            if(count > 0){
                pastAverageHrv = sum / count;
            }

            item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_hrv), "", getString(R.string.toolbar_title_hrv) + getString(R.string.title_description)));
            // As with heart rate, the range row needs both the max and the min score to be
            // positive.
            if (todayHrvData.getMaxScore() > 0 && todayHrvData.getMinScore() > 0) {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                        todayHrvData.getMaxScore() + "/" + todayHrvData.getMinScore(), R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            } else {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                        "- -/- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            }

            if (todayHrvData.getAverageScore() > 0) {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                        String.valueOf(todayHrvData.getAverageScore()), R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            } else {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                        "- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            }

            if (pastAverageHrv > 0) {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                        String.valueOf(pastAverageHrv), R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            } else {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                        "- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            }
        }else{

            // For other models, the max, min and average de-stress index are read from the same
            // BloodPressureData object that the blood-pressure section uses.
            BloodPressureData todayDeStressData = dataFormatter.getBloodPressureData();

            // get past seven days average value of the de-stress index.
            int sum = 0;
            int count = 0;
            int pastAverageHv = 0;

            for (int i = 0; i < cacheDataEntity.length; i++) {
                dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
                BloodPressureData pastSevenDayBloodPressureData = dataFormatter.getBloodPressureData();
                int tmpAverageBp = pastSevenDayBloodPressureData.getAverageDeStressIndex();
                if (tmpAverageBp > 0) {
                    sum += tmpAverageBp;
                    count += 1;
                }
            }

            // Integer mean of the positive daily indices. It stays 0 when there are none, and the
            // row then shows dashes.
            if(count > 0){
                pastAverageHv = sum / count;
            }

            item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_hrv), "", getString(R.string.toolbar_title_hrv) + getString(R.string.title_description)));
            if (todayDeStressData.getMaxDeStressIndex() > 0 && todayDeStressData.getMinDeStressIndex() > 0) {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                        todayDeStressData.getMaxDeStressIndex() + "/" + todayDeStressData.getMinDeStressIndex(), R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            } else {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                        "- -/- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            }

            if (todayDeStressData.getAverageDeStressIndex() > 0) {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                        String.valueOf(todayDeStressData.getAverageDeStressIndex()), R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            } else {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                        "- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            }

            if (pastAverageHv > 0) {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                        String.valueOf(pastAverageHv), R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            } else {
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                        "- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
            }
        }
    }


    /**
     * Blood-pressure section: today's rows come from the first 'history' entity, and a seven-day
     * systolic/diastolic mean is taken over all entities. Each pair is coloured red when
     * RecordParameter.isAbnormal flags either of its numbers.
     */
    private void setBpItem(ArrayList<GeneralItem> item, CacheDataEntity[] cacheDataEntity){
        Log.d(TAG, "setBpItem: ");
        DailyHistoricData dataFormatter = null;
        Gson gson = new Gson();
        for(int i = 0; i < cacheDataEntity.length; i++){
            if(cacheDataEntity[i].getType().equals("history")){
                dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
                break;
            }
        }

        BloodPressureData todayBloodPressureData = dataFormatter.getBloodPressureData();

        //get past seven days average value of Bp.
        int sysSum = 0;
        int diaSum = 0;
        int count = 0;
        int pastSystolic = 0;
        int pastDiastolic = 0;
        // A day counts only if both its average systolic and diastolic values are positive, and
        // both sums share one count, so the two means come from the same days. Example: 120/80,
        // 130/90 and 0/75 give a count of 2 and a result of 125/85.
        for(int i = 0; i < cacheDataEntity.length; i++){
            dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class );
            BloodPressureData pastSevenDayBloodPressureData = dataFormatter.getBloodPressureData();
           int tmpAverageSys = pastSevenDayBloodPressureData.getAverageSYS();
           int tmpAverageDia = pastSevenDayBloodPressureData.getAverageDIA();
           if(tmpAverageSys > 0 && tmpAverageDia > 0){
               sysSum += tmpAverageSys;
               diaSum += tmpAverageDia;
               count += 1;
           }
        }
        if(count > 0){
            pastSystolic = sysSum / count;
            pastDiastolic = diaSum / count;
        }

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_blood_pressure), "", getString(R.string.toolbar_title_blood_pressure) + getString(R.string.title_description)));
        // The interval row pairs the day's highest systolic value with its highest diastolic
        // value, e.g. '138/88', and needs both to be positive.
        if(todayBloodPressureData.getMaxSYS() > 0 && todayBloodPressureData.getMaxDIA() > 0) {
            // If either value is abnormal, the pair is shown in valueRed; otherwise it uses
            // pttIcon.
            if (RecordParameter.isAbnormal(todayBloodPressureData.getMaxSYS(), RecordParameter.TYPE_SYSTOLIC)
                    || RecordParameter.isAbnormal(todayBloodPressureData.getMaxDIA(), RecordParameter.TYPE_DIASTOLIC)){
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                        todayBloodPressureData.getMaxSYS() + "/" + todayBloodPressureData.getMaxDIA(), R.color.valueRed, "", R.color.dailyAvgTitle, 12));
            }else{
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    todayBloodPressureData.getMaxSYS() + "/" + todayBloodPressureData.getMaxDIA(), R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
            }
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
        }

        // The average row uses the same positive test and the same colouring rule as the interval
        // row, applied to the day's average pair.
        if(todayBloodPressureData.getAverageSYS() > 0 && todayBloodPressureData.getAverageDIA() > 0){
            if (RecordParameter.isAbnormal(todayBloodPressureData.getAverageSYS(), RecordParameter.TYPE_SYSTOLIC)
                    || RecordParameter.isAbnormal(todayBloodPressureData.getAverageDIA(), RecordParameter.TYPE_DIASTOLIC)){
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                        todayBloodPressureData.getAverageSYS()+ "/" + todayBloodPressureData.getAverageDIA(), R.color.valueRed, "", R.color.dailyAvgTitle, 12));
            }else{
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    todayBloodPressureData.getAverageSYS()+ "/" + todayBloodPressureData.getAverageDIA(), R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
            }
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
        }

        // Seven-day row: both means must be positive, and the same abnormal check chooses between
        // valueRed and pttIcon.
        if(pastSystolic > 0 && pastDiastolic > 0){
            if(RecordParameter.isAbnormal(pastSystolic, RecordParameter.TYPE_SYSTOLIC) || RecordParameter.isAbnormal(pastDiastolic, RecordParameter.TYPE_DIASTOLIC)){
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                        pastSystolic + "/" + pastDiastolic, R.color.valueRed, "", R.color.dailyAvgTitle, 12));
            }else{
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                    pastSystolic + "/" + pastDiastolic, R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
            }
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * Step section: today's total comes from the first 'history' entity, and the seven-day figure
     * is the mean of every entity's positive total.
     */
    private void setStepItem(ArrayList<GeneralItem> item, CacheDataEntity[] cacheDataEntity){
        Log.d(TAG, "setStepItem: ");
        DailyHistoricData dataFormatter = null;
        Gson gson = new Gson();
        //get today step.
        for(int i = 0; i < cacheDataEntity.length; i++){
            if(cacheDataEntity[i].getType().equals("history")){
                dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
                break;
            }
        }

        StepData todayStepData = dataFormatter.getStepData();

        //get past seven days average step.
        int sum = 0;
        int count = 0;
        int pastAverageStep = 0;
        // Days with 0 steps are left out. For example, totals of 8000, 0 and 6500 give (8000 +
        // 6500) / 2 = 7250.
        for(int i = 0; i < cacheDataEntity.length; i ++){
            dataFormatter = gson.fromJson(cacheDataEntity[i].getData(), DailyHistoricData.class);
            StepData pastSevenDayStepData = dataFormatter.getStepData();
            int tmpAverageStep = pastSevenDayStepData.getTotalSteps();
            if(tmpAverageStep > 0){
                sum += tmpAverageStep;
                count += 1;
            }
        }

        if(count > 0){
            pastAverageStep = sum / count;
        }

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Step), "", getString(R.string.toolbar_title_Step) + getString(R.string.title_description)));
        // Zero steps today shows dashes rather than 0.
        if(todayStepData.getTotalSteps() > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_step), R.color.dailyAvgTitle, 12,
                    String.valueOf(todayStepData.getTotalSteps()), R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_step), R.color.dailyAvgTitle, 12,
                    "- -", R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
        }

        if(pastAverageStep > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                    String.valueOf(pastAverageStep), R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_average), R.color.dailyAvgTitle, 12,
                    "- -", R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * Sleep section built from entities of type 'sleep'. ComfortCount feeds the deep-sleep rows,
     * and ComfortCount plus LightCount feeds the total-sleep rows, both treated as minutes by the
     * hours/minutes split below. Today's figures add up records that end on the selected day. The
     * averages divide whole-array sums by a day count that rises whenever a sleep record's end
     * date differs from the previous sleep record's.
     */
    private void setSleepItem(ArrayList<GeneralItem> item, CacheDataEntity[] cacheDataEntity){
        Log.d(TAG, "setSleepItem: ");
        int todayComfortTime = 0;
        int todayTotalSleepTime = 0;
        int totalComfortSleepTime = 0;
        int totalSleepTime = 0;
        boolean flagFirstSleep = true;
        int lastSleepRecordPosition = 0 ;
        int sumSleepCount = 0;

        //get today and overall sleep.
       for(int i = 0; i < cacheDataEntity.length; i++){
           // A record whose JSON cannot be parsed, or that lacks one of the keys, throws
           // JSONException, and the catch below moves on to the next entity.
           try{
               if(cacheDataEntity[i].getType().equals("sleep")){
                   JSONObject sleepJSONObject = new JSONObject(cacheDataEntity[i].getData());

                   // Today's window runs from 00:00:00 to 23:59:59 of mYear, mMonth and mDay, with
                   // both ends included. Only the record's end time is tested, so a night ending
                   // at 07:00 on the selected day counts toward that day.
                   Calendar currentStartTime = Calendar.getInstance();
                   currentStartTime.clear();
                   currentStartTime.set(mYear, mMonth, mDay, 0, 0, 0);
                   Calendar currentEndTime = Calendar.getInstance();
                   currentEndTime.clear();
                   currentEndTime.set(mYear, mMonth, mDay, 23, 59, 59);
                   Calendar newSleepTime = Calendar.getInstance();
                   newSleepTime.setTimeInMillis(cacheDataEntity[i].getEndTime());
                   if(currentStartTime.getTimeInMillis() <= newSleepTime.getTimeInMillis() && newSleepTime.getTimeInMillis() <= currentEndTime.getTimeInMillis()){
                       todayComfortTime += Integer.parseInt(sleepJSONObject.getString("ComfortCount"));
                       todayTotalSleepTime += Integer.parseInt( sleepJSONObject.getString("ComfortCount")) + Integer.parseInt(sleepJSONObject.getString("LightCount"));
                   }

                   // The whole-array totals include every sleep record, today's too, and feed the
                   // averages below.
                   totalComfortSleepTime += Integer.parseInt(sleepJSONObject.getString("ComfortCount"));
                   totalSleepTime += Integer.parseInt( sleepJSONObject.getString("ComfortCount")) + Integer.parseInt(sleepJSONObject.getString("LightCount"));
                   // The first sleep record always starts a day. Each later one adds a day only if
                   // its end date differs from the end date of the previous sleep record. Example:
                   // end dates D, D, D+1 give 2, while D, D+1, D give 3, because only neighbouring
                   // records are compared.
                   if(flagFirstSleep){
                       sumSleepCount++;
                   }else{
                       //lastSleepRecord time
                       Calendar lastTime = Calendar.getInstance();
                       lastTime.clear();
                       // lastSleepRecordPosition indexes the full entity array, so entities that
                       // are not sleep records between two sleep records are passed over.
                       lastTime.setTimeInMillis(cacheDataEntity[lastSleepRecordPosition].getEndTime());
                       //new Sleep Record time
                       Calendar newTime = Calendar.getInstance();
                       newTime.setTimeInMillis(cacheDataEntity[i].getEndTime());

                       if (lastTime.get(Calendar.DAY_OF_MONTH) != newTime.get(Calendar.DAY_OF_MONTH) ||
                               lastTime.get(Calendar.MONTH) != newTime.get(Calendar.MONTH) ||
                               lastTime.get(Calendar.YEAR) != newTime.get(Calendar.YEAR)) {
                           sumSleepCount++;
                       }
                   }
                   flagFirstSleep = false;
                   lastSleepRecordPosition = i;
               }

           } catch (JSONException e) {
               e.printStackTrace();
           }
       }

       Log.d(TAG, "setSleepItem: totalSleepTime = " + totalSleepTime + " todayComfortTime = " + todayComfortTime + " sleepCount = " + sumSleepCount);

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_sleep), "", getString(R.string.toolbar_title_sleep) + getString(R.string.title_description)));
        // Converts minutes to HH:MM: 450 minutes gives 7 hours and 30 minutes, formatted as
        // '07:30'.
        int tmpSleepHour = todayTotalSleepTime / 60;
        int tmpSleepMinute = todayTotalSleepTime % 60;
        String todaySleepText = String.format(Locale.getDefault(), "%02d:%02d",tmpSleepHour, tmpSleepMinute);
        // Only a positive total shows the time; 0 shows '- -:- -'.
        if(todayTotalSleepTime > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_sleep), R.color.dailyAvgTitle, 12,
                    todaySleepText, R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_sleep), R.color.dailyAvgTitle, 12,
                    "- -:- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }

        int tmpComfortHour = todayComfortTime / 60;
        int tmpComfortMinute = todayComfortTime % 60;
        String todayComfortText = String.format(Locale.getDefault(), "%02d:%02d",tmpComfortHour, tmpComfortMinute);
        if(todayComfortTime > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_deep), R.color.dailyAvgTitle, 12,
                    todayComfortText, R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_deep), R.color.dailyAvgTitle, 12,
                    "- -:- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }

        // Average total sleep per counted day; for example, 1350 minutes over 3 days is 450, shown
        // as '07:30'. With no counted days the value stays 0 and the row shows dashes.
        int totalSleepTimeAverage = 0;
        if(sumSleepCount > 0){
            totalSleepTimeAverage = totalSleepTime / sumSleepCount;
        }

        int totalSleepTimeAverageHour = totalSleepTimeAverage / 60;
        int totalSleepTimeAverageMinute = totalSleepTimeAverage % 60;
        String averageSleepText = String.format(Locale.getDefault(), "%02d:%02d", totalSleepTimeAverageHour, totalSleepTimeAverageMinute);
        if(totalSleepTimeAverage > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_sleep_average), R.color.dailyAvgTitle, 12,
                    averageSleepText, R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_sleep_average), R.color.dailyAvgTitle, 12,
                    "- -:- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }

        // The deep-sleep average divides by the same day count as total sleep, so both averages
        // cover the same days.
        int comfortSleepTimeAverage = 0;
        if(sumSleepCount > 0){
            comfortSleepTimeAverage = totalComfortSleepTime / sumSleepCount;
        }
        int comfortSleepTimeAverageHour = comfortSleepTimeAverage / 60;
        int comfortSleepTimeAverageMinute = comfortSleepTimeAverage % 60;
        String averageComfortText = String.format(Locale.getDefault(), "%02d:%02d", comfortSleepTimeAverageHour, comfortSleepTimeAverageMinute);
        if(comfortSleepTimeAverage > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_deep_sleep_average), R.color.dailyAvgTitle, 12,
                    averageComfortText, R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.past_seven_days_deep_sleep_average), R.color.dailyAvgTitle, 12,
                    "- -:- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * Snapshot heart-rate rows: the interval as max/min when both are positive, and the daily
     * average when it is positive. There is no seven-day row, so the section has three rows.
     */
    private void setPersonalHrItem(ArrayList<GeneralItem> item, FamilyPersonal familyPersonal){
        Log.d(TAG, "setPersonalHrItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_heart_rate), "", getString(R.string.toolbar_title_heart_rate) + getString(R.string.title_description)));
        if(familyPersonal.mHeartRateMax > 0 && familyPersonal.mHeartRateMin > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    familyPersonal.mHeartRateMax + "/" + familyPersonal.mHeartRateMin, R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }

        if(familyPersonal.mHeartRateAvg > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    String.valueOf(familyPersonal.mHeartRateAvg), R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    "- -", R.color.heartRateIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm), R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * Same three-row pattern, using the snapshot's HRV max, min and average.
     */
    private void setPersonalHrvItem(ArrayList<GeneralItem> item, FamilyPersonal familyPersonal){
        Log.d(TAG, "setPersonalHrvItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_hrv), "", getString(R.string.toolbar_title_hrv) + getString(R.string.title_description)));
        if(familyPersonal.mHrvMax > 0 && familyPersonal.mHrvMin > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    familyPersonal.mHrvMax + "/" + familyPersonal.mHrvMin, R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
        }

        if(familyPersonal.mHrvAvg > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    String.valueOf(familyPersonal.mHrvAvg), R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                    "- -", R.color.deStressIcon, "", R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * Pairs mSystolicMax with mDiastolicWhenSystolicMax and mSystolicAvg with mDiastolicAvg. Each
     * pair needs both values positive and is shown red if RecordParameter.isAbnormal flags either
     * value.
     */
    private void setPersonalBpItem(ArrayList<GeneralItem> item, FamilyPersonal familyPersonal){
        Log.d(TAG, "setPersonalBpItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_blood_pressure), "", getString(R.string.toolbar_title_blood_pressure) + getString(R.string.title_description)));
        if(familyPersonal.mSystolicMax > 0 && familyPersonal.mDiastolicWhenSystolicMax > 0) {
            if (RecordParameter.isAbnormal(familyPersonal.mSystolicMax, RecordParameter.TYPE_SYSTOLIC)
                    || RecordParameter.isAbnormal(familyPersonal.mDiastolicWhenSystolicMax, RecordParameter.TYPE_DIASTOLIC) ){
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                        familyPersonal.mSystolicMax + "/" + familyPersonal.mDiastolicWhenSystolicMax, R.color.valueRed, "", R.color.dailyAvgTitle, 12));
            }else{
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                        familyPersonal.mSystolicMax + "/" + familyPersonal.mDiastolicWhenSystolicMax, R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
            }
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_interval), R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
        }

        if(familyPersonal.mSystolicAvg > 0 && familyPersonal.mDiastolicAvg > 0){
            if (RecordParameter.isAbnormal(familyPersonal.mSystolicAvg, RecordParameter.TYPE_SYSTOLIC)
                    || RecordParameter.isAbnormal(familyPersonal.mDiastolicAvg, RecordParameter.TYPE_DIASTOLIC) ){
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                        familyPersonal.mSystolicAvg + "/" + familyPersonal.mDiastolicAvg, R.color.valueRed, "", R.color.dailyAvgTitle, 12));
            }else{
                item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average), R.color.dailyAvgTitle, 12,
                        familyPersonal.mSystolicAvg + "/" + familyPersonal.mDiastolicAvg, R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
            }
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_average),  R.color.dailyAvgTitle, 12,
                    "- -/- -", R.color.pttIcon, "", R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * Two rows: the title and the snapshot's step count, which shows dashes when it is 0 or less.
     */
    private void setPersonalStepItem(ArrayList<GeneralItem> item, FamilyPersonal familyPersonal){
        Log.d(TAG, "setPersonalStepItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Step), "", getString(R.string.toolbar_title_Step) + getString(R.string.title_description)));
        if(familyPersonal.mStep > 0){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_step), R.color.dailyAvgTitle, 12,
                    String.valueOf(familyPersonal.mStep), R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_step), R.color.dailyAvgTitle, 12,
                    "- -", R.color.stepIcon, MainApplication.Companion.applicationContext().getString(R.string.record_unit_step), R.color.dailyAvgTitle, 12));
        }
    }

    /**
     * Sleep times arrive as preformatted strings and are shown unchanged, while an empty string
     * shows '- -:- -'. Only the daily and deep sleep rows are built, three rows in total.
     */
    private void setPersonalSleepItem(ArrayList<GeneralItem> item, FamilyPersonal familyPersonal){
        Log.d(TAG, "setPersonalSleepItem: ");

        item.add(new GeneralItem(GeneralItem.OperatorType.SummaryTitle, mId++, MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_sleep), "", getString(R.string.toolbar_title_sleep) + getString(R.string.title_description)));
        if(!familyPersonal.mSleepTime.equals("")){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_sleep), R.color.dailyAvgTitle, 12,
                    familyPersonal.mSleepTime, R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_sleep), R.color.dailyAvgTitle, 12,
                    "- -:- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }

        if(!familyPersonal.mDeepSleepTime.equals("")){
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_deep), R.color.dailyAvgTitle, 12,
                    familyPersonal.mDeepSleepTime, R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }else{
            item.add(new GeneralItem(GeneralItem.OperatorType.Summary, mId++, MainApplication.Companion.applicationContext().getString(R.string.daily_deep), R.color.dailyAvgTitle, 12,
                    "- -:- -", R.color.sleepIcon, "", R.color.dailyAvgTitle, 12));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity and go to the detector, so flings
        // also work outside the list.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false does not stop the detector from reporting later flings; it only marks
        // this touch as not consumed.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A horizontal swipe of more than 120 px with any nonzero horizontal velocity moves the day.
     * Right to left goes to the next day, and left to right goes to the previous one. Example: a
     * swipe from x = 400 to x = 250 moves 150 px to the left, so setUIForCalendarRight runs.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
        float firstX = motionEvent1.getX();
        float secondX = motionEvent2.getX();
        float firstY = motionEvent1.getY();
        float secondY = motionEvent2.getY();

        if (firstX - secondX > 120 && (Math.abs(v) > 0)) {
            setUIForCalendarRight();
        } else if (secondX - firstX > 120 && (Math.abs(v) > 0)) {
            setUIForCalendarLeft();
        }
        // The fling is always reported as not consumed.
        return false;
    }

    /**
     * Moves the display forward one day unless the shown day is already today, then updates the
     * label and starts a query for the new day.
     */
    private void setUIForCalendarRight(){
        // Rebuilds the calendar from the fields first, so the comparison and add() start from an
        // exact midnight.
        setCalendarDate();
        Log.d(TAG, "setUIForcalendarRight: mMidnightCurrentDayCalendar.getTime() = " + mMidnightCurrentDayCalendar.getTime() + " mTodayCalendar.getTime() = " + mTodayCalendar.getTime());
        // isBeforeToday is true while the displayed day is earlier than today's midnight. Stepping
        // forward is therefore allowed only up to today. Both calendars are midnight values with
        // cleared fields, so on the same day they compare equal and stop the step.
        boolean isBeforeToday = (mMidnightCurrentDayCalendar.getTimeInMillis() < mTodayCalendar.getTimeInMillis());
        if (isBeforeToday) {
            // add() carries over month and year ends; for example, the last day of a month steps
            // to day 1 of the next month.
            mMidnightCurrentDayCalendar.add(Calendar.DAY_OF_MONTH, 1);

            getCalendarDate();
            mCalendarView.setText( mDateFormat.format( mMidnightCurrentDayCalendar.getTime() ) );
            mCalendarView.setContentDescription(String.format(getString(R.string.date_picker_description), mDateFormat.format((mMidnightCurrentDayCalendar.getTime()))));

            querySummaryData();
        }
    }

    /**
     * Steps back one day with no lower limit, updating the label and querying the new day each
     * time.
     */
    private void setUIForCalendarLeft(){
        setCalendarDate();
        Log.d(TAG, "setUIForcalendarLeft: mMidnightCurrentDayCalendar = " + mMidnightCurrentDayCalendar.getTime());
        // Stepping back from day 1 rolls into the last day of the previous month, and
        // getCalendarDate then copies the new month and year into the fields.
        mMidnightCurrentDayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        getCalendarDate();

        mCalendarView.setText(mDateFormat.format(mMidnightCurrentDayCalendar.getTime()));
        mCalendarView.setContentDescription(String.format(getString(R.string.date_picker_description), mDateFormat.format((mMidnightCurrentDayCalendar.getTime()))));

        querySummaryData();
    }
}
