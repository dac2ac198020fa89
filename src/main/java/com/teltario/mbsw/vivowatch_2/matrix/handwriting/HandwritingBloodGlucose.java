/*
 * Lets the user enter one blood glucose reading by hand, with its date, time, period and a note,
 * and stores it as a JSON string through DataCenter. One Calendar field holds the chosen moment.
 * The date dialog sets its year, month and day, the time dialog sets its hour and minute, and the
 * save step reads its milliseconds. The period comes from a checkbox dialog over nine strings, and
 * a text watcher checks the reading against 10 to 600 to show or hide the save button. After a
 * save the inputs are locked and restyled until the delete button resets them to blank fields and
 * the current time.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonBloodGlucose;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.checkBox.CheckBoxDialog;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HandwritingBloodGlucose extends AppCompatActivity {
    private final String LOG_TAG = HandwritingBloodGlucose.class.getSimpleName();
    ImageView mBackView, mSaveView, mDeleteView;
    EditText mBloodGlucoseValueView;
    TextView textViewDate, textViewTime,mPeriodView;
    EditText mNoteView;
    LinearLayout mLinearLayout_Item1, mLinearLayout_Item2, mLinearLayout_Item3, mLinearLayout_Item4, mLinearLayout_Item5;

    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat = null;
    /**
     * The single source of the entry's date and time for both display and saving; clearAllValue
     * replaces it with a fresh instance, and the dialogs then edit that new one.
     */
    private Calendar mCalendarDate = null;

    /**
     * A position in this list equals the index the checkbox dialog reports, so the stored period
     * id and the shown text always refer to the same entry.
     */
    List<String> choicesList = null;
    /**
     * Kept as a string because createJson takes strings. It keeps its last value across
     * clearAllValue, but saving still needs a new pick, because the period text is blanked there.
     */
    String mPeriodSelectItemID = "0";
    /**
     * Written and read only inside the range watcher.
     */
    boolean isShowSaveBtn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwriting_blood_glucose_page);

        // getInstance returns the current moment, so a new form starts at "now", including its
        // seconds and milliseconds.
        mCalendarDate = Calendar.getInstance();

        // Full month name, two-digit day, four-digit year and short weekday; display only, it is
        // never parsed back.
        mDateFormat = new SimpleDateFormat("MMMM/dd/yyyy, EEE");
        // This 12-hour pattern is also parsed by the time dialog to seed its picker, so the
        // displayed text and this pattern must stay in step.
        mTimeFormat = new SimpleDateFormat("h:mm a");

        // Nine entries at indices 0 to 8.
        choicesList = new ArrayList<>();
        choicesList.add(RecordParameter.getChoiceItemString(this,0));
        choicesList.add(RecordParameter.getChoiceItemString(this,1));
        choicesList.add(RecordParameter.getChoiceItemString(this,2));
        choicesList.add(RecordParameter.getChoiceItemString(this,3));
        choicesList.add(RecordParameter.getChoiceItemString(this,4));
        choicesList.add(RecordParameter.getChoiceItemString(this,5));
        choicesList.add(RecordParameter.getChoiceItemString(this,6));
        choicesList.add(RecordParameter.getChoiceItemString(this,7));
        choicesList.add(RecordParameter.getChoiceItemString(this,8));

        // Must run before setInputRange, because that call needs mBloodGlucoseValueView, which
        // initialView assigns.
        initialView();
        // Inclusive range: 10 and 600 are accepted, 9 and 601 are not.
        setInputRange(mBloodGlucoseValueView,10,600);
    }

    private void initialView(){
        mLinearLayout_Item1 = (LinearLayout)findViewById(R.id.LinearLayout_Item1);
        mLinearLayout_Item2 = (LinearLayout)findViewById(R.id.LinearLayout_Item2);
        mLinearLayout_Item3 = (LinearLayout)findViewById(R.id.LinearLayout_Item3);
        mLinearLayout_Item4 = (LinearLayout)findViewById(R.id.LinearLayout_Item4);
        mLinearLayout_Item5 = (LinearLayout)findViewById(R.id.LinearLayout_Item5);

        mBackView = (ImageView)findViewById(R.id.imageView_backBtn);
        mSaveView = (ImageView)findViewById(R.id.imageView_saveBtn);
        mDeleteView = (ImageView)findViewById(R.id.imageView_deleteBtn);
        mBloodGlucoseValueView = (EditText)findViewById(R.id.editText_bloodGlucose);
        textViewDate = (TextView)findViewById(R.id.textView_Date);
        textViewTime = (TextView)findViewById(R.id.textView_Time);
        mPeriodView = (TextView)findViewById(R.id.textView_period);
        mNoteView = (EditText)findViewById(R.id.editText_Note);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; nothing typed is kept.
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
                clearAllValue();
            }
        });

        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded from the calendar, and both use zero-based months, so the
                // month passes through unchanged.
                DatePickerDialog dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields change; the hour and minute chosen earlier are
                        // kept.
                        mCalendarDate.set(Calendar.YEAR,year);
                        mCalendarDate.set(Calendar.MONTH, monthOfYear);
                        mCalendarDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        textViewDate.setText(mDateFormat.format(mCalendarDate.getTime()));
                    }
                },
                mCalendarDate.get(Calendar.YEAR), mCalendarDate.get(Calendar.MONTH), mCalendarDate.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        textViewTime.setText(mTimeFormat.format(mCalendarDate.getTime()));
        textViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScheduleTimePickerDialog(textViewTime);
            }
        });

        // The fourth row opens the period picker.
        mLinearLayout_Item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBoxDialog m_dialog = new CheckBoxDialog(HandwritingBloodGlucose.this,choicesList);
                m_dialog.setTitle(getString(R.string.medication_period));
                m_dialog.setPositiveButton(getResources().getString(R.string.m_btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // -1 means nothing was ticked, so the current text and id stay
                            // unchanged.
                            if (m_dialog.getSelectedItemID() != -1){
                                mPeriodView.setText(choicesList.get(m_dialog.getSelectedItemID()));
                                mPeriodSelectItemID = String.valueOf(m_dialog.getSelectedItemID());
                            }
                        }catch (Exception e){
                            Log.e(LOG_TAG,"[mPeriodView] error="+e.toString());
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.m_btn_cancel), null);
                m_dialog.show();
            }
        });

        // Adds a click listener to the toolbar title that reads back stored entries into the log.
        TestTestGetData();
    }

    /**
     * Undoes what a save does: the edit-style background, empty text, the calendar reset to now,
     * and re-enabled inputs. The setText("") calls fire the range watcher, which ignores empty
     * text, so the save button keeps the visibility it last had.
     */
    private void clearAllValue(){
        mLinearLayout_Item1.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item2.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item3.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item4.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));
        mLinearLayout_Item5.setBackground(getResources().getDrawable(R.drawable.handwriting_edit_text));

        mBloodGlucoseValueView.setText("");
        mNoteView.setText("");
        mPeriodView.setText("");

        // A new instance rather than a reset of the old one, so dialogs opened later edit this
        // calendar.
        Calendar mCalendar = Calendar.getInstance();
        mCalendarDate = mCalendar;
        textViewDate.setText(mDateFormat.format(mCalendar.getTime()));
        textViewTime.setText(mTimeFormat.format(mCalendar.getTime()));

        mBloodGlucoseValueView.setEnabled(true);
        mNoteView.setEnabled(true);
        mLinearLayout_Item4.setEnabled(true);
        textViewDate.setEnabled(true);
        textViewTime.setEnabled(true);
        mSaveView.setEnabled(true);
    }

    /**
     * Requires a period and a value; the 10-600 range is not checked here and is enforced only by
     * hiding the save button in setInputRange.
     */
    private void saveDataAndChangeColor(){
        try {
            if (!mPeriodView.getText().toString().equals("") && !mBloodGlucoseValueView.getText().toString().equals("")){
                // Both values come from the same call, so the JSON carries the same epoch
                // milliseconds twice, once as date and once as time.
                long selectDate = mCalendarDate.getTimeInMillis();
                long selectTime = mCalendarDate.getTimeInMillis();
                String strBloodGlucoseData =
                        JsonBloodGlucose.createJson(
                                mBloodGlucoseValueView.getText().toString(),
                                String.valueOf(selectDate),
                                String.valueOf(selectTime),
                                mPeriodSelectItemID,
                                mNoteView.getText().toString());
                Log.d(LOG_TAG, "[saveDataAndChangeColor]mCalendarDate.getTime()" + mCalendarDate.getTime() +
                        ", DateFormat= " + mDateFormat.format(mCalendarDate.getTime()) +
                        ", TimeFormat= "  +  mTimeFormat.format(mCalendarDate.getTime()) +
                        ", selectDate= " + selectDate + ", selectTime= " + selectTime);
                DataCenter.getInstance().setHandwritingBloodGlucose(HandwritingBloodGlucose.this,mCalendarDate.getTime(),strBloodGlucoseData, false, false, false);
                // Once the store call has returned, the rows switch to the saved style and the
                // inputs are disabled, so the entry cannot be edited again until delete resets the
                // form.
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
                mSaveView.setEnabled(false);
            }else{
                // Shown when either the period or the value is empty; nothing is stored and the
                // form stays editable.
                Toast.makeText(this,getString(R.string.handwriting_period_can_not_empty),Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // Any exception, including one from the store call, is only logged, and the inputs
            // stay enabled.
            Log.e(LOG_TAG,"[saveDataAndChangeColor] error"+e.toString());
        }
    }

    /**
     * Seeds the picker from the displayed time text, not from mCalendarDate; if parsing fails, the
     * picker opens at the current time.
     */
    private void showScheduleTimePickerDialog(@NonNull final TextView textViewTime){
        Calendar calendar = Calendar.getInstance();
        if (textViewTime != null){
            try {
                // Only hour, minute and AM/PM come from the text. For example "9:05 PM" parses to
                // HOUR_OF_DAY 21 and MINUTE 5, which are the only fields read below.
                calendar.setTime(mTimeFormat.parse(textViewTime.getText().toString()));
            }catch (Exception e){
                Log.e(LOG_TAG,"[showScheduleTimePickerDialog] error ="+e.toString());
            }
        }
        // The final false argument selects 12-hour mode, which matches the "h:mm a" display.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute are replaced. The seconds and milliseconds from when
                // the calendar was created stay, and they become part of the saved milliseconds.
                mCalendarDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendarDate.set(Calendar.MINUTE, minute);
                String strTime = mTimeFormat.format(mCalendarDate.getTime());
                textViewTime.setText(strTime);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        dialog.show();
    }

    /**
     * The watcher runs on every edit, so the text colour and the save button follow each
     * keystroke.
     */
    private void setInputRange(final EditText editText, final int minValue, final int maxValue){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                  // Empty text is skipped, leaving the colour and the save button as they were.
                  if (!s.toString().equals("")){
                      // A number too large for int or non-numeric text throws here; the catch
                      // below then hides the save button and marks the value red.
                      int num = Integer.parseInt(s.toString());
                      // For example 250 turns white and shows save, while 5 turns red and hides
                      // save and is left as typed, because it is neither negative nor above the
                      // maximum.
                      if (minValue <= num && num <= maxValue ){
                          isShowSaveBtn = true;
                      }else{
                          isShowSaveBtn = false;
                      }
                      if (isShowSaveBtn) {
                          editText.setTextColor(getResources().getColor(R.color.white));
                          mSaveView.setVisibility(View.VISIBLE);
                      } else {
                          editText.setTextColor(getResources().getColor(R.color.red));
                          mSaveView.setVisibility(View.INVISIBLE);
                          // A negative number is replaced with the minimum, "10"; a number from 0
                          // up to 9 is not replaced.
                          if (num < 0){
                              editText.setText(String.valueOf(minValue));
                          }else if (num > maxValue){
                              editText.setText(String.valueOf(maxValue));
                          }
                      }
                  }
                }catch (Exception e){
                    Log.e(LOG_TAG,"[setInputRange] error="+e.toString());
                    // The button is hidden and the text marked red, just as for an out-of-range
                    // number.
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

    // Debug helper: tapping the toolbar title logs today's stored blood glucose entries.
    private void  TestTestGetData(){
        TextView mTestDataBase = (TextView)findViewById(R.id.toolbarTitle);
        mTestDataBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar mNewCalendar = Calendar.getInstance();
                // The query window is today from 09:10 to 20:55, with seconds and milliseconds
                // taken from when each calendar was created.
                mNewCalendar.set(Calendar.HOUR_OF_DAY,9);
                mNewCalendar.set(Calendar.MINUTE,10);

                Calendar mNewCalendar2 = Calendar.getInstance();
                mNewCalendar2.set(Calendar.HOUR_OF_DAY,20);
                mNewCalendar2.set(Calendar.MINUTE,55);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Log.d(LOG_TAG,"[TestTestGetData] startTime ="+sdf.format(mNewCalendar.getTimeInMillis())+
                        ", endTime ="+sdf.format(mNewCalendar2.getTime().getTime()));

                long startTime = mNewCalendar.getTimeInMillis();
                long endTime = mNewCalendar2.getTime().getTime();
                // The results are bounded by epoch milliseconds, the same scale the save stores
                // through the calendar's time.
                DiaryData[] arrDiaryData = DataCenter.getInstance().getHandwritingBloodGlucose(HandwritingBloodGlucose.this,startTime,endTime);
                // A null result means nothing came back, and it is logged as such instead of being
                // iterated.
                if (arrDiaryData != null) {
                    for (DiaryData data : arrDiaryData) {
                        Log.d(LOG_TAG, "[TestTestGetData] data.getTime()= " + data.getTime() +
                                ", data.getDeviceType()= " + data.getDeviceType() +
                                ", data.getDeviceID()=" + data.getDeviceID() +
                                ", data.getType()=" + data.getType() +
                                ", data.getData()=" + data.getData() +
                                ", startTime="+startTime+
                                ", endTime="+endTime+
                                ", mNewCalendar.getTime().getTime()="+mNewCalendar.getTime().getTime()+
                                ", mNewCalendar.getTimeInMillis()="+mNewCalendar.getTimeInMillis()+
                                ", mNewCalendar2.getTime().getTime()="+mNewCalendar2.getTime().getTime()+
                                ", mNewCalendar2.getTimeInMillis()="+mNewCalendar2.getTimeInMillis());
                        // Parses each stored JSON string back to print its reading and period id,
                        // the reverse of createJson in the save path.
                        JsonBloodGlucose mJsonBloodGlucose = new JsonBloodGlucose(data.getData());
                        Log.d(LOG_TAG, "[TestTestGetData] mJsonBloodGlucose.getBloodGlucose()= " + mJsonBloodGlucose.getBloodGlucose() +
                                ", mJsonBloodGlucose.getPeriod()="+mJsonBloodGlucose.getPeriod());
                    }
                }else{
                    Log.d(LOG_TAG, "arrDiaryData = null ");
                }
            }
        });
    }
}
