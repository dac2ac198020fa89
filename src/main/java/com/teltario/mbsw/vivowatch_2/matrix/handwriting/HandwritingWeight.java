/*
 * Activity screen for entering a weight record by hand: weight, body fat, BMI, a note, and a date
 * and time. Each numeric field gets a range listener that colours its text, replaces some
 * out-of-range values and stores its verdict in the field's tag. The save button is made visible
 * only while no tag reads false. Typing a weight also recomputes BMI from the stored user height,
 * and that BMI text then passes through its own range listener. The date and time pickers both
 * edit one shared Calendar, whose instant is used when saving through DataCenter; a save locks the
 * form until the clear button unlocks it and resets the calendar to now.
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
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonWeight;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HandwritingWeight extends AppCompatActivity{
    private final String LOG_TAG = HandwritingWeight.class.getSimpleName();

    /**
     * Six row containers: clearing gives them the handwriting_edit_text background and a
     * successful save gives them user_profile_item.
     */
    LinearLayout mLinearLayout_Item1;
    LinearLayout mLinearLayout_Item2;
    LinearLayout mLinearLayout_Item3;
    LinearLayout mLinearLayout_Item4;
    LinearLayout mLinearLayout_Item5;
    LinearLayout mLinearLayout_Item6;

    ImageView mBackView;
    ImageView mSaveView;
    ImageView mDeleteView;

    EditText mWeightValueView;
    EditText mBodyFatValueView;
    EditText mBMIValueView;

    TextView textViewDate;
    TextView textViewTime;
    EditText mNoteView;

    /**
     * Date text shows a long month name, day, year and short weekday; time text is 12-hour with an
     * AM/PM marker. Both use the default locale, and the time picker parses the shown time back
     * with mTimeFormat, so the shown time must stay in this pattern.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat = null;

    private Calendar mCalendarDate = null;

    /**
     * Scratch value shared by all three range listeners. Each listener overwrites it before
     * copying it into its own field's tag, so it only reflects the field checked last.
     */
    boolean  isShowSaveBtn = false;//show save btn

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwriting_weight_page);


        // Holds the date and time that will be saved. The pickers change it; clearing the form
        // resets it to the current time.
        mCalendarDate = Calendar.getInstance();

        mDateFormat = new SimpleDateFormat("MMMM/dd/yyyy, EEE");
        mTimeFormat = new SimpleDateFormat("h:mm a");

        // initialView reads mCalendarDate and both formats, so they must be set before this call.
        initialView();

        // Weight must be from 2 to 360. Body fat and BMI must each be from 1 to 50.
        setInputRange(mWeightValueView,2,360);
        setInputRange(mBodyFatValueView,1,50);
        setInputRange(mBMIValueView,1,50);

        // Added after the weight field's range listener, so on each weight edit the range check
        // runs before BMI is recomputed.
        setBmiTextChanged(mWeightValueView, mBMIValueView);

    }

    private  void initialView()
    {
        mLinearLayout_Item1 = (LinearLayout) findViewById(R.id.LinearLayout_Item1) ;
        mLinearLayout_Item2 = (LinearLayout) findViewById(R.id.LinearLayout_Item2) ;
        mLinearLayout_Item3 = (LinearLayout) findViewById(R.id.LinearLayout_Item3) ;
        mLinearLayout_Item4 = (LinearLayout) findViewById(R.id.LinearLayout_Item4) ;
        mLinearLayout_Item5 = (LinearLayout) findViewById(R.id.LinearLayout_Item5) ;
        mLinearLayout_Item6 = (LinearLayout) findViewById(R.id.LinearLayout_Item6) ;


        mBackView = (ImageView) findViewById(R.id.imageView_backBtn) ;
        mSaveView = (ImageView) findViewById(R.id.imageView_saveBtn) ;
        mDeleteView = (ImageView) findViewById(R.id.imageView_deleteBtn) ;

        mWeightValueView = (EditText) findViewById(R.id.editText_weight) ;
        mBodyFatValueView = (EditText) findViewById(R.id.editText_body_fat) ;
        mBMIValueView = (EditText) findViewById(R.id.editText_bmi) ;

        textViewDate = (TextView) findViewById(R.id.textView_Date);
        textViewTime = (TextView) findViewById(R.id.textView_Time);
        mNoteView = (EditText) findViewById(R.id.editText_Note) ;
        //set onClickListener to close this page
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //set onClickListener to save data
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDataAndChangeColor();
            }
        });

        //set onClickListener to clear all value
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAllValue();
            }
        });


        //get current date and time and display it
        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));

        // The date picker opens on the calendar's current day and, on confirm, changes only year,
        // month and day, so the time chosen earlier is kept.
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //show date picker dialog, when user click Date field
                DatePickerDialog mdDatePickerDialog = new DatePickerDialog (
                        v.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            //callback function
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, as Calendar.MONTH is, so it is
                                // stored unchanged.
                                mCalendarDate.set(Calendar.YEAR, year);
                                mCalendarDate.set(Calendar.MONTH, monthOfYear);
                                mCalendarDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);



                                textViewDate.setText(mDateFormat.format(mCalendarDate.getTime() ) );

                            }

                        }
                        ,
                        mCalendarDate.get(Calendar.YEAR),
                        mCalendarDate.get(Calendar.MONTH),
                        mCalendarDate.get(Calendar.DAY_OF_MONTH));
                mdDatePickerDialog.show();
            }
        });

        // The time row shows mCalendarDate's hour and minute; the time picker later presets itself
        // by parsing this text.
        textViewTime.setText(mTimeFormat.format(mCalendarDate.getTime()));

        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScheduleTimePickerDialog(textViewTime);
            }
        });

        // Attaches the debug listener to the toolbar title.
        TestTestGetData();
    }

    /**
     * Returns the form to its editable state after a save: rows restyled, text emptied, inputs and
     * pickers enabled and save enabled again. Emptying each field fires its range listener, which
     * sets that tag to null, and emptying weight also makes the BMI listener clear BMI. Only the
     * enabled state of save is restored here; its visibility stays as the range listeners last set
     * it.
     */
    private void clearAllValue()
    {
        //change all background
        mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item6.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));

        //clear weight, body fat, bmi, note
        mWeightValueView.setText("");
        mBodyFatValueView.setText("");
        mBMIValueView.setText("");
        mNoteView.setText("");

        //set weight, body fat, bmi, note editTest can edit
        mWeightValueView.setEnabled(true);
        mBodyFatValueView.setEnabled(true);
        mBMIValueView.setEnabled(true);
        mNoteView.setEnabled(true);

        //set date and time to current
        Calendar mCalendar = Calendar.getInstance();
        mCalendarDate = mCalendar;
        textViewDate.setText(mDateFormat.format(mCalendar.getTime() ) );
        textViewTime.setText(mTimeFormat.format(mCalendar.getTime()));
        //set date and time can onClick
        textViewDate.setEnabled(true);
        textViewTime.setEnabled(true);


        //set can click save btn
        mSaveView.setEnabled(true);
    }

    /**
     * Saves only when the weight text is non-empty; body fat, BMI and note may go into the record
     * as empty strings. On success the rows switch style, and all inputs, both pickers and save
     * are disabled, so the form saves once per fill until clearAllValue runs. Any exception is
     * only logged, with nothing shown to the user.
     */
    private void saveDataAndChangeColor()
    {
        try {

            String strWeightNew= "" , strFatNew= "" , strBMINew= "";

            //get weight body fat and bmi value
            strWeightNew = mWeightValueView.getText().toString();
            strFatNew = mBodyFatValueView.getText().toString();
            strBMINew = mBMIValueView.getText().toString();



            //if data is empty, show toast message
            if ( mWeightValueView.getText().toString().equals("") ) {
                Toast.makeText(
                               HandwritingWeight.this, //this = context
                               getString(R.string.handwriting_period_can_not_empty), //show message
                               Toast.LENGTH_LONG).show(); //show toast message delay time
            }
            else {

                //get select time and date millisecond value
                long selectDate = mCalendarDate.getTimeInMillis();
                // Both values come from the same Calendar, so the record's date and time fields
                // hold the same millisecond count: the instant built from the picked day plus the
                // picked hour and minute.
                long selectTime = mCalendarDate.getTimeInMillis();

                String strWeightData = JsonWeight.createJson(mWeightValueView.getText().toString(),
                                                             mBodyFatValueView.getText().toString(),
                                                             mBMIValueView.getText().toString(),
                                                             String.valueOf(selectDate),
                                                             String.valueOf(selectTime),
                                                             mNoteView.getText().toString());


                Log.d(LOG_TAG , "[saveDataAndChangeColor] = mCalendarDate.getTime()" + mCalendarDate.getTime() +
                                  ", DateFormat= " + mDateFormat.format(mCalendarDate.getTime() ) +
                                  ", TimeFormat= " + mTimeFormat.format(mCalendarDate.getTime() )+
                                  ", selectDate= " + selectDate +
                                  ", selectTime= " + selectTime);

                //save data to system DB
                DataCenter.getInstance().setHandwritingWeight(HandwritingWeight.this,
                                                              mCalendarDate.getTime(),
                                                              strWeightData, false, false, false);

                //change all background to user_profile_item
                mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.user_profile_item));
                mLinearLayout_Item6.setBackground(getResources().getDrawable(R.drawable.user_profile_item));

                //set weight, body fat, bmi, note editTest can't edit
                mWeightValueView.setEnabled(false);
                mBodyFatValueView.setEnabled(false);
                mBMIValueView.setEnabled(false);
                mNoteView.setEnabled(false);

                //set date and time can't onClick
                textViewDate.setEnabled(false);
                textViewTime.setEnabled(false);

                //set can't click save btn
                mSaveView.setEnabled(false);
            }
        }
        catch (Exception e){
            Log.e(LOG_TAG, "[saveDataAndChangeColor] error" + e.toString());
        }
    }

    /**
     * Builds a 12-hour time picker preset from the time shown in the row. Confirming writes hours
     * and minutes into mCalendarDate, leaving its date intact, then redraws the row.
     */
    private void showScheduleTimePickerDialog( @NonNull final TextView textViewTime) {
        Calendar calendar = Calendar.getInstance();


        if ( textViewTime != null ) {
            try {
                // Parsing "h:mm a" text yields a date in 1970, but only hour and minute are read
                // below. If parsing fails, the picker opens at the current time. Example: "7:05
                // PM" presets the picker to 19 and 5.
                calendar.setTime(mTimeFormat.parse(textViewTime.getText().toString()));
            } catch (Exception e) {
                Log.e(LOG_TAG, "[showScheduleTimePickerDialog] error =" + e.toString());
            }
        }


        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int min) {

                // The picker reports hours as 0 to 23 even in 12-hour mode, which is what
                // HOUR_OF_DAY takes.
                mCalendarDate.set(Calendar.HOUR_OF_DAY, hours);
                mCalendarDate.set(Calendar.MINUTE, min);

                String strTime = mTimeFormat.format(mCalendarDate.getTime());

                textViewTime.setText(strTime);

            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        timePickerDialog.show();
    }


    /**
     * A null tag, as set for an empty field or never set, counts as in range; only Boolean false
     * blocks. So save may show with body fat and BMI empty, and the save handler still requires a
     * non-empty weight.
     */
    private boolean allInputsInRange() {
        return !Boolean.FALSE.equals(mWeightValueView.getTag())
                && !Boolean.FALSE.equals(mBodyFatValueView.getTag())
                && !Boolean.FALSE.equals(mBMIValueView.getTag());
    }

    /**
     * Adds a listener that checks each edit of editText against the inclusive range minValue to
     * maxValue. In range: white text, tag true, and save shown if allInputsInRange. Out of range:
     * red text, tag false, save hidden, and negative or over-max values replaced. Example for
     * weight (2 to 360): "400" becomes "360" and "-3" becomes "2". "1" is neither, so it stays red
     * with save hidden until edited.
     */
    private void setInputRange( final EditText editText, final int minValue , final int maxValue)
    {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // An empty field does not count as out of range.
                    editText.setTag(null);
                    if (!s.toString().equals("")) {

                        // parseDouble accepts whole numbers and decimals such as "22.49". Other
                        // text, such as ".", throws here; the catch below then marks the field
                        // out of range and hides the save button.
                        double inputValue = Double.parseDouble(s.toString());
                        // Both bounds are inclusive: with 1 to 50, both "1" and "50" pass.
                        if ( minValue <= inputValue && inputValue <= maxValue) {
                            // isShowSaveBtn holds this field's result; each field keeps its own
                            // in its tag, and save is shown only when no field is out of range.
                            isShowSaveBtn = true;
                        } else {
                            isShowSaveBtn = false;
                        }
                        editText.setTag(isShowSaveBtn);

                        if (isShowSaveBtn) {
                            // set editText text color
                            editText.setTextColor(getResources().getColor(R.color.white));

                            //open save btn
                            mSaveView.setVisibility(allInputsInRange() ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            editText.setTextColor(getResources().getColor(R.color.red));

                            //close save btn
                            mSaveView.setVisibility(View.INVISIBLE);

                            //auto change value to min or max value
                            if (inputValue < 0) {
                                // setText re-enters this listener with an in-range value, which
                                // turns the text white and shows save again if no other field is
                                // out of range.
                                editText.setText(String.valueOf(minValue));
                            } else if (inputValue > maxValue) {
                                editText.setText(String.valueOf(maxValue));
                            }
                        }
                    }
                }
                catch (Exception e){
                    Log.e(LOG_TAG,  "[setInputRange] error=" + e.toString());
                    // Unparsable text counts as out of range, so it blocks save through
                    // allInputsInRange.
                    editText.setTag(false);
                    editText.setTextColor(getResources().getColor(R.color.red));
                    mSaveView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * setBmiTextChanged
     * function: change weight value to change bmi value
     */
    private void setBmiTextChanged( final EditText WeightEditText, final EditText BMIEditText)
    {

        // Recomputes BMI on every weight edit from the height and units in UserConfigs. These are
        // reread on each keystroke, so a changed profile takes effect at once.
        WeightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    UserConfigs uc = UserConfigs.getInstance(HandwritingWeight.this);

                    float userHigh = uc.getUserProfileHeight();
                    int userHighUnit = uc.getUserProfileHeightUnit();
                    int userWeightUnit = uc.getUserProfileWeightUnit();

                    //clear bmi unless both weight text and user height have a value
                     if ( s.toString().equals("") || userHigh == 0.0f)
                     {
                         BMIEditText.setText("");
                     }
                    else {

                        // parseDouble accepts decimals here, as the range check does. A decimal
                        // weight also updates BMI.
                        double userWeight = Double.parseDouble(s.toString());
                        double userBMI = 0;

                        userBMI = evaluateBMI(userHigh, userHighUnit, userWeight, userWeightUnit);

                        // A result of 0 means evaluateBMI skipped the formula, for example for
                        // weight "0"; BMI then keeps its earlier text. A result above 50 is
                        // replaced with 50 by the BMI field's range listener.
                        if (userBMI != 0) {
                            // This setText also fires the BMI field's range listener, which
                            // checks a rounded result such as "22.49" against the BMI range.
                            BMIEditText.setText(String.valueOf(userBMI));
                        }
                    }
                }
                catch (Exception e){
                    Log.e(LOG_TAG,  "[setInputRange] error=" + e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /** evaluateBMI
     *  function : evaluate  bmi value by formula
     */
    private double evaluateBMI( double userHigh,  int userHighUnit,
                                double userWeight, int userWeightUnit) {

        // Converts height to metres, then divides weight by height squared. Unit 1 means inches
        // (times 2.54, then 0.01); any other unit is treated as centimetres. Example: 170 cm gives
        // 1.7 m, and weight 65 gives 65 / 2.89 ≈ 22.491, which is passed to DoubleScaleRoundHalfUp
        // with scale 2. A height of 67 in gives 1.7018 m. Returns 0 when height or weight is 0, or
        // when the rounding call throws.
        double userHigh_m = 0;
        double userWeight_kg;
        double userBMI = 0.0;
        if( userHigh != 0.0 && userWeight != 0.0) {
            //convert high by user set
            if (userHighUnit == 1) {//user used inch unit
                userHigh_m = (userHigh * 2.54 * 0.01);
            } else {//use cm and kg(maybe we don't get it from system setting , so don't use lbs unit)
                userHigh_m = (userHigh * 0.01);
            }

            userWeight_kg = userWeight;

            //user BMI formula = user_weight/ ( user_high*user_high)
            try {
                userBMI = CommonFunction.DoubleScaleRoundHalfUp((userWeight_kg / Math.pow(userHigh_m, 2)), 2);
            }
            catch (Exception e){
                LogHelper.e(LOG_TAG, "[evaluateBMI] error =" + e.toString());
            }
        }

        return userBMI;
    }


    //debug: clicking the toolbar title logs today's saved weight entries
    private void   TestTestGetData()
    {
        // Queries today's entries between 07:10 and 23:55 local time. Only hour and minute are
        // set, so both bounds take their seconds and milliseconds from the moment of the click.
        // Entries saved outside that window are not logged.
        TextView mTestDataBase = (TextView) findViewById(R.id.toolbarTitle);

        mTestDataBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mNewCalendar = Calendar.getInstance();
                mNewCalendar.set(Calendar.HOUR_OF_DAY, 7);
                mNewCalendar.set(Calendar.MINUTE, 10);

                Calendar mNewCalendar2 = Calendar.getInstance();
                mNewCalendar2.set(Calendar.HOUR_OF_DAY, 23);
                mNewCalendar2.set(Calendar.MINUTE, 55);


                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Log.d(LOG_TAG, "[TestTestGetData]" +
                                " startTime =" +  sdf.format(mNewCalendar.getTimeInMillis() ) +
                                ", endTime =" + sdf.format( mNewCalendar2.getTime().getTime() ) );


                final long startTime = mNewCalendar.getTimeInMillis() ;
                final long endTime = mNewCalendar2.getTime().getTime();
                // A null result takes the else branch below. Each returned entry's data string is
                // parsed back with JsonWeight to log weight, body fat and BMI.
                DiaryData[] arrDiaryData = DataCenter.getInstance().getHandwritingWeight( HandwritingWeight.this, startTime , endTime );

                if( arrDiaryData != null ) {
                    for (DiaryData data : arrDiaryData) {

                        JsonWeight mJsonWeight = new JsonWeight(data.getData());
                        Log.d(LOG_TAG, "[TestTestGetData]" +
                                        " data.getTime()= " + data.getTime() +
                                        ", data.getDeviceType()= " + data.getDeviceType() +
                                        ", data.getDeviceID()=" + data.getDeviceID() +
                                        ", data.getType()=" + data.getType() +
                                        ", data.getData()=" + data.getData() +
                                        ", startTime=" + startTime +
                                        ", endTime=" + endTime +
                                        ", mNewCalendar.getTime().getTime()=" + mNewCalendar.getTime().getTime() +
                                        ", mNewCalendar.getTimeInMillis()=" + mNewCalendar.getTimeInMillis() +
                                        ", mNewCalendar2.getTime().getTime()=" + mNewCalendar2.getTime().getTime() +
                                        ", mNewCalendar2.getTimeInMillis()=" + mNewCalendar2.getTimeInMillis());

                        Log.d(LOG_TAG, "[TestTestGetData]" +
                                        " mJsonWeight.getWeight()=" + mJsonWeight.getWeight() +
                                        ", mJsonWeight.getBodyFat()=" + mJsonWeight.getBodyFat() +
                                        ", mJsonWeight.getBmi()=" + mJsonWeight.getBmi());

                    }
                }
                else {
                    Log.d(LOG_TAG, "arrDiaryData = null ");
                }
            }
        });
    }

}
