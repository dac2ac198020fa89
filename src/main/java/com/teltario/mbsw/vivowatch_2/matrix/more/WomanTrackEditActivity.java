/*
 * Lets the user mark and unmark tracked days across two consecutive months shown as calendar
 * grids, then saves them and updates the stored last period start. onCreate reads a 1-based year
 * and month from the intent extras, builds both grids with no marks, then observes settings and
 * track rows through the view model; whichever arrives second triggers the grid redraw, so both
 * observers share mWomanTrackEntity, mWomanSettingsEntity and mSettingsList. Grid cells come from
 * initText, which lays out the month currently held in mToday, so mToday must be moved to each
 * month before its grid is filled. Saving reads the marked days from both adapters, hands the
 * range and days to the view model on a worker thread, works out the first day of the latest run
 * of consecutive tracked days and writes it into the settings before closing.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.adapter.CalendarEditAdapter;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanSettingsEntity;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.WomanTrackEntity;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.WomanTrackViewModel;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WomanTrackEditActivity extends BaseActivity {

    private static final String TAG = WomanTrackEditActivity.class.getSimpleName();

    private TextView mTitleTextView1, mTitleTextView2;
    private GridView mCalendarGridView1, mCalendarGridView2;
    private ConstraintLayout mTitleConstraintLayout1, mTitleConstraintLayout2;
    private CalendarEditAdapter mCalendarEditAdapter1, mCalendarEditAdapter2;
    /**
     * Cell count for a grid: 35 (five weeks) or 42 (six weeks), chosen by initText for the month
     * in mToday.
     */
    private int ADAPTER_SIZE = 42;
    private int mYear, mMonth;
    /**
     * Cell labels for one month, rebuilt by initText: blanks before the first weekday, the day
     * numbers, then blanks up to ADAPTER_SIZE.
     */
    private ArrayList<String> mText = new ArrayList<>();
    /**
     * Settings values in a fixed order matching the settings entity fields: 0 userId, 1 cycle, 2
     * period days, 3 last period start, 4 to 9 the start, end and ovulation switches with their
     * lead values, 10 reminder time.
     */
    private List<String> mSettingsList;
    /**
     * Starts at the first day of the requested month and is moved one month ahead before the
     * second grid is laid out, both in initView and in the track observer.
     */
    private Calendar mToday = Calendar.getInstance();
    SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM, yyyy", Locale.US);
    private WomanTrackViewModel mWomanTrackViewModel;
    private List<WomanTrackEntity> mWomanTrackEntity = null;
    private List<WomanSettingsEntity> mWomanSettingsEntity = null;
    /**
     * Kept so the settings observer can replay the last track list once settings arrive.
     */
    private Observer<List<WomanTrackEntity>> mWomanTrackObserver;
    /**
     * Once both data sets are loaded, holds the later of the last period's end day and the last
     * day of the current month; passed to both adapters.
     */
    private Calendar mBiggestCalendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_womantrack_edit);
        setTitle(getString(R.string.woman_health_track));
        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();
        // The month extra is 1-based, hence the minus one when mToday is set.
        mYear = data.getInt("year");
        mMonth = data.getInt("month");
        // clear zeroes the time fields, so mToday becomes midnight on the first of the month.
        mToday.clear();
        mToday.set(mYear, mMonth - 1, 1, 0, 0, 0);
        // initView must run before loadDataAndUpdateView, because it creates the adapters and
        // mSettingsList that the observers write to.
        initView();
        initListenner();
        loadDataAndUpdateView();
    }

    private void initView() {
        mTitleTextView1 = (TextView) findViewById(R.id.title_textview1);
        mTitleTextView2 = (TextView) findViewById(R.id.title_textview2);
        mCalendarGridView1 = (GridView) findViewById(R.id.calendar_gridView1);
        mCalendarGridView2 = (GridView) findViewById(R.id.calendar_gridView2);
        mTitleConstraintLayout1 = (ConstraintLayout) findViewById(R.id.title_constraintlayout1);
        mTitleConstraintLayout2 = (ConstraintLayout) findViewById(R.id.title_constraintlayout2);

        mCalendarEditAdapter1 = new CalendarEditAdapter(this, new ArrayList<String>());
        mCalendarGridView1.setAdapter(mCalendarEditAdapter1);
        mCalendarGridView1.setFocusable(false);

        mCalendarEditAdapter2 = new CalendarEditAdapter(this, new ArrayList<String>());
        mCalendarGridView2.setAdapter(mCalendarEditAdapter2);
        mCalendarGridView2.setFocusable(false);

        mTitleTextView1.setText(mDateFormat.format(mToday.getTime()));
        mTitleConstraintLayout1.setContentDescription(String.format(this.getString(R.string.month_description),new SimpleDateFormat("MMM yyyy", Locale.US).format(mToday.getTime())));
        // initText reads mToday, so these labels are for the first month.
        initText();
        // The first grid keeps its own copy of the month, since mToday moves on to the second.
        notifyDataChanged(mCalendarEditAdapter1, (Calendar) mToday.clone(), new ArrayList<String>(), mBiggestCalendar);

        // From here mToday holds the second month, which initText and the second adapter use.
        mToday.add(Calendar.MONTH, 1);

        mTitleTextView2.setText(mDateFormat.format(mToday.getTime()));
        mTitleConstraintLayout2.setContentDescription(String.format(this.getString(R.string.month_description),new SimpleDateFormat("MMM yyyy", Locale.US).format(mToday.getTime())));
        initText();
        notifyDataChanged(mCalendarEditAdapter2, mToday, new ArrayList<String>(), mBiggestCalendar);

        // Defaults used when no settings row exists; the placeholder at index 3 is the exact
        // string the track observer treats as having no last period date.
        mSettingsList = new ArrayList<>();
        mSettingsList.add(0,"1");
        mSettingsList.add(1,"- -");
        mSettingsList.add(2,"- -");
        mSettingsList.add(3,"- - - -/- -/- -");
        mSettingsList.add(4,"0");
        mSettingsList.add(5,"- -");
        mSettingsList.add(6,"0");
        mSettingsList.add(7,"- -");
        mSettingsList.add(8,"0");
        mSettingsList.add(9,"- -");
        mSettingsList.add(10,"9:00");
    }

    private void initListenner() {
        // Enables the save action, whose handler does all the writing.
        setSaveButtonStatus(true);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Installs the save handler on function button 0 of the base activity; the handler persists
     * both months and then closes the screen.
     */
    private void setSaveButtonStatus(boolean isEnable) {
        setFunctionButtonEnableAndColor(0, isEnable, R.string.save_text, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> newExistDayList1,newExistDayList2;
                newExistDayList1 = mCalendarEditAdapter1.getNewExistDayList();//范围1
                Log.d(TAG, "onClick: newExistDayList1 = " + newExistDayList1);
                Calendar calendar1 = mCalendarEditAdapter1.getCalendar();//范围1 的 年月

                Log.d(TAG, "onClick: calendar1 = " + calendar1.get(Calendar.YEAR) + " " + (calendar1.get(Calendar.MONTH)+1));

                newExistDayList2 = mCalendarEditAdapter2.getNewExistDayList();//范围2
                Log.d(TAG, "onClick: newExistDayList2 = " + newExistDayList2);
                Calendar calendar2 = mCalendarEditAdapter2.getCalendar();//范围2 的 年月

                Log.d(TAG, "onClick: calendar2 = " + calendar2.get(Calendar.YEAR) + " " + (calendar2.get(Calendar.MONTH)+1));

                // Dates are packed as yyyymmdd integers: the edited range runs from day 1 of the
                // first grid's month to the last day of the second's; for month 12 of year Y that
                // is Y*10000+1201 up to (Y+1)*10000+131.
                int smallDate = calendar1.get(Calendar.YEAR) * 10000 + (calendar1.get(Calendar.MONTH)+1) * 100 + 1;
                int bigDate = calendar2.get(Calendar.YEAR) * 10000 + (calendar2.get(Calendar.MONTH)+1) * 100 + calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
                List<String> deleteDate = new ArrayList<>();

                // Each marked day string becomes a packed date of its month, for example day 7 of
                // month 3 becomes Y*10000+307.
                for (int i = 0; i < newExistDayList1.size(); i++) {
                    deleteDate.add(String.valueOf(calendar1.get(Calendar.YEAR) * 10000 + (calendar1.get(Calendar.MONTH)+1) * 100 + Integer.parseInt(newExistDayList1.get(i))));
                }

                for (int i = 0; i < newExistDayList2.size(); i++) {
                    deleteDate.add(String.valueOf(calendar2.get(Calendar.YEAR) * 10000 + (calendar2.get(Calendar.MONTH)+1) * 100 + Integer.parseInt(newExistDayList2.get(i))));
                }
                // Runs on a worker thread and is not awaited; the steps below use only in-memory
                // lists.
                deleteWomanTrackRange(String.valueOf(smallDate),String.valueOf(bigDate), deleteDate);

                int maxDate = 0, maxYear, maxMonth, maxDay, maxToday;
                List<String> alldateList = new ArrayList<>();
                // Builds the tracked days as they will be after saving: stored days outside the
                // edited range plus the days now marked inside it. Requires mWomanTrackEntity to
                // have been delivered by the track observer.
                for (int i = 0; i < mWomanTrackEntity.size(); i++) {
                    if (Integer.parseInt(mWomanTrackEntity.get(i).date) < smallDate || Integer.parseInt(mWomanTrackEntity.get(i).date) > bigDate) {
                        alldateList.add(mWomanTrackEntity.get(i).date);
                    }
                }
                alldateList.addAll(deleteDate);

                // Finds the latest packed date; it stays 0 when the list is empty.
                for (int i = 0; i < alldateList.size(); i++) {
                    if (Integer.parseInt(alldateList.get(i)) > maxDate) {
                        maxDate = Integer.parseInt(alldateList.get(i));
                    }
                }
                // Unpacks yyyymmdd by division, for example Y*10000+315 gives year Y, month 3, day
                // 15.
                maxYear = maxDate / 10000;
                maxToday = maxDate % 10000;
                maxMonth = maxToday / 100;
                maxDay = maxToday % 100;
                Calendar today = Calendar.getInstance();
                today.clear();
                today.set(maxYear, maxMonth - 1, maxDay, 0, 0, 0);
                boolean isSameDate = false;
                // The start defaults to the latest day itself, written without zero padding as
                // year/month/day.
                String newDate = maxYear + "/" + maxMonth + "/" + maxDay;

                // Steps back one day at a time while the previous day is also tracked, so newDate
                // ends as the first day of the unbroken run ending at the latest date; with
                // Y/3/15, Y/3/14 and Y/3/13 tracked but not Y/3/12, it becomes Y/3/13. Calendar
                // arithmetic handles month and year borders.
                do{
                    today.add(Calendar.DAY_OF_MONTH, -1);
                    maxYear = today.get(Calendar.YEAR);
                    // Calendar.MONTH is 0-based, hence the +1 when packing and formatting.
                    maxMonth = today.get(Calendar.MONTH);
                    maxDay = today.get(Calendar.DAY_OF_MONTH);
                    maxToday = maxYear * 10000 + (maxMonth +1) * 100 + maxDay;
                    isSameDate = false;
                    for (int i=0;i< alldateList.size();i++) {
                        if(String.valueOf(maxToday).equals(alldateList.get(i))){
                            newDate = maxYear + "/" + (maxMonth+1) + "/" + maxDay;
                            isSameDate = true;
                            break;
                        }
                    }

                }while (isSameDate);
                Log.d(TAG, "onClick: alldateList.size() = " + alldateList.size() + " newDate = "+ newDate);
                // With no tracked days left the settings are not rewritten.
                if(alldateList.size() > 0) {
                    mSettingsList.set(3, newDate);
                    insertWomanSettingsData(mSettingsList);
                }
                // Closing is delayed 300 ms on the main thread and is not tied to the end of the
                // two worker threads.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });
    }

    /**
     * Registers two LiveData observers on the view model; they may fire in either order and again
     * on every change.
     */
    private void loadDataAndUpdateView() {
        Log.d(TAG, "loadDataAndUpdateView: ");

        mWomanTrackViewModel = new ViewModelProvider(this).get(WomanTrackViewModel.class);
        mWomanTrackViewModel.getWomanSettingsData().observe(this, new Observer<List<WomanSettingsEntity>>() {
            @Override
            public void onChanged(List<WomanSettingsEntity> womanSettingsEntity) {
                Log.d(TAG, "getWomanSettingsData onChanged: : womanSettingsEntity.size() = " + womanSettingsEntity.size());
                for(int i=0;i<womanSettingsEntity.size();i++) {
                    Log.d(TAG, "getWomanSettingsData onChanged: womanSettingsEntity = "
                            + womanSettingsEntity.get(i).id + " " + womanSettingsEntity.get(i).userId + " " + womanSettingsEntity.get(i).physiologicalCycle
                            + " " + womanSettingsEntity.get(i).physiologicalDays + " " + womanSettingsEntity.get(i).lastPhysiologicalTime +
                            " " + womanSettingsEntity.get(i).physiologicalStartSwitch + " " + womanSettingsEntity.get(i).physiologicalStartBefore +
                            " " + womanSettingsEntity.get(i).physiologicalEndSwitch + " " + womanSettingsEntity.get(i).physiologicalEndBefore+
                            " " + womanSettingsEntity.get(i).ovulationSwitch + " " + womanSettingsEntity.get(i).ovulationBefore+
                            " " + womanSettingsEntity.get(i).reminderTime);
                }

                mWomanSettingsEntity = womanSettingsEntity;

                // Copies only the first settings row; with no row the defaults stay.
                if (womanSettingsEntity.isEmpty()) return;
                // Copies the first row field by field into mSettingsList in the index order the
                // save handler relies on.
                mSettingsList.set(0,womanSettingsEntity.get(0).userId);
                mSettingsList.set(1,womanSettingsEntity.get(0).physiologicalCycle);
                mSettingsList.set(2,womanSettingsEntity.get(0).physiologicalDays);
                mSettingsList.set(3,womanSettingsEntity.get(0).lastPhysiologicalTime);
                mSettingsList.set(4,womanSettingsEntity.get(0).physiologicalStartSwitch);
                mSettingsList.set(5,womanSettingsEntity.get(0).physiologicalStartBefore);
                mSettingsList.set(6,womanSettingsEntity.get(0).physiologicalEndSwitch);
                mSettingsList.set(7,womanSettingsEntity.get(0).physiologicalEndBefore);
                mSettingsList.set(8,womanSettingsEntity.get(0).ovulationSwitch);
                mSettingsList.set(9,womanSettingsEntity.get(0).ovulationBefore);
                mSettingsList.set(10,womanSettingsEntity.get(0).reminderTime);
                // Track rows that came before the settings are drawn now.
                if (mWomanTrackEntity != null) mWomanTrackObserver.onChanged(mWomanTrackEntity);
            }
        });

        mWomanTrackViewModel.getWomanTrackData().observe(this, mWomanTrackObserver = new Observer<List<WomanTrackEntity>>() {
            @Override
            public void onChanged(List<WomanTrackEntity> womanTrackEntity) {
                Log.d(TAG, "getWomanTrackData onChanged: : getWomanTrackData.size() = " + womanTrackEntity.size());
                for(int i=0;i<womanTrackEntity.size();i++) {
                    Log.d(TAG, "getWomanTrackData onChanged: womanTrackEntity = " + womanTrackEntity.get(i).userId + " " + womanTrackEntity.get(i).date);
                }

                mWomanTrackEntity = womanTrackEntity;

                // Grids are redrawn here when track rows exist and settings with a real
                // last-period date are there; the settings observer calls this again when the
                // track rows came first.
                if(womanTrackEntity.size() > 0 && mWomanSettingsEntity != null && mWomanSettingsEntity.size() > 0 && !mWomanSettingsEntity.get(0).lastPhysiologicalTime.equals("- - - -/- -/- -")) {//如果最后月经数据不为空
                    // The stored last period start is parsed as year/month/day, the same format
                    // the save handler writes.
                    String stringdate = mWomanSettingsEntity.get(0).lastPhysiologicalTime;
                    String[] array = stringdate.split("/");
                    int year = Integer.parseInt(array[0]);
                    int month = Integer.parseInt(array[1]);
                    int day = Integer.parseInt(array[2]);
                    // Moves to the last day of that period, start plus days minus one; for example
                    // start Y/3/28 with 5 days gives Y/4/1.
                    mBiggestCalendar.set(year, month - 1, day, 0, 0, 0);
                    int days = Integer.parseInt(mWomanSettingsEntity.get(0).physiologicalDays);
                    mBiggestCalendar.add(Calendar.DAY_OF_MONTH, days-1);

                    // today is set to the last day of the current month below, and
                    // mBiggestCalendar is raised to it when the period ends earlier.
                    Calendar today = Calendar.getInstance();//当前时间
                    int day1 = today.getActualMaximum(Calendar.DAY_OF_MONTH);
                    today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), day1, 0, 0, 0);

                    if(mBiggestCalendar.getTimeInMillis() < today.getTimeInMillis()) {
                        mBiggestCalendar.setTimeInMillis(today.getTimeInMillis());
                    }

                    // Reset so the advance to the second month below starts from the requested
                    // month each time this observer fires.
                    mToday.set(mYear, mMonth - 1, 1, 0, 0, 0);

                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.clear();
                    calendar1.set(mYear, mMonth - 1, 1, 0, 0, 0);
                    // Packed range of the first month; mMonth is already 1-based, so no +1 is
                    // needed.
                    int smallDate = mYear * 10000 + mMonth * 100 + 1;
                    int max1 = calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int bigDate = mYear * 10000 + mMonth * 100 + max1;
                    ArrayList<String> womanTrackEntitylis = new ArrayList<>();

                    for (int i = 0; i < womanTrackEntity.size(); i++) {
                        if (Integer.parseInt(womanTrackEntity.get(i).date) >= smallDate && Integer.parseInt(womanTrackEntity.get(i).date) <= bigDate) {
                            // Keeps only the day part: packed Y*10000+307 gives 307, then 7,
                            // stored as "7".
                            womanTrackEntitylis.add(String.valueOf(Integer.parseInt(womanTrackEntity.get(i).date) % 10000 % 100));
                        }
                    }
                    // mToday still holds the first month here, so the labels match calendar1.
                    initText();
                    notifyDataChanged(mCalendarEditAdapter1, calendar1, womanTrackEntitylis, mBiggestCalendar);

                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.clear();
                    calendar2.set(mYear, mMonth - 1, 1, 0, 0, 0);
                    // The second month is derived through Calendar so month 12 rolls into January
                    // of the next year, which the packed range below reflects.
                    calendar2.add(Calendar.MONTH, 1);
                    smallDate = calendar2.get(Calendar.YEAR) * 10000 + (calendar2.get(Calendar.MONTH)+1) * 100 + 1;
                    bigDate = calendar2.get(Calendar.YEAR) * 10000 + (calendar2.get(Calendar.MONTH)+1) * 100 + calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
                    womanTrackEntitylis = new ArrayList<>();

                    for (int i = 0; i < womanTrackEntity.size(); i++) {
                        if (Integer.parseInt(womanTrackEntity.get(i).date) >= smallDate && Integer.parseInt(womanTrackEntity.get(i).date) <= bigDate) {
                            womanTrackEntitylis.add(String.valueOf(Integer.parseInt(womanTrackEntity.get(i).date) % 10000 % 100));
                        }
                    }
                    // Moved to the second month before initText so its labels match calendar2.
                    mToday.add(Calendar.MONTH, 1);
                    initText();
                    notifyDataChanged(mCalendarEditAdapter2, calendar2, womanTrackEntitylis, mBiggestCalendar);
                }

            }
        });
    }

    /**
     * Hands the packed range bounds and the marked days to the view model on a new thread, keeping
     * the database call off the main thread.
     */
    private void deleteWomanTrackRange(final String smallDate, final String bigDate, final List<String> dateList){
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.deleteWomanTrackRange(smallDate,bigDate,dateList);
            }
        });
        thread.start();
    }

    /**
     * Writes the settings on a new thread; the list passed from the save handler is mSettingsList
     * itself.
     */
    private void insertWomanSettingsData(final List<String> list) {
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                mWomanTrackViewModel.insertWomanSettingsData(list);
            }
        });
        thread.start();
    }

    /**
     * Builds Sunday-first cell labels for mToday's month: DAY_OF_WEEK is 1 for Sunday, so a month
     * starting on Wednesday (4) gets three leading blanks.
     */
    private void initText() {
        mText.clear();
        int dayOfWeek = mToday.get(Calendar.DAY_OF_WEEK);
        Log.d(TAG, "initText: dayOfWeek = " + dayOfWeek);
        for (int i = 0; i < dayOfWeek - 1; i++) {
            mText.add("");
        }
        int maxDay = mToday.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.d(TAG, "initText: maxDay = " + maxDay);
        for (int j = 0; j < maxDay; j++) {
            mText.add("" + (j + 1));
        }

        // Used cells are dayOfWeek-1+maxDay, which fits five weeks exactly when dayOfWeek +
        // (maxDay - 28) <= 8, and maxDay % 7 equals maxDay - 28 for every month length. A 31-day
        // month starting on Thursday (5) needs 4+31 = 35 cells with 5+3 = 8, so 35; starting on
        // Friday it needs 36, so 42.
        if (dayOfWeek + (maxDay % 7) <= 8) {
            ADAPTER_SIZE = 35;
        } else {
            ADAPTER_SIZE = 42;
        }
        // Pads the tail with blanks so the list is exactly ADAPTER_SIZE long.
        int remain = ADAPTER_SIZE - mText.size();
        for (int k = 0; k < remain; k++) {
            mText.add("");
        }
    }

    /**
     * Replaces the adapter's content with the shared labels, the month, the marked day numbers and
     * mBiggestCalendar, then refreshes the grid.
     */
    private void notifyDataChanged(CalendarEditAdapter adapter, Calendar today,ArrayList<String> womanTrackEntitylis,Calendar mBiggestCalendar) {
        adapter.clear();
        adapter.addList(mText, today, womanTrackEntitylis,mBiggestCalendar);
        adapter.notifyDataSetChanged();
    }
}
