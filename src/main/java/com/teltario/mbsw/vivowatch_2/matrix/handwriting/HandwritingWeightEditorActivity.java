/*
 * Lets the user add or edit a single weight record, made of weight, optional body fat, BMI, a note
 * and a minute-precise timestamp, and writes it through HandwritingRepository under the WEIGHT
 * handwriting type. onCreate builds the formats and the shared Calendar. initialView then wires
 * the views and, when the activity is launched with extras, switches into modify mode with the
 * record's values and a delete action. TextWatchers on the numeric fields color out-of-range
 * input, keep accessibility descriptions current and call setSaveButtonState, which swaps the save
 * button between saving and highlighting the weight label. The weight watcher also derives BMI
 * from the stored profile height, while the date and time pickers edit the same Calendar that
 * saveAndFinish stores.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HandwritingWeightEditorActivity extends BaseActivity {
    private final String TAG = Tag.Companion.getHEADER() + HandwritingWeightEditorActivity.class.getSimpleName();
    /**
     * Rows 1 to 3 and row 6 carry accessibility descriptions for weight, body fat, BMI and the
     * note.
     */
    private ConstraintLayout mLinearLayout_Item1;
    private ConstraintLayout mLinearLayout_Item2;
    private ConstraintLayout mLinearLayout_Item3;
    private ConstraintLayout mLinearLayout_Item4;
    private ConstraintLayout mLinearLayout_Item5;
    private ConstraintLayout mLinearLayout_Item6;
    private LinearLayout mLinearLayoutRecordTime;
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat = null;
    /**
     * Single source of the record's timestamp: created at now with seconds and milliseconds
     * zeroed, overwritten from the "time" extra in modify mode, and edited piecewise by the date
     * and time pickers; saveAndFinish stores its millis as the record time.
     */
    private Calendar mCalendarDate = null;
    private EditText mWeightValueView;
    private EditText mBodyFatValueView;
    private EditText mBMIValueView;
    private EditText mNoteView;
    private TextView textViewDate;
    private TextView textViewTime;
    /**
     * Set only when the activity starts with any extras; it stops saveAndFinish from inserting and
     * makes it move the record found at needUpdateTime instead.
     */
    private boolean isModify = false;
    /**
     * Timestamp that identifies the record to update or delete: the original "time" extra in
     * modify mode, or the chosen time when an add collides with an existing record.
     */
    private long needUpdateTime;
    private TextView weightTitle;
    private TextView bodyFatTitle;
    private TextView bmiTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.toolbar_title_weight), String.format(getString(R.string.edit_title_description), getString(R.string.toolbar_title_weight)));
        // Save starts disabled with the warning listener, so a tap before any valid input only
        // reddens the weight label.
        setFunctionButtonEnableAndColor(0, false, R.string.save_text, false, saveButtonWarningClickListener);

        setContentView(R.layout.handwriting_weight);

        mCalendarDate = Calendar.getInstance();
        // Zeroing seconds and milliseconds means two records saved for the same picked minute
        // share one exact timestamp, which the one-millisecond lookup window in saveAndFinish then
        // matches.
        mCalendarDate.set(Calendar.SECOND, 0);
        mCalendarDate.set(Calendar.MILLISECOND, 0);
        mDateFormat = new SimpleDateFormat("MMMM/dd/yyyy, EEE", Locale.getDefault());
        mTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

        // initialView runs before the range and BMI watchers are attached, so values prefilled
        // from extras neither color fields nor enable saving until a field, the date or the time
        // changes.
        initialView();

        // Weight must be 2 to 300, body fat and BMI 1 to 99.9; these bounds must stay in step with
        // the literal ones in setSaveButtonState and setRedTextReminder.
        setInputRange(mWeightValueView, 2f, 300f);
        setInputRange(mBodyFatValueView, 1f, 99.9f);
        setInputRange(mBMIValueView, 1f, 99.9f);

        // Registered after setInputRange, so on each weight edit the range watcher runs first and
        // this BMI watcher second, and its BMI setText then fires the BMI field's own range
        // watcher.
        setBmiTextChanged(mWeightValueView, mBMIValueView);

    }

    private void initialView() {
        mLinearLayout_Item1 = findViewById(R.id.LinearLayout_Item1);
        mLinearLayout_Item2 = findViewById(R.id.LinearLayout_Item2);
        mLinearLayout_Item3 = findViewById(R.id.LinearLayout_Item3);
        mLinearLayout_Item4 = findViewById(R.id.LinearLayout_Item4);
        mLinearLayout_Item5 = findViewById(R.id.LinearLayout_Item5);
        mLinearLayout_Item6 = findViewById(R.id.LinearLayout_Item6);
        mLinearLayoutRecordTime = findViewById(R.id.linear_layout_record_time);
        mWeightValueView = findViewById(R.id.editText_weight);
        mBodyFatValueView = findViewById(R.id.editText_body_fat);
        mBMIValueView = findViewById(R.id.editText_bmi);
        textViewDate = findViewById(R.id.textView_Date);
        textViewTime = findViewById(R.id.textView_Time);
        mNoteView =  findViewById(R.id.editText_Note);
        weightTitle = findViewById(R.id.textView_WeightItem);
        bodyFatTitle = findViewById(R.id.textView_BodyFatItem);
        bmiTitle = findViewById(R.id.textView_BMItem);

        // Default descriptions announce each field as empty; the per-field watchers below replace
        // them as the text changes.
        mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_weight), getString(R.string.no_value_description)));
        mLinearLayout_Item2.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_body_fat), getString(R.string.no_value_description)));
        mLinearLayout_Item3.setContentDescription(String.format(getString(R.string.body_mass_index_description), getString(R.string.no_value_description)));
        mLinearLayout_Item6.setContentDescription(String.format(getString(R.string.add_note_description), getString(R.string.input_frame_description)));

        // Any extras bundle, even one without the record keys, puts the screen in modify mode; the
        // "time" extra must then be a decimal millisecond string, since Long.parseLong rejects
        // null or non-numeric text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isModify = true;
            String modifyWeight = bundle.getString("weight");
            String modifyBodyFat = bundle.getString("body_fat");
            String modifyBMI = bundle.getString("bmi");
            String modifyTime = bundle.getString("time");
            String modifyNote = bundle.getString("note");
            mWeightValueView.setText(modifyWeight);
            mBodyFatValueView.setText(modifyBodyFat);
            mBMIValueView.setText(modifyBMI);
            mCalendarDate.setTimeInMillis(Long.parseLong(modifyTime));
            mNoteView.setText(modifyNote);
            needUpdateTime = Long.parseLong(modifyTime);
            // The delete action is added only in modify mode, so showDeleteConfirmDialog always
            // runs with needUpdateTime taken from the extras.
            setSettingButtonEnable(0, R.drawable.component_ico_delete, v -> showDeleteConfirmDialog());
            mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_weight), modifyWeight + getString(R.string.record_unit_kg)));
            mLinearLayout_Item2.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_body_fat), modifyBodyFat + getString(R.string.record_unit_percent)));
            mLinearLayout_Item3.setContentDescription(String.format(getString(R.string.body_mass_index_description), modifyBMI));
        }

        // The spoken record time uses an abbreviated month and includes the time of day, while the
        // visible date text uses the full month name from mDateFormat.
        mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault()).format(mCalendarDate.getTime())));
        textViewDate.setContentDescription(new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault()).format(mCalendarDate.getTime()));
        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
        // The date picker opens on the calendar's current date and changes only year, month and
        // day, leaving the picked hour and minute in place.
        textViewDate.setOnClickListener(v -> {
            DatePickerDialog mydatepickerdialog = new DatePickerDialog(v.getContext(), (view, year, month, dayOfMonth) -> {
                mCalendarDate.set(Calendar.YEAR, year);
                mCalendarDate.set(Calendar.MONTH, month);
                mCalendarDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
                mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault()).format(mCalendarDate.getTime())));
                textViewDate.setContentDescription(new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault()).format(mCalendarDate.getTime()));
                // Rechecking here lets a date change enable saving for values that were prefilled
                // without firing the range watchers.
                setSaveButtonState();
            }, mCalendarDate.get(Calendar.YEAR), mCalendarDate.get(Calendar.MONTH), mCalendarDate.get(Calendar.DAY_OF_MONTH));
            mydatepickerdialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());  // 禁選未來日期
            mydatepickerdialog.show();
        });

        //體重
        mWeightValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text is announced as no value; otherwise the raw text
                // is announced followed by the kilogram unit string.
                if (s.toString().trim().length() == 0) {
                    mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_weight), getString(R.string.no_value_description)));
                } else {
                    mLinearLayout_Item1.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_weight), s.toString() + getString(R.string.record_unit_kg)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //體脂
        mBodyFatValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as weight, with the percent unit string.
                if (s.toString().trim().length() == 0) {
                    mLinearLayout_Item2.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_body_fat), getString(R.string.no_value_description)));
                } else {
                    mLinearLayout_Item2.setContentDescription(String.format(getString(R.string.add_value_description), getString(R.string.handwriting_item_body_fat), s.toString() + getString(R.string.record_unit_percent)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //BMI
        mBMIValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // BMI is announced without any unit.
                if (s.toString().trim().length() == 0) {
                    mLinearLayout_Item3.setContentDescription(String.format(getString(R.string.body_mass_index_description), getString(R.string.no_value_description)));
                }else {
                    mLinearLayout_Item3.setContentDescription(String.format(getString(R.string.body_mass_index_description), s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The time text is both display and input: showScheduleTimePickerDialog parses it back
        // with mTimeFormat to seed the picker.
        textViewTime.setText(mTimeFormat.format(mCalendarDate.getTime()));
        textViewTime.setOnClickListener(v -> showScheduleTimePickerDialog(textViewTime));

        // Unlike the numeric fields, the note only triggers a save-state recheck, with no range or
        // accessibility handling.
        mNoteView.addTextChangedListener(noteWatcher);
    }

    private void clearAllValue() {
        mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item6.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mWeightValueView.setText("");
        mBodyFatValueView.setText("");
        mBMIValueView.setText("");
        mNoteView.setText("");
        Calendar date = Calendar.getInstance();
        textViewDate.setText(mDateFormat.format(date.getTime()));
        textViewTime.setText(mTimeFormat.format(date.getTime()));
        mWeightValueView.setEnabled(true);
        mBodyFatValueView.setEnabled(true);
        mBMIValueView.setEnabled(true);
        mNoteView.setEnabled(true);
        textViewDate.setEnabled(true);
        textViewTime.setEnabled(true);
        setFunctionButtonEnable(0, R.string.save_text, false, saveButtonClickListener);
    }


    private TextWatcher noteWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Editing the note can enable saving when the numeric fields already hold valid
            // values.
            setSaveButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Enables saving only when weight is 2 to 300, BMI is 1 to 99.9 and body fat is either empty
     * or 1 to 99.9; an empty weight or BMI stays 0 and so fails. Example: weight "65", body fat ""
     * and BMI "22.49" install the save listener, while weight "1.5" keeps the warning listener.
     */
    private void setSaveButtonState() {
        boolean weightValueInRange, bodyFatValueInRange, bmiValueInRange;
        boolean isWeightValueInRange, isBodyFatValueInRange, isBmiValueInRange;
        float weightValue = 0, bodyFatValue = 0, bmiValue = 0;

        if (0 < mWeightValueView.getText().length()) {
            weightValue = Float.parseFloat(mWeightValueView.getText().toString());
        }

        if (0 < mBodyFatValueView.getText().length()) {
            bodyFatValue = Float.parseFloat(mBodyFatValueView.getText().toString());
        }

        if (0 < mBMIValueView.getText().length()) {
            bmiValue = Float.parseFloat(mBMIValueView.getText().toString());
        }

        weightValueInRange = 2f <= weightValue && weightValue <= 300f ? true : false;
        // Body fat alone is optional: an empty field passes, whereas its default of 0 would
        // otherwise fail the lower bound.
        bodyFatValueInRange = mBodyFatValueView.getText().length() == 0 || (1f <= bodyFatValue && bodyFatValue <= 99.9f) ? true : false;
        bmiValueInRange = 1f <= bmiValue && bmiValue <= 99.9f ? true : false;

        isWeightValueInRange = weightValueInRange;
        isBodyFatValueInRange = bodyFatValueInRange;
        isBmiValueInRange = bmiValueInRange;

        // Each outcome installs its matching listener, so an enabled button saves and a disabled
        // one only shows the reminder.
        if (isWeightValueInRange & isBodyFatValueInRange & isBmiValueInRange) {
            setFunctionButtonEnableAndColor(0, true, R.string.save_text, false, saveButtonClickListener);
        } else {
            setFunctionButtonEnableAndColor(0, false, R.string.save_text, false,saveButtonWarningClickListener);
        }
    }


    /**
     * Bound to the save button only while setSaveButtonState finds all values in range.
     */
    private View.OnClickListener saveButtonClickListener = view -> saveAndFinish();

    /**
     * Bound while any value is out of range or a required one is missing.
     */
    private View.OnClickListener saveButtonWarningClickListener = view -> setRedTextReminder();


    private void saveDataAndChangeColor() {
        String watchBtAddress = UserConfigs.getInstance().getPairedWatchSerialNumber();
        try {
            long selectDate = mCalendarDate.getTimeInMillis();
            long selectTime = mCalendarDate.getTimeInMillis();
            String weightContent = JsonWeight.createJson(mWeightValueView.getText().toString(), mBodyFatValueView.getText().toString(),
                    mBMIValueView.getText().toString(), String.valueOf(selectDate), String.valueOf(selectTime), mNoteView.getText().toString());
            Log.d(TAG, "[saveDataAndChangeColor] = mCalendarDate.getTime()" + mCalendarDate.getTime() + ", DateFormat= " + mDateFormat.format
                    (mCalendarDate.getTime()) + ", TimeFormat= " + mTimeFormat.format(mCalendarDate.getTime()) + ", selectDate= " + selectDate + ", selectTime= " + selectTime);

            HandwritingRepository handwritingRepository = new HandwritingRepository(this);
            HandwritingData[] handwritingData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.WEIGHT.ordinal()
                    , mCalendarDate.getTimeInMillis(), mCalendarDate.getTimeInMillis() + 1);
            if (handwritingData == null || handwritingData.length == 0) {
                HandwritingData data = new HandwritingData();
                data.setTime(mCalendarDate.getTimeInMillis());
                data.setDeviceID(watchBtAddress);
                data.setDeviceType(0);
                data.setType(HandwritingType.WEIGHT.ordinal());
                data.setData(weightContent);
                data.setUploadAsus(false);
                handwritingRepository.insertHandwritingData(data);
            } else {
                handwritingRepository.updateDataFromHandwritingData(watchBtAddress, HandwritingType.WEIGHT.ordinal(), mCalendarDate.getTimeInMillis(), weightContent);
                handwritingRepository.updateUploadDataFromHandwritingData(watchBtAddress, HandwritingType.WEIGHT.ordinal(), mCalendarDate.getTimeInMillis(), weightContent, false);
            }
            mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mLinearLayout_Item6.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
            mWeightValueView.setEnabled(false);
            mBodyFatValueView.setEnabled(false);
            mBMIValueView.setEnabled(false);
            mNoteView.setEnabled(false);
            textViewDate.setEnabled(false);
            textViewTime.setEnabled(false);
            setFunctionButtonEnable(4, R.string.save_text, false, saveButtonClickListener);

        } catch (Exception e) {
            Log.e(TAG, "[saveDataAndChangeColor] error" + e.toString());
        }
    }

    /**
     * Builds the JSON payload, then chooses between insert and update by looking up a WEIGHT
     * record in the one-millisecond window starting at the calendar time.
     */
    private void saveAndFinish() {
        String watchBtAddress = UserConfigs.getInstance().getPairedWatchSerialNumber();
        // Date and time both come from the same calendar millis and are stored twice in the
        // payload.
        long selectDate = mCalendarDate.getTimeInMillis();
        long selectTime = mCalendarDate.getTimeInMillis();
        String weightContent = JsonWeight.createJson(mWeightValueView.getText().toString(), mBodyFatValueView.getText().toString(),
                mBMIValueView.getText().toString(), String.valueOf(selectDate), String.valueOf(selectTime), mNoteView.getText().toString());
        Log.d(TAG, "[saveAndFinish] = mCalendarDate.getTime()" + mCalendarDate.getTime() + ", DateFormat= " + mDateFormat.format(mCalendarDate.getTime()) +
                ", TimeFormat= " + mTimeFormat.format(mCalendarDate.getTime()) + ", selectDate= " + selectDate + ", selectTime= " + selectTime);

        HandwritingRepository handwritingRepository = new HandwritingRepository(this);
        HandwritingData[] handwritingData = handwritingRepository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.WEIGHT.ordinal()
                , mCalendarDate.getTimeInMillis(), mCalendarDate.getTimeInMillis() + 1);
        // Insert only for a new record whose minute is free. Example: adding at 08:30 when no
        // WEIGHT record exists at that millisecond inserts a fresh row with the paired watch
        // serial number as device ID, device type 0 and the upload flag cleared.
        if ((handwritingData == null || handwritingData.length == 0) && !isModify) {
            HandwritingData data = new HandwritingData();
            data.setTime(mCalendarDate.getTimeInMillis());
            data.setDeviceID(watchBtAddress);
            data.setDeviceType(0);
            data.setType(HandwritingType.WEIGHT.ordinal());
            data.setData(weightContent);
            data.setUploadAsus(false);
            handwritingRepository.insertHandwritingData(data);
        } else {
            // In add mode a collision makes needUpdateTime the chosen time, so the existing record
            // at that minute is overwritten in place; in modify mode it keeps the original time,
            // so the edited record moves from its old timestamp to the new one.
            if (!isModify) {
                needUpdateTime = mCalendarDate.getTimeInMillis();
            }
            handwritingRepository.updateHandwritingData(watchBtAddress, HandwritingType.WEIGHT.ordinal(), needUpdateTime, mCalendarDate.getTimeInMillis(), weightContent, false);
        }
        finish();
    }



    /**
     * Runs when the disabled save button is tapped; only the weight label is reddened, even when
     * body fat or BMI is what failed, and the range watcher turns it white again once the weight
     * field holds any text.
     */
    private void setRedTextReminder() {
        float weightValue = 0;
        boolean isWeightValueInRange;

        if (0 < mWeightValueView.getText().length()) {
            weightValue = Float.parseFloat(mWeightValueView.getText().toString());
        }
        isWeightValueInRange = 2f <= weightValue && weightValue <= 300f ? true : false;

        if (!isWeightValueInRange) {
            weightTitle.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Seeds the picker from the displayed time text and falls back to the current hour and minute
     * if that text cannot be parsed; the false argument selects a 12-hour picker.
     */
    private void showScheduleTimePickerDialog(final TextView showScheduleTime) {
        Calendar settingTime = Calendar.getInstance();
        if (showScheduleTime != null){
            try{
                settingTime.setTime(mTimeFormat.parse(showScheduleTime.getText().toString()));
            }catch (Exception e){
                Log.e(TAG, "[showScheduleTimePickerDialog] error =" + e.toString());
            }
        }
        final TimePickerDialog dialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            // Only hour and minute are written, so the date chosen earlier and the zeroed seconds
            // of a new record stay as they were.
            mCalendarDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendarDate.set(Calendar.MINUTE, minute);
            showScheduleTime.setText(mTimeFormat.format(mCalendarDate.getTime()));
            mLinearLayoutRecordTime.setContentDescription(String.format(getString(R.string.set_record_time_description), new SimpleDateFormat("MMM dd, yyyy, EEE, h:mm a", Locale.getDefault()).format(mCalendarDate.getTime())));
            textViewDate.setContentDescription(new SimpleDateFormat("MMM dd, yyyy, EEE", Locale.getDefault()).format(mCalendarDate.getTime()));
            setSaveButtonState();
        }, settingTime.get(Calendar.HOUR_OF_DAY), settingTime.get(Calendar.MINUTE), false);
        dialog.show();
    }

    /**
     * Attaches a watcher that colors the field white when its number lies within inputMin to
     * inputMax inclusive and red otherwise, then rechecks the save state. Example: with the weight
     * bounds, "350" turns red and "70" white.
     */
    private void setInputRange(EditText editText, float inputMin, float inputMax) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty weight clears the red label set by setRedTextReminder, whichever
                // of the three fields this watcher belongs to.
                if (0 < mWeightValueView.getText().length()) {
                    weightTitle.setTextColor(getResources().getColor(R.color.white));
                }
                // A lone "." would make Float.parseFloat throw, so it is cleared. The setText
                // re-enters this watcher with an empty string, which the last branch handles.
                if (s.toString().equals(".")) {
                    editText.setText("");
                } else if (!s.toString().equals("")) {
                    float inputValue = Float.parseFloat(s.toString());
                    boolean isInputValueInRange = inputMin <= inputValue && inputValue <= inputMax ? true : false;
                    if (isInputValueInRange) {
                        editText.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        editText.setTextColor(getResources().getColor(R.color.red));
                    }
                    // Save state is rechecked for non-empty input here and for empty input below.
                    setSaveButtonState();
                } else {
                    setSaveButtonState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps the back field derived from the front field: each front edit rechecks the save state
     * and then rewrites the back field with the BMI computed from the stored profile height and
     * units.
     */
    private void setBmiTextChanged(EditText editTextFrontSide, EditText editTextBackSide) {
        editTextFrontSide.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSaveButtonState();

                try {
                    UserConfigs userConfigs = UserConfigs.getInstance();
                    float height = userConfigs.getUserProfileHeight();
                    int heightUnit = userConfigs.getUserProfileHeightUnit();
                    int weightUnit = userConfigs.getUserProfileWeightUnit();

                    // No weight or no stored height clears BMI, which also makes
                    // setSaveButtonState fail, since BMI is required.
                    if (s.toString().equals("") || height == 0) {
                        editTextBackSide.setText("");

                    } else {
                        double weight = Double.parseDouble(s.toString());
                        double bmi = evaluateBMI(height, heightUnit, weight, weightUnit);
                        // A zero BMI, as from a weight of 0, leaves the previous BMI text
                        // unchanged.
                        if (bmi == 0) {
                            return;
                        }
                        editTextBackSide.setText(String.valueOf(bmi));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[setInputRange] error=" + e.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Converts height to centimetres and then to metres, divides weight by its square and rounds
     * through DoubleScaleRoundHalfUp with scale 2; returns 0 when height or weight is 0. Example:
     * 170 cm and 65 give 65 / 2.89 = 22.4913..., passed at scale 2, and a height of 67 in first
     * becomes 170.18 cm.
     */
    private double evaluateBMI(double height, int heightUnit, double weight, int weightUnit) {
        double bmi = 0;

        if (height != 0 && weight != 0) {
            try {
                double h = 0d;
                // height unit 1 is inches
                if (heightUnit == 1) {
                    h = height * 2.54;
                } else {
                    h = height;
                }

                double heightPow = Math.pow(h * 0.01, 2);

                bmi = CommonFunction.DoubleScaleRoundHalfUp(weight / heightPow, 2);
            } catch (Exception e) {
                Log.e(TAG, "[evaluateBMI] error =" + e.toString());
            }
        }
        return bmi;
    }


    /**
     * On confirm, deletes the WEIGHT record at needUpdateTime for the paired watch serial number
     * and closes the activity; cancel only dismisses the dialog.
     */
    private void showDeleteConfirmDialog() {
        Log.d(TAG, "showDeleteConfirmDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.medicine_delete_dialog_title));

        AlertDialog dialog = builder
                .setPositiveButton(R.string.button_confirm, (dialog1, which) -> {
                    Log.d(TAG, "showDeleteConfirmDialog onClick: ");
                    HandwritingRepository handwritingRepository = new HandwritingRepository(HandwritingWeightEditorActivity.this);
                    handwritingRepository.deleteDataFromHandwritingData(UserConfigs.getInstance().getPairedWatchSerialNumber(), HandwritingType.WEIGHT.ordinal(), needUpdateTime);
                    finish();
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
        dialog.show();
        // AlertDialog creates its buttons when shown, so they are recolored only after show.
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(getResources().getColor(R.color.calendar_color));
        Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmButton.setTextColor(getResources().getColor(R.color.calendar_color));
    }
}
