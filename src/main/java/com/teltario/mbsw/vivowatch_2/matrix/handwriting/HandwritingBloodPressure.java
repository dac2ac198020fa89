/*
 * Runs a screen for entering one blood pressure reading: systolic, diastolic, pulse, a note, and a
 * date and time. The entry is checked against fixed ranges as it is typed and then stored as a
 * JSON string through DataCenter. mCalendarDate is the one shared timestamp: the date dialog
 * writes its year, month and day, the time dialog writes its hour and minute, and save reads its
 * milliseconds. A successful save disables the inputs and restyles the rows, and delete re-enables
 * and empties them. Whether a field is out of range is recorded by its red text colour, which is
 * what the save button's visibility is based on.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HandwritingBloodPressure extends AppCompatActivity {
    private final String LOG_TAG = HandwritingBloodPressure.class.getSimpleName();

    /**
     * The pattern gives the full month name, a two-digit day, a four-digit year and the short
     * weekday. Because no locale is passed, the names follow the device's default locale.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat = null;
    /**
     * Seconds and milliseconds are never set by either picker, so they keep the values from when
     * this calendar was created or reset. They are stored as part of the saved timestamp.
     */
    private Calendar mCalendarDate = null;

    ImageView mBackView;
    ImageView mSaveView;
    ImageView mDeleteView;

    EditText  mSystolicValueView;
    EditText  mDiastolicValueView;
    EditText  mPulseValueView;
    TextView  textViewDate;
    TextView  textViewTime;
    EditText  mNoteView;

    LinearLayout mLinearLayout_Item1;
    LinearLayout mLinearLayout_Item2;
    LinearLayout mLinearLayout_Item3;
    LinearLayout mLinearLayout_Item4;
    LinearLayout mLinearLayout_Item5;
    LinearLayout mLinearLayout_Item6;


    /**
     * Each field's watcher overwrites this flag, so it only reflects the field edited most
     * recently. The other fields' state is read from their text colour instead.
     */
    boolean isShowSaveBtn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwriting_blood_pressure_page);

        // Both labels show this current moment until the user picks another date or time.
        mCalendarDate = Calendar.getInstance();
        mDateFormat = new SimpleDateFormat("MMMM/dd/yyyy, EEE");
        // showScheduleTimePickerDialog parses the time label back with this same pattern. Changing
        // the pattern here must keep that parse working.
        mTimeFormat = new SimpleDateFormat("h:mm a");

        // initialView must run before setInputRange, because the range watchers are attached to
        // EditText fields that initialView looks up.
        initialView();

        // Ranges are inclusive: systolic 40 to 300, diastolic 30 to 200, pulse 40 to 180.
        setInputRange(mSystolicValueView, 40, 300);
        setInputRange(mDiastolicValueView, 30, 200);
        setInputRange(mPulseValueView, 40, 180);
    }

    private void initialView() {

        mLinearLayout_Item1 = (LinearLayout) findViewById(R.id.LinearLayout_Item1);
        mLinearLayout_Item2 = (LinearLayout) findViewById(R.id.LinearLayout_Item2);
        mLinearLayout_Item3 = (LinearLayout) findViewById(R.id.LinearLayout_Item3);
        mLinearLayout_Item4 = (LinearLayout) findViewById(R.id.LinearLayout_Item4);
        mLinearLayout_Item5 = (LinearLayout) findViewById(R.id.LinearLayout_Item5);
        mLinearLayout_Item6 = (LinearLayout) findViewById(R.id.LinearLayout_Item6);

        mBackView = (ImageView)findViewById(R.id.imageView_backBtn);
        mSaveView = (ImageView)findViewById(R.id.imageView_saveBtn);
        mDeleteView = (ImageView)findViewById(R.id.imageView_deleteBtn);

        mSystolicValueView = (EditText)findViewById(R.id.editText_systolic);
        mDiastolicValueView = (EditText)findViewById(R.id.editText_Diastolic);
        mPulseValueView = (EditText)findViewById(R.id.editText_Pulse);
        textViewDate = (TextView)findViewById(R.id.textView_Date);
        textViewTime = (TextView)findViewById(R.id.textView_Time);
        mNoteView = (EditText)findViewById(R.id.editText_Note);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; whatever was typed is discarded.
                finish();
            }
        });

        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDataAndChangeColor();
            }
        });

        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the form so another reading can be entered after a save.
                clearAllValue();
            }
        });

        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current day. Calendar.MONTH and the picker
                // both use zero-based months, so the value passes through unchanged in both
                // directions.
                DatePickerDialog dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields change, so a time already chosen in the time dialog
                        // is kept.
                        mCalendarDate.set(Calendar.YEAR, year);
                        mCalendarDate.set(Calendar.MONTH, monthOfYear);
                        mCalendarDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
                    }
                }, mCalendarDate.get(Calendar.YEAR), mCalendarDate.get(Calendar.MONTH), mCalendarDate.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });



        textViewTime.setText(mTimeFormat.format(mCalendarDate.getTime()));
        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is passed so the dialog can start from the time already shown.
                showScheduleTimePickerDialog(textViewTime);
            }
        });

        // Registers the debug click handler on the toolbar title.
        TestTestTest_getBloodPressure();


    }

    private void clearAllValue()
    {
        // Restores the editable row background that a save replaced with user_profile_item.
        mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item6.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));

        // The watchers ignore empty text, so clearing these fields leaves their text colour and
        // the save button's visibility as they were.
        mSystolicValueView.setText("");
        mDiastolicValueView.setText("");
        mPulseValueView.setText("");
        mNoteView.setText("");

        // This calendar feeds the labels and replaces mCalendarDate, so a later save stores the
        // date and time shown.
        Calendar mCalendar = Calendar.getInstance();
        mCalendarDate = mCalendar;

        textViewDate.setText(mDateFormat.format(mCalendar.getTime()));
        textViewTime.setText(mTimeFormat.format(mCalendar.getTime()));


        // Undoes the disabling done by a successful save, including the save button.
        mSystolicValueView.setEnabled(true);
        mDiastolicValueView.setEnabled(true);
        mPulseValueView.setEnabled(true);
        mNoteView.setEnabled(true);
        textViewDate.setEnabled(true);
        textViewTime.setEnabled(true);
        mSaveView.setEnabled(true);

    }
    private void saveDataAndChangeColor()
    {
        try {
            String systolic = mSystolicValueView.getText().toString();

            // Only the three numbers are required; the note may be empty.
            if(mSystolicValueView.getText().toString().equals("")
                    || mDiastolicValueView.getText().toString().equals("")
                    || mPulseValueView.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.handwriting_period_can_not_empty), Toast.LENGTH_LONG).show();

            }
            else {

                // Both values come from the same calendar, so the JSON carries the same
                // millisecond count for the date and for the time.
                long selectDate = mCalendarDate.getTimeInMillis();
                long selectTime = mCalendarDate.getTimeInMillis();

                String strBloodPressureData = JsonBloodPressure.createJson(
                        mSystolicValueView.getText().toString(),
                        mDiastolicValueView.getText().toString(),
                        mPulseValueView.getText().toString(),
                        String.valueOf(selectDate),
                        String.valueOf(selectTime),
                        mNoteView.getText().toString());

                Log.d(LOG_TAG,
                        "[saveDataAndChangeColor]"
                                + "mCalendarDate.getTime()" + mCalendarDate.getTime()
                                + ", DateFormat= " + mDateFormat.format(mCalendarDate.getTime())
                                + ", TimeFormat= " + mTimeFormat.format(mCalendarDate.getTime())
                                + ", selectDate= " + selectDate
                                + ", selectTime= " + selectTime

                );
                // The entry is keyed by the calendar's Date, and the JSON built above is stored
                // with it.
                DataCenter.getInstance().setHandwritingBloodPressure(this, mCalendarDate.getTime(), strBloodPressureData, false, false, false);

                // After storing, the rows switch to the profile-item look and every input plus the
                // save button is disabled. This stops a second tap from storing the same reading
                // again until delete is used.
                mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item6.setBackground(getResources().getDrawable(R.drawable.user_profile_item));

                mSystolicValueView.setEnabled(false);
                mDiastolicValueView.setEnabled(false);
                mPulseValueView.setEnabled(false);
                mNoteView.setEnabled(false);
                textViewDate.setEnabled(false);
                textViewTime.setEnabled(false);
                mSaveView.setEnabled(false);

            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "[saveDataAndChangeColor] error"+e.toString());
        }
    }

    private void showScheduleTimePickerDialog(@NonNull final TextView textViewTime) {
        // If parsing fails, this stays at the current moment and the dialog opens on the current
        // hour and minute.
        final Calendar calendar = Calendar.getInstance();

        if(textViewTime!=null) {
            try {
                // Parsing "h:mm a" yields only an hour and minute, for example "7:30 PM" gives
                // HOUR_OF_DAY 19 and MINUTE 30. Those are the only two fields read below.
                calendar.setTime(mTimeFormat.parse(textViewTime.getText().toString()));
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "[showScheduleTimePickerDialog] error =" + e.toString());
            }
        }

        TimePickerDialog dialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The choice is written into mCalendarDate, not into the local calendar,
                        // so the chosen date is kept and the save uses the new time.
                        mCalendarDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mCalendarDate.set(Calendar.MINUTE, minute);

                        String strTime = mTimeFormat.format(mCalendarDate.getTime());

                        textViewTime.setText(strTime);
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
        );

        dialog.show();
    }

    /**
     * Colours the field and shows or hides the save button on every edit. isShowSaveBtn is shared
     * by all three fields, so the button is shown only when no field is marked out of range.
     */
    private void setInputRange(final EditText editText, final int minValue, final int maxValue) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Empty text is skipped entirely, so clearing a field neither colours it nor
                    // changes the button.
                    if (!s.toString().equals(""))
                    {
                        // Text too long for an int, such as "99999999999", throws here. The
                        // catch below then marks the field red and hides the button.
                        int num = Integer.parseInt(s.toString());
                        // For diastolic (30 to 200): "120" is in range and turns white. "25" turns
                        // red, hides the button and is left as typed. "250" turns red and is
                        // replaced by "200", and that replacement fires this watcher again, which
                        // now turns the field white.
                        if (minValue <= num && num <= maxValue) {
                            isShowSaveBtn = true;
                        } else {
                            isShowSaveBtn = false;
                        }
                        if (isShowSaveBtn) {
                            // The colour is set before the three checks below, so this field no
                            // longer counts as out of range when it is tested.
                            editText.setTextColor(getResources().getColor(R.color.white));
                            // The button is shown only if no field's text is red, because
                            // isShowSaveBtn speaks for this field alone.
                            if (!isMarkedOutOfRange(mSystolicValueView)
                                    && !isMarkedOutOfRange(mDiastolicValueView)
                                    && !isMarkedOutOfRange(mPulseValueView)) {
                                mSaveView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            editText.setTextColor(getResources().getColor(R.color.red));
                            mSaveView.setVisibility(View.INVISIBLE);

                            // Values between 0 and the minimum are left alone, so the first digits
                            // of a number still being typed, such as "1" on the way to "120", are
                            // not overwritten.
                            if (num < 0) {
                                editText.setText(String.valueOf(minValue));
                            } else if (num > maxValue) {
                                editText.setText(String.valueOf(maxValue));
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(LOG_TAG, "[setInputRange] error="+e.toString());
                    // Integer.parseInt also throws for a lone minus sign, so a partly typed
                    // negative number lands here as well.
                    isShowSaveBtn = false;
                    editText.setTextColor(getResources().getColor(R.color.red));
                    mSaveView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean isMarkedOutOfRange(EditText editText) {
        // The text colour is the only record of a field's validity. Any other code that sets this
        // red colour would also hide the save button.
        return editText.getCurrentTextColor() == getResources().getColor(R.color.red);
    }

    // Debug helper: tapping the toolbar title logs today's stored entries between 9:10 and 20:55.
    private void TestTestTest_getBloodPressure()
    {
        TextView mTestDataBase = (TextView)findViewById(R.id.toolbarTitle);
        mTestDataBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the hour and minute are set, so both bounds keep today's date and the
                // current seconds and milliseconds.
                Calendar mNewCalendar = Calendar.getInstance();
                mNewCalendar.set(Calendar.HOUR_OF_DAY, 9);
                mNewCalendar.set(Calendar.MINUTE, 10);

                Calendar mNewCalendar2 = Calendar.getInstance();
                mNewCalendar2.set(Calendar.HOUR_OF_DAY, 20);
                mNewCalendar2.set(Calendar.MINUTE, 55);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // SimpleDateFormat.format accepts a Long here, so the millisecond value is
                // formatted directly.
                Log.d(LOG_TAG,"[TestTestGetData] startTime ="+sdf.format(mNewCalendar.getTimeInMillis())+", endTime ="+sdf.format(mNewCalendar2.getTime().getTime()));


                long startTime = mNewCalendar.getTimeInMillis();
                // Same value as getTimeInMillis. The log below prints both forms of each bound
                // side by side.
                long endTime   = mNewCalendar2.getTime().getTime();

                // The query takes the two bounds as milliseconds, and a null result is handled
                // below.
                DiaryData[] arrDiaryData = DataCenter.getInstance().getHandwritingBloodPressure(HandwritingBloodPressure.this, startTime, endTime);

                if(arrDiaryData!= null)
                {
                    for(DiaryData data : arrDiaryData)
                    {
                        // Each stored JSON string is parsed back so its systolic and diastolic
                        // values can be logged.
                        JsonBloodPressure mJsonBloodPressure = new JsonBloodPressure(data.getData());
                        Log.d(LOG_TAG,
                                "[TestTestGetData] data.getTime()= "+ data.getTime()
                                        +", data.getDeviceType()= "+ data.getDeviceType()
                                        +", data.getDeviceID()="+data.getDeviceID()
                                        +", data.getType()="+data.getType()
                                        +", data.getData()="+data.getData()
                                        + ", startTime=" + startTime
                                        + ", endTime=" + endTime
                                        + ", mNewCalendar.getTime().getTime()=" + mNewCalendar.getTime().getTime()
                                        + ", mNewCalendar.getTimeInMillis()=" + mNewCalendar.getTimeInMillis()
                                        + ", mNewCalendar2.getTime().getTime()=" + mNewCalendar2.getTime().getTime()
                                        + ", mNewCalendar2.getTimeInMillis()=" + mNewCalendar2.getTimeInMillis()
                        );

                        Log.d(LOG_TAG,
                                "[TestTestGetData] mJsonBloodPressure.getDiastolic()= "+ mJsonBloodPressure.getDiastolic()
                                        +", mJsonBloodPressure.getSystolic()="+mJsonBloodPressure.getSystolic()

                        );

                    }
                }
                else
                {
                    Log.d(LOG_TAG,"arrDiaryData = null ");
                }
            }
        });
    }
}
