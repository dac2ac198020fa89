/*
 * Runs a screen for entering or editing one hand-recorded blood pressure reading: systolic,
 * diastolic, an optional pulse, a note, and a record date and time. Launch extras switch it into
 * edit mode, prefill the fields and keep the original timestamp in needUpdateTime; without extras
 * it starts blank at the current minute. Edits to a value, the note, the date or the time go
 * through setSaveButtonState, which binds the save button to either saveAndFinish or a warning
 * handler that reddens the titles of invalid required fields. Saving writes a JSON payload through
 * HandwritingRepository, updating a record when editing or when one already exists at the chosen
 * time and inserting one otherwise, then closes the screen.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the view references and one Calendar, mCalendarDate, which every picker writes and every
 * save, lookup and description reads as the record time.
 */
public class HandwritingBloodPressureEditorActivity extends BaseActivity {
    private final String TAG = Tag.Companion.getHEADER() + HandwritingBloodPressureEditorActivity.class.getSimpleName();

    private ConstraintLayout mLinearLayout_Item1, mLinearLayout_Item2, mLinearLayout_Item3, mLinearLayout_Item4, mLinearLayout_Item5;
    private LinearLayout mLinearLayout_Item6, mLinearLayoutRecordTime;
    private EditText mSystolicValueView, mDiastolicValueView, mPulseValueView, mNoteView;
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat = null;
    /**
     * Record time being edited: the date picker sets year, month and day, the time picker sets
     * hour and minute, and saves and lookups use its millisecond value.
     */
    private Calendar mCalendarDate = null;
    private TextView textViewTime, textViewDate;
    /**
     * Set only when the launch intent carries extras; it sends saveAndFinish down the update
     * branch even when no record exists at the newly chosen time.
     */
    private boolean isModify = false;
    /**
     * Timestamp of the stored record being edited, used as the key for update and delete. In
     * create mode it stays 0 until saveAndFinish copies the selected time into it when a record
     * already exists there.
     */
    private long needUpdateTime;
    /**
     * Row titles that setRedTextReminder turns red and the setInputRange watcher turns back to
     * white once the field has text.
     */
    private TextView systolicTitle, diastolicTitle, heartRateTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwriting_blood_pressure);

        // Seconds and milliseconds are zeroed so a new record lands on a whole minute, matching
        // the minute-level pickers; edit mode later replaces the whole value with the stored time.
        mCalendarDate = Calendar.getInstance();
        mCalendarDate.set(Calendar.SECOND, 0);
        mCalendarDate.set(Calendar.MILLISECOND, 0);

        mDateFormat = new SimpleDateFormat("MMMM/dd/yyyy, EEE", Locale.getDefault());
        mTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

        setTitle(getString(R.string.hand_bp_title), String.format(getString(R.string.edit_title_description), getString(R.string.hand_bp_title)));

        // Save starts disabled and bound to the warning listener, because both required fields
        // begin empty; tapping it then only marks the invalid titles red.
        setFunctionButtonEnableAndColor(0, false, R.string.save_text, false, saveButtonWarningClickListener);

        initialView();

        // These watchers are attached after initialView has filled in edit-mode values, so those
        // prefilled setText calls do not run setSaveButtonState and the button stays disabled
        // until something is changed. The bounds repeat the literals in setSaveButtonState and
        // setRedTextReminder, so a range change has to be made in all three places.
        setInputRange(mSystolicValueView, 40, 300);
        setInputRange(mDiastolicValueView, 30, 200);
        setInputRange(mPulseValueView, 40, 220);
    }

    private void initialView() {
        mLinearLayout_Item1 = findViewById(R.id.LinearLayout_Item1);
        mLinearLayout_Item2 = findViewById(R.id.LinearLayout_Item2);
        mLinearLayout_Item3 = findViewById(R.id.LinearLayout_Item3);
        mLinearLayout_Item4 = findViewById(R.id.LinearLayout_Item4);
        mLinearLayout_Item5 = findViewById(R.id.LinearLayout_Item5);
        mLinearLayout_Item6 = findViewById(R.id.LinearLayout_Item6);
        mLinearLayoutRecordTime = findViewById(R.id.linear_layout_record_time);

        mSystolicValueView = findViewById(R.id.editText_systolic);
        mDiastolicValueView = findViewById(R.id.editText_Diastolic);
        mPulseValueView = findViewById(R.id.editText_Pulse);
        textViewDate = findViewById(R.id.textView_Date);
        textViewTime = findViewById(R.id.textView_Time);
        mNoteView = findViewById(R.id.editText_Note);

        systolicTitle = findViewById(R.id.textView_SystolicItem);
        diastolicTitle = findViewById(R.id.textView_DiastolicItem);
        heartRateTitle = findViewById(R.id.textView_PulseItem);

        // Descriptions start with the no-value wording; the per-field watchers added further down
        // keep them current while the user types.
        mLinearLayout_Item1.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.add_value_description), MainApplication.Companion.applicationContext().getString(R.string.hand_bp_systolic), MainApplication.Companion.applicationContext().getString(R.string.no_value_description)));
        mLinearLayout_Item2.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.add_value_description), MainApplication.Companion.applicationContext().getString(R.string.hand_bp_diastolic), MainApplication.Companion.applicationContext().getString(R.string.no_value_description)));
        mLinearLayout_Item3.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.add_value_description), MainApplication.Companion.applicationContext().getString(R.string.handwriting_item_pulse), MainApplication.Companion.applicationContext().getString(R.string.no_value_description)));
        mLinearLayout_Item6.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.add_note_description), MainApplication.Companion.applicationContext().getString(R.string.input_frame_description)));

        // Any extras at all switch to edit mode; Bundle.getInt and getLong return 0 for missing
        // keys, so an absent value shows up as 0.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            isModify = true;
            int systolic = bundle.getInt("systolic");
            int diastolic = bundle.getInt("diastolic");
            int heartrate = bundle.getInt("heartrate");
            long time = bundle.getLong("time");
            String note = bundle.getString("note");

            mSystolicValueView.setText(String.valueOf(systolic));
            mDiastolicValueView.setText(String.valueOf(diastolic));

            // A heart rate of 0 is treated as no pulse recorded, which leaves the optional pulse
            // field empty and its no-value description in place.
            if (heartrate != 0) {
                mPulseValueView.setText(String.valueOf(heartrate));
                mLinearLayout_Item3.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.add_value_description), MainApplication.Companion.applicationContext().getString(R.string.handwriting_item_pulse), String.valueOf(heartrate) + MainApplication.Companion.applicationContext().getString(R.string.record_unit_bpm)));
            }

            // The stored time replaces the current-minute default and is also kept in
            // needUpdateTime, the key used to find this record when it is updated or deleted.
            mCalendarDate.setTimeInMillis(time);
            needUpdateTime = time;
            mNoteView.setText(note);
            // Delete is offered only in edit mode, where needUpdateTime identifies an existing
            // record.
            setSettingButtonEnable(0, R.drawable.component_ico_delete, view -> showDeleteConfirmDialog());
            // Set directly because the watchers that would otherwise refresh these descriptions
            // are attached only after this block runs.
            mLinearLayout_Item1.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.add_value_description), MainApplication.Companion.applicationContext().getString(R.string.hand_bp_systolic), String.valueOf(systolic) + MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg)));
            mLinearLayout_Item2.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.add_value_description), MainApplication.Companion.applicationContext().getString(R.string.hand_bp_diastolic), String.valueOf(diastolic) + MainApplication.Companion.applicationContext().getString(R.string.hand_bp_unit_mmhg)));
        }

        // Built from the final mCalendarDate, so it describes either the current minute or the
        // stored record time.
        mLinearLayoutRecordTime.setContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.set_record_time_description), new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault()).format(mCalendarDate.getTime())));

        textViewDate.setContentDescription(new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault()).format(mCalendarDate.getTime()));

        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
        //display 'DatePickerDialog'
        mLinearLayout_Item4.setOnClickListener(v -> {
            // DatePicker months are zero-based like Calendar.MONTH, so the selected values are
            // copied without adjustment; hour and minute are left as they were.
            DatePickerDialog mDatePicker = new DatePickerDialog(v.getContext(), (datePicker, selectedYear, selectedMonth, selectedDay) -> {
                mCalendarDate.set(Calendar.YEAR, selectedYear);
                mCalendarDate.set(Calendar.MONTH, selectedMonth);
                mCalendarDate.set(Calendar.DAY_OF_MONTH, selectedDay);

                textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));

                mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault()).format(mCalendarDate.getTime())));

                textViewDate.setContentDescription(new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault()).format(mCalendarDate.getTime()));

                setSaveButtonState();
            }, mCalendarDate.get(Calendar.YEAR), mCalendarDate.get(Calendar.MONTH), mCalendarDate.get(Calendar.DAY_OF_MONTH));
            // Capping the picker at the current moment stops the selectable date from moving past
            // today.
            mDatePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            mDatePicker.show();
        });

        // This and the next two watchers only refresh the row's accessibility description; range
        // colouring and save state come from the watchers added in setInputRange.
        mSystolicValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty and is read out as no value.
                if (s.toString().trim().length() == 0) {
                    mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.hand_bp_systolic), getString(R.string.no_value_description)));
                } else {
                    mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.hand_bp_systolic), s.toString() + getString(R.string.hand_bp_unit_mmhg)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mDiastolicValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    mLinearLayout_Item2.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.hand_bp_diastolic), getString(R.string.no_value_description)));
                } else {
                    mLinearLayout_Item2.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.hand_bp_diastolic), s.toString() + getString(R.string.hand_bp_unit_mmhg)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPulseValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    mLinearLayout_Item3.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_pulse), getString(R.string.no_value_description)));
                } else {
                    mLinearLayout_Item3.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_pulse), s.toString() + getString(R.string.record_unit_bpm)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textViewTime.setText(mTimeFormat.format(mCalendarDate.getTime()));
        //display 'TimePickerDialog'
        mLinearLayout_Item5.setOnClickListener(v -> {
            // The picker opens at the time currently shown, not at the system clock.
            showScheduleTimePickerDialog(textViewTime);
        });

        // The note is never validated; editing it only re-evaluates the numeric fields through
        // setSaveButtonState.
        mNoteView.addTextChangedListener(noteWatcher);
    }

    /**
     * Returns the form to empty, editable inputs with the input backgrounds and a disabled save
     * button. Only the displayed date and time text is reset to now; mCalendarDate keeps its
     * value.
     */
    private void clearAllValue() {
        mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item6.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));

        mSystolicValueView.setText("");
        mDiastolicValueView.setText("");
        mPulseValueView.setText("");
        mNoteView.setText("");

        Calendar calendar = Calendar.getInstance();
        textViewDate.setText(mDateFormat.format(calendar.getTime()));
        textViewTime.setText(mTimeFormat.format(calendar.getTime()));

        mSystolicValueView.setEnabled(true);
        mDiastolicValueView.setEnabled(true);
        mPulseValueView.setEnabled(true);
        mNoteView.setEnabled(true);
        textViewDate.setEnabled(true);
        textViewTime.setEnabled(true);

        setFunctionButtonEnableAndColor(0, false, R.string.save_text, false, saveButtonClickListener);
    }

    /**
     * -----------------------------------------------------------
     * functional method
     * -----------------------------------------------------------
     */
    private void setSaveButtonState() {
        // Systolic must be within 40 to 300 and diastolic within 30 to 200, bounds inclusive; an
        // empty field parses as 0 and so fails. Pulse is optional: empty passes, otherwise it must
        // be within 40 to 220. For example 120/80 with no pulse enables save, while 120/80 with
        // pulse 30 keeps it disabled.
        final float systolicValue = (mSystolicValueView.getText().length() > 0) ? Float.parseFloat(mSystolicValueView.getText().toString()) : 0;
        final float diastolicValue = (mDiastolicValueView.getText().length() > 0) ? Float.parseFloat(mDiastolicValueView.getText().toString()) : 0;
        final float pulseValue = (mPulseValueView.getText().length() > 0) ? Float.parseFloat(mPulseValueView.getText().toString()) : 0;


        boolean systolic = false, diastolic = false, pulse = false;

        if ((40 <= systolicValue) && (systolicValue <= 300)) {
            systolic = true;
        }

        if ((30 <= diastolicValue) && (diastolicValue <= 200)) {
            diastolic = true;
        }

        // The length check comes first so an empty pulse passes, since its parsed 0 would
        // otherwise fail the range.
        if (mPulseValueView.getText().length() == 0 || ((40 <= pulseValue) && (pulseValue <= 220))) {
            pulse = true;
        }

        // Both outcomes keep the button at index 0 with the save label; only its enabled state and
        // click handler change.
        if ((systolic) && (diastolic & pulse)) {
            setFunctionButtonEnableAndColor(0, true, R.string.save_text, false, saveButtonClickListener);
        } else {
            setFunctionButtonEnableAndColor(0, false, R.string.save_text, false, saveButtonWarningClickListener);
        }
    }

    /**
     * Save path that inserts or updates keyed only by the selected time; unlike saveAndFinish it
     * does not consult isModify or needUpdateTime.
     */
    private void saveDataAndChangeColor() {
        String pairedWatchSerialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();
        String json = "";

        try {
            // Both values come from mCalendarDate, so the JSON carries the same timestamp twice.
            final long oldSelectDateTime = mCalendarDate.getTimeInMillis();
            final long newSelectDateTime = mCalendarDate.getTimeInMillis();

            json = JsonBloodPressure.createJson(mSystolicValueView.getText().toString(), mDiastolicValueView.getText().toString(),
                    mPulseValueView.getText().toString(), String.valueOf(oldSelectDateTime), String.valueOf(newSelectDateTime), mNoteView.getText().toString());

            Log.d(TAG, "[saveDataAndChangeColor]mCalendarDate.getTime()" + mCalendarDate.getTime() +
                    ", DateFormat= " + mDateFormat.format(mCalendarDate.getTime()) +
                    ", TimeFormat= " + mTimeFormat.format(mCalendarDate.getTime()) +
                    ", selectDate= " + oldSelectDateTime +
                    ", selectTime= " + newSelectDateTime);

            HandwritingRepository handwritingRepository = new HandwritingRepository(HandwritingBloodPressureEditorActivity.this);
            // The lookup window runs from the selected time to one millisecond later, so it
            // targets a record stored at exactly that timestamp.
            HandwritingData[] handwritingDataTime = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_PRESSURE.ordinal(),
                    mCalendarDate.getTimeInMillis(), mCalendarDate.getTimeInMillis() + 1);

            if ((handwritingDataTime == null) || (handwritingDataTime.length == 0)) {
                HandwritingData handwritingData = new HandwritingData();
                handwritingData.setTime(mCalendarDate.getTimeInMillis());
                handwritingData.setDeviceID(pairedWatchSerialNumber);
                handwritingData.setDeviceType(0);
                handwritingData.setType(HandwritingType.BLOOD_PRESSURE.ordinal());
                handwritingData.setData(json);
                handwritingData.setUploadAsus(false);

                handwritingRepository.insertHandwritingData(handwritingData);
            } else {
                // An existing record at this time is updated rather than duplicated; the second
                // call passes false, as setUploadAsus(false) does for inserts.
                handwritingRepository.updateDataFromHandwritingData(pairedWatchSerialNumber, HandwritingType.BLOOD_PRESSURE.ordinal(), mCalendarDate.getTimeInMillis(), json);
                handwritingRepository.updateUploadDataFromHandwritingData(pairedWatchSerialNumber, HandwritingType.BLOOD_PRESSURE.ordinal(), mCalendarDate.getTimeInMillis(), json, false);
            }

            // After writing, the rows switch to the read-only background and the inputs are
            // disabled before the screen closes.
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

            finish();

            // Still runs because finish() only schedules the activity to close.
            setFunctionButtonEnable(4, R.string.save_text, false, saveButtonClickListener);
        } catch (Exception e) {
            Log.e(TAG, "[saveDataAndChangeColor] error" + e.toString());
        }
    }

    /**
     * Handler behind saveButtonClickListener; it builds the same JSON as saveDataAndChangeColor,
     * then chooses between update and insert and closes the screen.
     */
    private void saveAndFinish() {

        String pairedWatchSN = UserConfigs.getInstance().getPairedWatchSerialNumber();

        long oldSelectDateTime = mCalendarDate.getTimeInMillis();
        long newSelectDateTime = mCalendarDate.getTimeInMillis();

        String json = JsonBloodPressure.createJson(mSystolicValueView.getText().toString(), mDiastolicValueView.getText().toString(),
                mPulseValueView.getText().toString(), String.valueOf(oldSelectDateTime), String.valueOf(newSelectDateTime), mNoteView.getText().toString());

        Log.d(TAG, "[saveAndFinish]mCalendarDate.getTime()" + mCalendarDate.getTime() +
                ", DateFormat= " + mDateFormat.format(mCalendarDate.getTime()) +
                ", TimeFormat= " + mTimeFormat.format(mCalendarDate.getTime()) +
                ", selectDate= " + oldSelectDateTime +
                ", selectTime= " + newSelectDateTime);

        HandwritingRepository handwritingRepository = new HandwritingRepository(this);
        // Same one-millisecond window from the selected time, used to detect a record already
        // stored at that exact timestamp.
        HandwritingData[] handwritingDataTime = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_PRESSURE.ordinal(),
                mCalendarDate.getTimeInMillis(), mCalendarDate.getTimeInMillis() + 1);

        // Update when a record already sits at the chosen time or when editing. In edit mode
        // needUpdateTime is the original time, so moving a reading from 08:00 to 09:30 updates the
        // 08:00 row to 09:30; in create mode a collision sets needUpdateTime to the chosen time,
        // so that record is overwritten in place.
        if ((handwritingDataTime != null && handwritingDataTime.length != 0) || isModify) {

            if (!isModify) {
                needUpdateTime = mCalendarDate.getTimeInMillis();
            }

            handwritingRepository.updateHandwritingData(pairedWatchSN, HandwritingType.BLOOD_PRESSURE.ordinal(),
                    needUpdateTime, mCalendarDate.getTimeInMillis(), json, false);
        } else {
            // Otherwise a new row is inserted for the paired watch with device type 0, the blood
            // pressure type ordinal and its upload flag false.
            HandwritingData handwritingData = new HandwritingData();
            handwritingData.setTime(mCalendarDate.getTimeInMillis());
            handwritingData.setDeviceID(pairedWatchSN);
            handwritingData.setDeviceType(0);
            handwritingData.setType(HandwritingType.BLOOD_PRESSURE.ordinal());
            handwritingData.setData(json);
            handwritingData.setUploadAsus(false);

            handwritingRepository.insertHandwritingData(handwritingData);
        }

        finish();
    }

    /**
     * Runs when the disabled save button is tapped: reddens the systolic or diastolic title when
     * that value is empty or out of range. Pulse gets no title warning, and valid titles are not
     * reset here.
     */
    private void setRedTextReminder() {
        final float systolicValue = (mSystolicValueView.getText().length() > 0) ? Float.parseFloat(mSystolicValueView.getText().toString()) : 0;
        final float diastolicValue = (mDiastolicValueView.getText().length() > 0) ? Float.parseFloat(mDiastolicValueView.getText().toString()) : 0;

        boolean systolic = false, diastolic = false;

        if ((40 <= systolicValue) && (systolicValue <= 300)) {
            systolic = true;
        }

        if ((30 <= diastolicValue) && (diastolicValue <= 200)) {
            diastolic = true;
        }

        if (!systolic) {
            systolicTitle.setTextColor(getResources().getColor(R.color.red));
        }

        if (!diastolic) {
            diastolicTitle.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Seeds the picker with the hour and minute parsed from the displayed text; if parsing fails
     * it falls back to the current clock time. For example, text reading 9:05 PM opens the picker
     * at 21:05.
     */
    private void showScheduleTimePickerDialog(TextView showTimeView) {
        Calendar calendar = Calendar.getInstance();

        if (showTimeView != null) {
            try {
                calendar.setTime(mTimeFormat.parse(showTimeView.getText().toString()));
            } catch (Exception e) {
                Log.e(TAG, "[showScheduleTimePickerDialog] error =" + e.toString());
            }
        }

        // The callback changes only hour and minute of mCalendarDate, keeping the chosen date and
        // seconds; the final false argument selects 12-hour mode to match mTimeFormat.
        TimePickerDialog timePickerDialog = new TimePickerDialog(HandwritingBloodPressureEditorActivity.this, (view, hourOfDay, minute) -> {
            mCalendarDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendarDate.set(Calendar.MINUTE, minute);

            showTimeView.setText(mTimeFormat.format(mCalendarDate.getTime()));

            mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault()).format(mCalendarDate.getTime())));

            textViewDate.setContentDescription(new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault()).format(mCalendarDate.getTime()));

            setSaveButtonState();
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    /**
     * -----------------------------------------------------------
     * Listener
     * -----------------------------------------------------------
     */
    private View.OnClickListener saveButtonClickListener = v -> {
        // Field initializers run before onCreate, so both listeners already exist when onCreate
        // and setSaveButtonState hand them to the function button.
        saveAndFinish();
    };

    /**
     * Bound while the form is invalid; tapping only highlights the failing required fields.
     */
    private View.OnClickListener saveButtonWarningClickListener = v -> {
        setRedTextReminder();

    };

    /**
     * Recomputes the save state on note edits, so the button reflects the numeric fields after any
     * change.
     */
    private TextWatcher noteWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setSaveButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable edt) {

        }
    };

    /**
     * Adds a watcher that colours the field's own text red outside minValue to maxValue inclusive
     * and white inside, then recomputes the save state. With systolic 40 to 300, typing 1, 12, 120
     * shows red, red, white.
     */
    private void setInputRange(EditText editText, int minValue, int maxValue) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty systolic or diastolic field clears a red title left by
                // setRedTextReminder, whichever field changed and whether or not its value is in
                // range.
                if (mSystolicValueView.getText().length() > 0) {
                    systolicTitle.setTextColor(getResources().getColor(R.color.white));
                }

                if (mDiastolicValueView.getText().length() > 0) {
                    diastolicTitle.setTextColor(getResources().getColor(R.color.white));
                }

                // Empty text returns before parsing, so the field colour is not re-evaluated
                // here; only the save state is.
                if (s.toString().equals("")) {
                    setSaveButtonState();
                    return;
                }

                // Parsed as an int here, while setSaveButtonState parses floats; both compare
                // against the same bounds.
                int value = Integer.parseInt(s.toString());

                if ((value < minValue) || (value > maxValue)) {
                    editText.setTextColor(HandwritingBloodPressureEditorActivity.this.getResources().getColor(R.color.red));
                } else {
                    editText.setTextColor(HandwritingBloodPressureEditorActivity.this.getResources().getColor(R.color.white));
                }

                setSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * -----------------------------------------------------------
     * Dialog Pop Up
     * -----------------------------------------------------------
     */
    private void showDeleteConfirmDialog() {
        // Reachable only in edit mode, through the delete button set in initialView.
        Log.d(TAG, "showDeleteConfirmDialog: ");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.medicine_delete_dialog_title));
        builder.setPositiveButton(R.string.button_confirm, (dialog, which) -> {
            Log.d(TAG, "showDeleteConfirmDialog onClick: ");

            HandwritingRepository handwritingRepository = new HandwritingRepository(HandwritingBloodPressureEditorActivity.this);
            // Deletes by the paired watch serial, the blood pressure type and needUpdateTime, so a
            // time changed in the pickers but not yet saved does not change which record is
            // removed.
            handwritingRepository.deleteDataFromHandwritingData(UserConfigs.getInstance().getPairedWatchSerialNumber(), HandwritingType.BLOOD_PRESSURE.ordinal(), needUpdateTime);
            finish();
        }).setNegativeButton(R.string.button_cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Dialog buttons exist only after show(), so their colours are applied afterwards.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }
}
