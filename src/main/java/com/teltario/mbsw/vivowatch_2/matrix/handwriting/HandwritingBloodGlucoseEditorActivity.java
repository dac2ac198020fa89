/*
 * Edits one handwritten blood glucose reading: a value, a date and time, a meal period and a note.
 * It then saves the reading through HandwritingRepository as a JSON string built by
 * JsonBloodGlucose and closes. When the launching intent has extras, the screen opens in edit
 * mode: it pre-fills the fields from them, remembers the record's original time and shows a delete
 * button. A single Calendar holds the record timestamp that the date and time pickers change field
 * by field. Every input change re-runs one validity check, which swaps the function button between
 * a real save listener and a listener that marks missing fields in red.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.checkBox.CheckBoxDialog;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HandwritingBloodGlucoseEditorActivity extends BaseActivity {
    /**
     * Log tag made of the shared header prefix and the simple class name.
     */
    private final String TAG = Tag.Companion.getHEADER() + HandwritingBloodGlucoseEditorActivity.class.getSimpleName();

    /**
     * Rows 1 to 5 hold the value, date, time, period and note. Tapping row 2, 3 or 4 opens the
     * date, time or period picker, and each row's content description mirrors its current value
     * for accessibility.
     */
    private ConstraintLayout mLinearLayout_Item1, mLinearLayout_Item2, mLinearLayout_Item3;
    private LinearLayout mLinearLayout_Item4, mLinearLayout_Item5,mLinearLayoutRecordTime;
    private EditText mBloodGlucoseValueView, mNoteView;
    private TextView mPeriodView, textViewDate, textViewTime, bloodGlucoseTitle, periodTitle;
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat = null;
    /**
     * Sole source of the record timestamp. The pickers change only their own fields, and saving,
     * querying and the JSON all read from it.
     */
    private Calendar mCalendarDate = null;
    /**
     * Nine localized period labels. The position of the chosen label, as a string, is what the
     * saved JSON stores.
     */
    private List<String> choicesList = null;
    /**
     * Index of the chosen period as a string, written into the saved JSON. It is loaded from the
     * extras when editing, and otherwise changes only when the period dialog confirms a selection.
     */
    private String mPeriodSelectItemID = "0";
    /**
     * True only when the activity was started with extras, meaning an existing record is being
     * edited rather than a new one added.
     */
    private boolean isModify = false;
    /**
     * Original timestamp of the record being edited, set from the "time" extra. Update and delete
     * locate the stored row by this value, so it must stay unchanged while the user moves the
     * calendar to a new time.
     */
    private long needUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwriting_blood_glucose);
        mCalendarDate = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so every new timestamp falls on a whole minute,
        // which is what the exact-time lookup in saveAndFinish compares against.
        mCalendarDate.set(Calendar.SECOND, 0);
        mCalendarDate.set(Calendar.MILLISECOND, 0);
        mDateFormat = new SimpleDateFormat("MMMM/dd/yyyy, EEE",
                Locale.getDefault());
        mTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        // The list must be filled before initialView runs, because edit mode looks up the period
        // label by index in it.
        choicesList = new ArrayList<String>();
        choicesList.add(RecordParameter.getChoiceItemString(this, 0));
        choicesList.add(RecordParameter.getChoiceItemString(this, 1));
        choicesList.add(RecordParameter.getChoiceItemString(this, 2));
        choicesList.add(RecordParameter.getChoiceItemString(this, 3));
        choicesList.add(RecordParameter.getChoiceItemString(this, 4));
        choicesList.add(RecordParameter.getChoiceItemString(this, 5));
        choicesList.add(RecordParameter.getChoiceItemString(this, 6));
        choicesList.add(RecordParameter.getChoiceItemString(this, 7));
        choicesList.add(RecordParameter.getChoiceItemString(this, 8));

        setTitle(getString(R.string.toolbar_title_blood_glucose),String.format(getString(R.string.edit_title_description), getString(R.string.toolbar_title_blood_glucose)));
        // Save starts disabled with the warning listener attached, since an empty value and an
        // empty period cannot pass setSaveButtonState.
        setFunctionButtonEnableAndColor(0, false, R.string.save_text, false, saveButtonWarningClickListener);
        initialView();
        // Must run after initialView, which assigns the value field. Limits are 10 to 900, the
        // same bounds that setSaveButtonState and setRedTextReminder check.
        setInputRange(mBloodGlucoseValueView, 10, 900);
    }

    /**
     * The note is not part of the validity check; editing it only re-runs setSaveButtonState so
     * the button stays in sync with the other fields.
     */
    private TextWatcher noteWatcher =
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setSaveButtonState();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            };

    private void initialView() {
        mLinearLayout_Item1 = findViewById(R.id.LinearLayout_Item1);
        mLinearLayout_Item2 = findViewById(R.id.LinearLayout_Item2);
        mLinearLayout_Item3 = findViewById(R.id.LinearLayout_Item3);
        mLinearLayout_Item4 = findViewById(R.id.LinearLayout_Item4);
        mLinearLayout_Item5 = findViewById(R.id.LinearLayout_Item5);
        mLinearLayoutRecordTime = findViewById(R.id.linear_layout_record_time);
        bloodGlucoseTitle = findViewById(R.id.textView_BloodGlucose);
        mBloodGlucoseValueView = findViewById(R.id.editText_bloodGlucose);
        textViewDate = findViewById(R.id.textView_Date);
        textViewTime = findViewById(R.id.textView_Time);
        periodTitle = findViewById(R.id.period_title);
        mPeriodView = findViewById(R.id.textView_period);
        mNoteView = findViewById(R.id.editText_Note);

        // Default accessibility texts for a blank form; edit mode replaces the value and period
        // descriptions below.
        mLinearLayout_Item1.setContentDescription(   String.format(getString(R.string.add_value_description), getString(R.string.toolbar_title_blood_glucose), getString(R.string.no_value_description)));
        mLinearLayout_Item4.setContentDescription(String.format(getString(R.string.set_of_period), getString(R.string.no_value_description)));
        mLinearLayout_Item5.setContentDescription(String.format(getString(R.string.add_note_description), getString(R.string.input_frame_description)));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isModify = true;
            // The reading arrives as a double and is truncated by the cast, so 125.7 is shown as
            // 125.
            int mBloodGlucoseValue = (int) bundle.getDouble("bloodglucose");
            long recordTime = bundle.getLong("time");
            String period = bundle.getString("period");
            String note = bundle.getString("note");
            mBloodGlucoseValueView.setText(String.valueOf(mBloodGlucoseValue));
            mCalendarDate.setTimeInMillis(recordTime);
            // The "period" extra must be a decimal index from 0 to 8. Anything else makes parseInt
            // or the list lookup throw here.
            mPeriodView.setText(choicesList.get(Integer.parseInt(period)));
            // Keeps the stored index, so saving without reopening the period dialog writes the
            // same period back.
            mPeriodSelectItemID = period;
            mNoteView.setText(note);
            needUpdateTime = recordTime;
            // The delete button is installed only in edit mode, the only mode where needUpdateTime
            // holds a record time.
            setSettingButtonEnable(0, R.drawable.component_ico_delete, v -> {
                showDeleteConfirmDialog();
            });
            mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.toolbar_title_blood_glucose),String.valueOf(mBloodGlucoseValue)+getString(R.string.record_unit_glucose)));
            mLinearLayout_Item4.setContentDescription(String.format(getString(R.string.set_of_period), choicesList.get(Integer.parseInt(period))));
        }
        // Spoken descriptions use short month names, while the visible date uses the full month
        // name from mDateFormat.
        SimpleDateFormat mDescriptionTimeFormat = new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault());
        mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), mDescriptionTimeFormat.format(mCalendarDate.getTime())));
        SimpleDateFormat mDescriptionDateFormat = new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault());
        textViewDate.setContentDescription(mDescriptionDateFormat.format(mCalendarDate.getTime()));

        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
        mLinearLayout_Item2.setOnClickListener(v -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                v.getContext(),
                (DatePicker view, int year, int month, int day) -> {
                    mCalendarDate.set(Calendar.YEAR, year);
                    mCalendarDate.set(Calendar.MONTH, month);
                    mCalendarDate.set(Calendar.DAY_OF_MONTH, day);
                    textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
                    SimpleDateFormat mDescriptionTimeFormat1 = new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault());
                    mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), mDescriptionTimeFormat1.format(mCalendarDate.getTime())));
                    SimpleDateFormat mDescriptionDateFormat1 = new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault());
                    textViewDate.setContentDescription(mDescriptionDateFormat1.format(mCalendarDate.getTime()));
                    setSaveButtonState();
                },
                mCalendarDate.get(Calendar.YEAR),
                mCalendarDate.get(Calendar.MONTH),
                mCalendarDate.get(Calendar.DAY_OF_MONTH)
                );
            // Dates after today cannot be picked. The time of day is set separately and is not
            // limited by this.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        });
        textViewTime.setText(mTimeFormat.format(mCalendarDate.getTime()));
        mLinearLayout_Item3.setOnClickListener(v -> showScheduleTimePickerDialog(textViewTime));

        mLinearLayout_Item4.setOnClickListener(
            v -> {
                // Opens a single-choice list over the nine period labels. A selection takes effect
                // only when confirmed.
                CheckBoxDialog cd = new CheckBoxDialog(this, choicesList);
                cd.setTitle(getString(R.string.medication_period));

                cd.setPositiveButton(
                    getResources().getString(R.string.m_btn_confirm),
                    (dialog, whichButton) -> {
                        try {
                            // An ID of -1 means nothing is selected, and then the earlier period
                            // and mPeriodSelectItemID stay as they were.
                            if (cd.getSelectedItemID() != -1) {
                                mPeriodView.setText(choicesList.get(cd.getSelectedItemID()));
                                mLinearLayout_Item4.setContentDescription(String.format(getString(R.string.set_of_period), choicesList.get(cd.getSelectedItemID())));
                                // Undoes the red highlight that setRedTextReminder puts on the
                                // period title once a label is shown.
                                if (mPeriodView.getText().length() > 0) {
                                    periodTitle.setTextColor(
                                            getResources().getColor(R.color.white));
                                }
                                mPeriodSelectItemID = String.valueOf(cd.getSelectedItemID());
                            }
                        } catch (Exception e) {
                            // A failure while applying the choice is only logged.
                            // setSaveButtonState still runs below, so the button reflects whatever
                            // was applied.
                            Log.e(TAG, "[mPeriodView] error=" + e.toString());
                        }
                        setSaveButtonState();
                    })
                    .setNegativeButton(getResources().getString(R.string.m_btn_cancel), null);
                cd.show();
            });

            // Updates only the value row's spoken description. A blank or whitespace-only entry
            // reads as "no value", and otherwise the text is followed by the glucose unit, for
            // example "120" plus the unit string.
            mBloodGlucoseValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               if(s.toString().trim().length()==0){
                   mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.toolbar_title_blood_glucose), getString(R.string.no_value_description)));
               }
               else{
                   mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.toolbar_title_blood_glucose), s.toString()+getString(R.string.record_unit_glucose)));
               }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
            });
        // The note watcher is attached last, after edit mode has already set the note text.
        mNoteView.addTextChangedListener(noteWatcher);
    }

    private void clearAllValue() {
        mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mBloodGlucoseValueView.setText("");
        mNoteView.setText("");
        mPeriodView.setText("");
        final Calendar c = Calendar.getInstance();
        textViewDate.setText(mDateFormat.format(c.getTime()));
        textViewTime.setText(mTimeFormat.format(c.getTime()));
        mBloodGlucoseValueView.setEnabled(true);
        mNoteView.setEnabled(true);
        mLinearLayout_Item4.setEnabled(true);
        textViewDate.setEnabled(true);
        textViewTime.setEnabled(true);
        setFunctionButtonEnable(0, R.string.save_text, false,saveButtonClickListener);
    }

    /**
     * Runs after every value, date, time, period or note change. It enables the real save listener
     * only when the value is within 10 to 900 and a period label is shown.
     */
    private void setSaveButtonState() {
        // An empty field counts as 0, which fails the range check, so a blank value always keeps
        // save disabled.
        int mBloodGlucoseValue = 0;
        if (mBloodGlucoseValueView.getText().length() > 0)
            mBloodGlucoseValue = Integer.parseInt(mBloodGlucoseValueView.getText().toString());

        // True when no period label is shown, which blocks saving below.
        boolean isValidPeriod = mPeriodView.getText().equals("");

        // Example: a value of "120" with a chosen period enables save. "9", "901" or no period
        // keep the disabled state and the warning listener.
        if (10 <= mBloodGlucoseValue && mBloodGlucoseValue <= 900 && (!isValidPeriod)) {
            setFunctionButtonEnableAndColor(0, true, R.string.save_text, false, saveButtonClickListener);
        }
        else{
            setFunctionButtonEnableAndColor(0, false, R.string.save_text, false, saveButtonWarningClickListener);
        }
    }


    private void saveDataAndChangeColor() {
        String serialID = UserConfigs.getInstance().getPairedWatchSerialNumber();
        try {
            long selectDate = mCalendarDate.getTimeInMillis();
            long selectTime = mCalendarDate.getTimeInMillis();
            String str = JsonBloodGlucose.createJson(
                    mBloodGlucoseValueView.getText().toString(),
                    String.valueOf(selectDate),
                    String.valueOf(selectTime),
                    mPeriodSelectItemID,
                    mNoteView.getText().toString());

            Log.d(TAG,
                    "[saveDataAndChangeColor]mCalendarDate.getTime()" +
                            mCalendarDate.getTime() +
                            ", DateFormat= " +
                            mDateFormat.format(mCalendarDate.getTime())+
                            ", TimeFormat= " +
                            mTimeFormat.format(mCalendarDate.getTime())+
                            ", selectDate= " +
                            selectDate+
                            ", selectTime= " +
                            selectTime);

            HandwritingRepository repository = new HandwritingRepository(this);
            HandwritingData[] data = repository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_GLUCOSE.ordinal(), mCalendarDate.getTimeInMillis(), mCalendarDate.getTimeInMillis() + 1);

            if (data == null || data.length == 0) {
                HandwritingData insertData = new HandwritingData();
                insertData.setTime(mCalendarDate.getTimeInMillis());
                insertData.setDeviceID(serialID);
                insertData.setDeviceType(0);
                insertData.setType(HandwritingType.BLOOD_GLUCOSE.ordinal());
                insertData.setData(str);
                insertData.setUploadAsus(false);
                repository.insertHandwritingData(insertData);
            } else {
                repository.updateDataFromHandwritingData(serialID, HandwritingType.BLOOD_GLUCOSE.ordinal(), mCalendarDate.getTimeInMillis(), str);
                repository.updateUploadDataFromHandwritingData(serialID, HandwritingType.BLOOD_GLUCOSE.ordinal(), mCalendarDate.getTimeInMillis(), str,false);
            }
            mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mBloodGlucoseValueView.setEnabled(false);
            mNoteView.setEnabled(false);
            mLinearLayout_Item4.setEnabled(false);
            textViewDate.setEnabled(false);
            textViewTime.setEnabled(false);
            setFunctionButtonEnable(4, R.string.save_text, false, saveButtonClickListener);
        } catch (Exception e) {
            Log.e(TAG, "[saveDataAndChangeColor] error" + e.toString());
        }
    }

    /**
     * Builds the JSON from the current fields, writes it as an update or an insert, then closes
     * the screen. The value, period index and note come straight from the views and
     * mPeriodSelectItemID, and both time arguments are the same calendar millis.
     */
    private void saveAndFinish() {
        String serialID = UserConfigs.getInstance().getPairedWatchSerialNumber();
        long selectDate = mCalendarDate.getTimeInMillis();
        long selectTime = mCalendarDate.getTimeInMillis();
        String str = JsonBloodGlucose.createJson(
                mBloodGlucoseValueView.getText().toString(),
                String.valueOf(selectDate),
                String.valueOf(selectTime),
                mPeriodSelectItemID,
                mNoteView.getText().toString());

        Log.d(TAG,
                "[saveAndFinish]mCalendarDate.getTime()" +
                        mCalendarDate.getTime() +
                        ", DateFormat= " +
                        mDateFormat.format(mCalendarDate.getTime())+
                        ", TimeFormat= " +
                        mTimeFormat.format(mCalendarDate.getTime())+
                        ", selectDate= " +
                        selectDate+
                        ", selectTime= " +
                        selectTime);

        HandwritingRepository repository = new HandwritingRepository(this);
        // Looks for an existing blood glucose row whose time falls between the selected timestamp
        // and one millisecond later, which in practice is a row saved at exactly this minute.
        HandwritingData[] data = repository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.BLOOD_GLUCOSE.ordinal(), mCalendarDate.getTimeInMillis(), mCalendarDate.getTimeInMillis() + 1);

        // An update happens in two cases: editing an existing record, or adding a new one at a
        // minute that already has a row, which is then overwritten rather than duplicated.
        if ((data != null && data.length != 0) || isModify) {
            // For a new entry that collides with an existing row, the lookup key becomes the
            // selected time itself. When editing, needUpdateTime keeps the original time, so the
            // row can be moved to a new date or time.
            if(!isModify){
                needUpdateTime =  mCalendarDate.getTimeInMillis();
            }
            // Passes the old time as the lookup key, the new time, the new JSON and false for the
            // upload flag.
            repository.updateHandwritingData(serialID, HandwritingType.BLOOD_GLUCOSE.ordinal(), needUpdateTime, mCalendarDate.getTimeInMillis(), str,false);
        } else {
            // No existing row and not editing, so a fresh row is inserted with device type 0, the
            // paired watch serial, and the upload flag false.
            HandwritingData insertData = new HandwritingData();
            insertData.setTime(mCalendarDate.getTimeInMillis());
            insertData.setDeviceID(serialID);
            insertData.setDeviceType(0);
            insertData.setType(HandwritingType.BLOOD_GLUCOSE.ordinal());
            insertData.setData(str);
            insertData.setUploadAsus(false);
            repository.insertHandwritingData(insertData);
        }
        // The screen closes whichever branch ran.
        finish();
    }

    /**
     * Attached only while setSaveButtonState finds the input valid.
     */
    private View.OnClickListener saveButtonClickListener =
            (view) -> {
            saveAndFinish();
                    };



    /**
     * Attached while input is invalid, so a tap on save points out which fields are missing
     * instead of saving.
     */
    private View.OnClickListener saveButtonWarningClickListener =
            (view) -> {
                setRedTextReminder();
            };

    /**
     * Applies the same two checks as setSaveButtonState and turns each failing title red. The
     * titles go back to white when a value is typed or a period is confirmed.
     */
    private void setRedTextReminder() {
        int mBloodGlucoseValue = 0;
        if (mBloodGlucoseValueView.getText().length() > 0)
            mBloodGlucoseValue = Integer.parseInt(mBloodGlucoseValueView.getText().toString());

        boolean isValidPeriod = mPeriodView.getText().equals("");

        if (!(10 <= mBloodGlucoseValue && mBloodGlucoseValue <= 900))
            bloodGlucoseTitle.setTextColor(
                    getResources().getColor(R.color.red));
        if (isValidPeriod)
            periodTitle.setTextColor(
                    getResources().getColor(R.color.red));

    }


    // Create a TimePickerDialog and initially set their values.
    private void showScheduleTimePickerDialog(TextView view) {
        // Starts from the current time, which is the fallback if the shown time cannot be parsed.
        Calendar currentTime = Calendar.getInstance();

        if (view != null) {
            try {
                // Parsing the displayed "h:mm a" text seeds the picker with the time already on
                // screen. Only its hour and minute are read below.
                currentTime.setTime(mTimeFormat.parse(view.getText().toString()));
            } catch (Exception e) {
                Log.e(TAG, "[showScheduleTimePickerDialog] error =" + e.toString());
            }
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(
            this,
            (TimePicker picker, int hour, int minute) -> {
                // Only hour and minute change, so the chosen date and the zeroed seconds are kept.
                mCalendarDate.set(Calendar.HOUR_OF_DAY, hour);
                mCalendarDate.set(Calendar.MINUTE, minute);
                view.setText(mTimeFormat.format(mCalendarDate.getTime()));
                SimpleDateFormat mDescriptionTimeFormat = new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault());
                mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), mDescriptionTimeFormat.format(mCalendarDate.getTime())));
                SimpleDateFormat mDescriptionDateFormat = new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault());
                textViewDate.setContentDescription(mDescriptionDateFormat.format(mCalendarDate.getTime()));
                setSaveButtonState();
            },
            currentTime.get(Calendar.HOUR_OF_DAY),
            currentTime.get(Calendar.MINUTE),
            false // boolean is24HourView
        );
        timePickerDialog.show();
    }

    /**
     * Watches the field on every keystroke. It resets the title color, colors the digits white
     * inside min to max and red outside, and then re-evaluates save.
     */
    private void setInputRange(EditText editText, int min, int max) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed character clears the red title that setRedTextReminder may have set.
                if (s.length() > 0) {
                    bloodGlucoseTitle.setTextColor(getResources().getColor(R.color.white));
                }
                if (!s.toString().equals("")) {
                    // Example with min 10 and max 900: typing "9" turns the text red, and "95"
                    // turns it white again.
                    int number = Integer.parseInt(s.toString());
                    if (min <= number && number <= max){
                        editText.setTextColor(getResources().getColor(R.color.white));

                    }
                    else{
                        editText.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                // Runs even when the field is emptied, so clearing the value disables save.
                setSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Asks for confirmation before removing the record being edited.
     */
    private void showDeleteConfirmDialog() {
        Log.d(TAG, "showDeleteConfirmDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.medicine_delete_dialog_title));

        builder.setPositiveButton(
                        R.string.button_confirm,
                        (dialog, id) -> {
                            Log.d(TAG, "showDeleteConfirmDialog onClick: ");
                            HandwritingRepository handRepository = new HandwritingRepository(this);
                            // Deletes the blood glucose row for the paired watch at
                            // needUpdateTime, the record's original time, even if the pickers have
                            // since changed the calendar.
                            handRepository.deleteDataFromHandwritingData(UserConfigs.getInstance().getPairedWatchSerialNumber(),HandwritingType.BLOOD_GLUCOSE.ordinal(),needUpdateTime);
                            // Closes the editor right after the delete, so the screen never shows
                            // a removed record.
                            finish();
                        })
                .setNegativeButton(R.string.button_cancel, null);

        // Create the AlertDialog object
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's button views exist only once it is shown, so the colors are applied after
        // show().
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.calendar_color));
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.calendar_color));
    }
}
