/*
 * Creates or edits one medication reminder: drug names, an optional photo, up to four daily times,
 * a date period and a note. onCreate reads a save-time extra; a positive one makes loadDiary fill
 * the views from a JSON extra and record those values in oldData, while zero or no extras starts
 * an empty drug list with delete hidden. Saving reads the views into JSON in saveMedicationToDb,
 * writes it through HandwritingRepository together with one time row per schedule, queues a
 * pill-reminder command for the watch and finishes with RESULT_OK. The photo path runs from
 * permission checks to a camera-or-gallery choice, then a crop, then updateImages, with
 * mPhotoFileName carrying the chosen file to the save. mWorkNewItem tracks the drug row being
 * typed, and checkNewItemNull removes it while it is still empty.
 */
package com.teltario.mbsw.vivowatch_2.matrix.medication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.GetPhoto;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonMedication;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.MedicationTimeData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.mbsw.vivowatch_2.matrix.more.PermissionMessageDialog;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MedicationEditActivity extends AppCompatActivity  {
    public static final int KEY_REQUEST_CODE = 0x0100;
    /**
     * The extra keys below are read in onCreate and loadDiary: KEY_DIARY_DATA holds the record's
     * JSON, and KEY_DIARY_SAVE_TIME holds its save time in epoch milliseconds, where 0 or a
     * missing value means a new record.
     */
    public static final int KEY_RESULT_CODE = 0x0110;
    public static final String KEY_DIARY_DATA = "DiaryData";
    public static final String KEY_DIARY_SAVE_TIME = "DiarySaveTime";
    private static final String TAG = Tag.Companion.getHEADER() + MedicationEditActivity.class.getSimpleName();
    private static final String IMAGE_FILE_NAME_TAIL = ".jpg";
    /**
     * Limits the schedule container to four rows; both the schedule add handler and
     * addScheduleItem check it, and the add button is hidden once four rows exist.
     */
    private static final int ITEM_SCHEDULE_MAX_COUNT = 4;
    private static final String TEMP_IMAGE_FILE_NAME = "TempMedicationPhoto.jpg";
    /**
     * Formats and parses times such as 7:05 PM in a fixed US locale. Parsing a shown time yields a
     * moment on the first day of the epoch in the default time zone, so a stored schedule value is
     * a time of day, not a full date; in UTC+8, 7:00 AM parses to -3600000.
     */
    private static final SimpleDateFormat SCHEDULE_SDF = new SimpleDateFormat("h:mm a", Locale.US);
    /**
     * Shows period days only; the exact bounds saved come from mCalendarFrom and mCalendarTo, not
     * from this text.
     */
    private static final SimpleDateFormat PERIOD_SDF = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    private ImageView mBackButton = null;
    private TextView mTitle = null;
    private TextView mSaveButton = null;
    private ImageView mDeleteButton = null;

    private LinearLayout mContainer = null;
    private LinearLayout mDrugsContainer = null;
    private LinearLayout mScheduleContainer = null;

    private EditTitleItem   mTitleDrugs = null;
    private EditTitleItem   mTitlePhoto = null;
    private EditTitleItem   mTitleSchedule = null;
    private EditTitleItem   mTitlePeriod = null;
    private EditTitleItem   mTitleNote = null;

    private PhotoItem mPhotoItem = null;
    private EditTextItem mPeriodFrom = null;
    private EditTextItem mPeriodTo = null;
    /**
     * The drug row most recently added or focused; checkNewItemNull removes it if its text is
     * empty, so a blank row does not survive a switch to another field or a save.
     */
    private EditTextItem mWorkNewItem = null;
    private EditText mNoteEdit = null;
    /**
     * Taken from the first drug row in the layout and reused for every new drug and schedule row;
     * while it is null no rows can be added.
     */
    private LinearLayout.LayoutParams mTextItemParams = null;

    /**
     * Period bounds: mCalendarFrom is kept at 00:00:00 of its day and mCalendarTo at 23:59:59 of
     * its day, and saveMedicationToDb stores their millisecond values.
     */
    private Calendar mCalendarFrom  = null;
    private Calendar mCalendarTo    = null;

    private GetPhoto    mGetPhoto = null;
    private String      mPhotoBaseName = null;
    /**
     * Holds either a bare name inside the image folder, as restored by loadDiary, or a full path
     * resolved from a MediaStore URI; saveMedicationToDb and loadImage tell the two apart by
     * length.
     */
    private String      mPhotoFileName = null;
    /**
     * The camera output or gallery pick; it is the crop input and the fallback image when cropping
     * fails.
     */
    private Uri         mPickImageUri = null;
    /**
     * A new MediaStore entry that the crop activity writes its result into.
     */
    private Uri         mCropImageUri = null;

    /**
     * Null for a new record; otherwise the key used to update and delete the stored record and its
     * time rows.
     */
    private Date                mDiarySaveTime = null;
    /**
     * Values as loaded or last saved, compared against the views by checkSaveData.
     */
    private oldData oldData;
    /**
     * Set just before a completed save or delete finishes, so the back button reports RESULT_OK.
     */
    private boolean updateMain = false;
    /**
     * Reset at the start of each saveMedicationToDb call and set when the form cannot be read,
     * which stops the watch update.
     */
    private boolean mSaveFailed = false;

    // Check user press add button or load/update record.
    private boolean mPressAdd = false;

    /**
     * Filled by prePareOtherMedTime with one reminder for each schedule of the other stored
     * medication records.
     */
    private BasicBluetoothLeManager.PillReminder[] OtherPill = null;
    private final int REQUEST_PERMISSION_CAMERA = 16;
    private final int REQUEST_PERMISSION_STORAGE = 32;

    /**
     * Lists and strings stay null until loadDiary or a save fills them; checkSaveData treats an
     * exception from a null field as a change.
     */
    class oldData{
        ArrayList<String>   mDrugList;
        ArrayList<String>   mSchedules;

        Date                mDiarySaveTime = null;
        String              mPhoto = null;
        String              mPeriodFrom = null;
        String              mPeriodTo = null;
        String              mNote = null;

        /**
         * Logs every field; it expects mDrugList and mSchedules to be set, and reads the schedule
         * and period strings as epoch milliseconds.
         */
        public void printAll() {
            if (mDiarySaveTime != null) {
                Log.d(TAG, "printAll: ID:" + SCHEDULE_SDF.format(mDiarySaveTime));
            } else {
                Log.d(TAG, "printAll: New Record");
            }
            Log.d(TAG, "====================================== ");
            if (!mDrugList.isEmpty()) {
                for (String item : mDrugList) {
                    Log.d(TAG, "Drug:" + item);
                }
            }
            if (null != mPhoto && 0 < mPhoto.length()) {
                Log.d(TAG, "\nmPhoto:" + mPhoto + "\n");
            }
            if (!mSchedules.isEmpty()) {
                for (String item : mSchedules) {
                    long tempItem = Long.parseLong(item);
                    Log.d(TAG, "mSchedules:" + SCHEDULE_SDF.format(tempItem) + "(" + item + ")");
                }
            }
            if (null != mPeriodFrom && 0 < mPeriodFrom.length()) {
                long tempPeriodFrom = Long.parseLong(mPeriodFrom);
                Log.d(TAG, "\nmPeriodFrom:" + PERIOD_SDF.format(tempPeriodFrom) + "(" + mPeriodFrom + ")");
            }
            if (null != mPeriodTo && 0 < mPeriodTo.length()) {
                long tempPeriodTo = Long.parseLong(mPeriodTo);
                Log.d(TAG, "\nmPeriodFrom:" + PERIOD_SDF.format(tempPeriodTo) + "(" + mPeriodTo + ")");
            }
            if (null != mNote && 0 < mNote.length()) {
                Log.d(TAG, "\nmNote:" + mNote);
            }
            Log.d(TAG, "\n======================================\n");
        }
    }

    /**
     * Builds the screen and its listeners before loading the record, so the views and
     * mTextItemParams exist when loadDiary adds rows.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_medication_edit);

        Bundle extras = this.getIntent().getExtras();
        oldData = new oldData();

        // Get DiarySaveTime for update existed or save new at first.
        Long diarySaveTime = 0L;
        // A missing extra yields 0, and 0 leaves mDiarySaveTime null, which later selects the
        // insert path instead of update.
        if (null != extras) {
            diarySaveTime = extras.getLong(KEY_DIARY_SAVE_TIME, 0);
        } else {
            diarySaveTime = Long.parseLong("0");
        }
        if (0 != diarySaveTime) {
            mDiarySaveTime = new Date(diarySaveTime);
            oldData.mDiarySaveTime = mDiarySaveTime;
        }

        mBackButton = (ImageView) this.findViewById(R.id.back_button);
        mBackButton.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.return_description));

        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_edit_medication) + MainApplication.Companion.applicationContext().getString(R.string.title_description));

        mSaveButton = (TextView)findViewById(R.id.save_button);
        mSaveButton.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.save_button_description));

        mDeleteButton = (ImageView)findViewById(R.id.delete_button);
        mDeleteButton.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.delete_take_medicine_reminder_description));

        mContainer = (LinearLayout)findViewById(R.id.container);
        mDrugsContainer = (LinearLayout)findViewById(R.id.drug_container);
        mScheduleContainer = (LinearLayout)findViewById(R.id.schedule_container);

        mTitleDrugs = (EditTitleItem) findViewById(R.id.title_drugs);
        mTitleDrugs.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.add_medication_description));

        mTitlePhoto = (EditTitleItem) findViewById(R.id.title_photo);
        mTitlePhoto.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.add_photo_description));

        mTitleSchedule = (EditTitleItem) findViewById(R.id.title_schedule);
        mTitleSchedule.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.add_take_medicine_time_description));

        mTitlePeriod = (EditTitleItem) findViewById(R.id.title_period);
        mTitlePeriod.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.period_description));

        mTitleNote = (EditTitleItem) findViewById(R.id.title_note);
        String addNote = MainApplication.Companion.applicationContext().getString(R.string.add_note_description);
        String btn = MainApplication.Companion.applicationContext().getString(R.string.button_description);
        mTitleNote.setContentDescription(String.format(addNote, btn));

        mPhotoItem = (PhotoItem) findViewById(R.id.photo_item);

        mPeriodFrom = (EditTextItem)findViewById(R.id.TimeFrom);

        mPeriodTo = (EditTextItem)findViewById(R.id.TimeTo);

        mNoteEdit = (EditText)findViewById(R.id.note_edit);
        mNoteEdit.setVisibility(View.GONE);

        if( 0 < mDrugsContainer.getChildCount() ) {
            mTextItemParams = (LinearLayout.LayoutParams) mDrugsContainer.getChildAt(0).getLayoutParams();
        }
        else {
            Log.e(TAG, "[onCreate] DrugsContainer is empty." );
        }

        // The default period is today only: From at 00:00:00 and To at 23:59:59 of the current
        // day.
        mCalendarFrom = Calendar.getInstance();
        mCalendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        mCalendarFrom.set(Calendar.MINUTE, 0);
        mCalendarFrom.set(Calendar.SECOND, 0);

        mCalendarTo = Calendar.getInstance();
        mCalendarTo.set(Calendar.HOUR_OF_DAY, 23);
        mCalendarTo.set(Calendar.MINUTE, 59);
        mCalendarTo.set(Calendar.SECOND, 59);

        mGetPhoto = new GetPhoto(this);
        mPhotoBaseName = "Photo" + Calendar.getInstance().getTimeInMillis() + IMAGE_FILE_NAME_TAIL;

        // Apply strings
        mTitleDrugs.setTitleText(getResources().getString(R.string.medication_drugs));
        mTitlePhoto.setTitleText(getResources().getString(R.string.medication_photo));

        mTitleSchedule.setTitleText(getResources().getString(R.string.medication_schedule));

        mTitlePeriod.setTitleText(getResources().getString(R.string.medication_period));

        mTitleNote.setTitleText(getResources().getString(R.string.medication_note));

        // Add Drug Item
        mTitleDrugs.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPressAdd lets the new row take focus, which loaded rows do not; the add button
                // stays disabled until the row's TextWatcher sees text.
                mPressAdd = true;
                mTitleDrugs.setAddEnable(false);
                addDrugItem("");
            }
        });

        mTitlePhoto.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the chain of camera then storage permission checks that ends in
                // showChoosePhotoDialog.
                checkCameraPermission();
            }
        });

        // Add Schedule
        mTitleSchedule.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null opens the time picker; the row is only created once a time is
                // chosen, through addScheduleItem with the formatted text.
                if( null == mTextItemParams ) {
                    Log.e(TAG, "[onCreate] ScheduleAddItem has null params." );
                    return;
                }
                if( ITEM_SCHEDULE_MAX_COUNT <= mScheduleContainer.getChildCount() ) {
                    return;
                }
                addScheduleItem(null);
                // Drops the drug row being typed if it is still blank before the user moves on to
                // a schedule.
                checkNewItemNull();
            }
        });

        // Return
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK only when a save or delete in this activity has set updateMain;
                // otherwise the caller gets RESULT_CANCELED.
                if (updateMain) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        // Save
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick" );
                setToWatchAndSaveToDbWork();
            }
        });

        // Delete
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms in the dialog.
                showDeleteConfirmDialog();
            }
        });

        // Starts with the photo view hidden and its add button offered; loadDiary may show a
        // stored photo later.
        setPhoto(null);
        mPhotoItem.setDeleteBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPhoto(null);
                // Clearing the file name means the next save stores no photo and checkSaveData
                // sees a change from a loaded photo.
                mPhotoFileName = null;
            }
        });

        mPeriodFrom.setPreText(getResources().getString(R.string.medication_period_from));
        mPeriodFrom.downButtonEnable(true);

        mPeriodTo.setPreText(getResources().getString(R.string.medication_period_to));
        mPeriodTo.downButtonEnable(true);

        // Shows the default one-day period; loadDiary overwrites it for an existing record.
        mPeriodFrom.setEditText(PERIOD_SDF.format(mCalendarFrom.getTime()));
        mPeriodFrom.setClickAreaContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.set_start_of_period), PERIOD_SDF.format(mCalendarFrom.getTime())));
        mPeriodTo.setEditText(PERIOD_SDF.format(mCalendarTo.getTime()));
        mPeriodTo.setClickAreaContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.set_end_of_period), PERIOD_SDF.format(mCalendarTo.getTime())));

        mPeriodFrom.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date fields change, so mCalendarFrom keeps the 00:00:00 time set in
                // onCreate or loadDiary.
                DatePickerDialog tempDatePickerDlg = new DatePickerDialog(v.getContext(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mCalendarFrom.set(Calendar.YEAR, year);
                        mCalendarFrom.set(Calendar.MONTH, month);
                        mCalendarFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mPeriodFrom.setEditText(PERIOD_SDF.format(mCalendarFrom.getTime()));
                        mPeriodFrom.setClickAreaContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.set_start_of_period), PERIOD_SDF.format(mCalendarFrom.getTime())));
                    }
                }, mCalendarFrom.get(Calendar.YEAR), mCalendarFrom.get(Calendar.MONTH), mCalendarFrom.get(Calendar.DAY_OF_MONTH));

                // The lower bound is the current moment less one second, and the upper bound is
                // 23:59:59 of the day shown in the To field, so From cannot move past To.
                tempDatePickerDlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                tempDatePickerDlg.getDatePicker().setMaxDate(getUtcMillisByDateString(mPeriodTo.getEditText()));
                tempDatePickerDlg.show();
                checkNewItemNull();
            }
        });

        mPeriodTo.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog tempDatePickerDlg = new DatePickerDialog(v.getContext(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mCalendarTo.set(Calendar.YEAR, year);
                        mCalendarTo.set(Calendar.MONTH, month);
                        mCalendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The time is set to 23:59:59 again so the saved end bound covers the
                        // whole chosen day.
                        mCalendarTo.set(Calendar.HOUR_OF_DAY, 23);
                        mCalendarTo.set(Calendar.MINUTE, 59);
                        mCalendarTo.set(Calendar.SECOND, 59);
                        mPeriodTo.setEditText(PERIOD_SDF.format(mCalendarTo.getTime()));
                        mPeriodTo.setClickAreaContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.set_end_of_period), PERIOD_SDF.format(mCalendarTo.getTime())));
                    }
                }, mCalendarTo.get(Calendar.YEAR), mCalendarTo.get(Calendar.MONTH), mCalendarTo.get(Calendar.DAY_OF_MONTH));
                // The end date cannot be before today or the start date, and has no upper bound.
                tempDatePickerDlg.getDatePicker().setMinDate(Math.max(System.currentTimeMillis() - 1000, mCalendarFrom.getTimeInMillis()));
                tempDatePickerDlg.show();
                checkNewItemNull();
            }
        });

        mTitleNote.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the note editor and swaps the add button for delete.
                mTitleNote.showAddBtn(false);
                mTitleNote.showDelBtn(true);
                mNoteEdit.setVisibility(View.VISIBLE);
                checkNewItemNull();
            }
        });

        mTitleNote.setDelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleNote.showAddBtn(true);
                mTitleNote.showDelBtn(false);
                // Clearing the text means a removed note is saved as an empty string.
                mNoteEdit.setText(null);
                mNoteEdit.setVisibility(View.GONE);
            }
        });

        // Only a positive save time loads record data; a new record clears the layout's template
        // drug rows and hides delete, since there is nothing stored to delete.
        if (0 < diarySaveTime) {
            loadDiary();

        } else {
            mDrugsContainer.removeAllViews();
            mDeleteButton.setVisibility(View.GONE);
        }
   }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the photo view state by hiding it.
        setPhoto(null);
    }

    /**
     * A zero code finishes the activity; any other code only sets the result and leaves the
     * activity open.
     */
    private void finish( int resultCode )
    {
        if( 0 == resultCode )
            finish();
        else
            setResult(resultCode);
    }

    /**
     * Fills the views and oldData from the KEY_DIARY_DATA JSON; any exception is logged, and
     * fields set before it keep their values.
     */
    private void loadDiary()
    {
        try {
            Bundle extras = this.getIntent().getExtras();
            if (null != extras) {
                String tempDiaryData = extras.getString(KEY_DIARY_DATA);
                JsonMedication medication = new JsonMedication(tempDiaryData);

                // Drugs
                oldData.mDrugList = medication.getDrugs();
                // The layout's template drug rows are removed only when the record has drugs, so a
                // record with none keeps them.
                if (0 < oldData.mDrugList.size()) {
                    mDrugsContainer.removeAllViews();
                }

                for (String item : oldData.mDrugList) {
                    addDrugItem(item);
                }

                // Photo
                oldData.mPhoto = medication.getPhoto();
                // A photo is restored only when its name contains .jpg and the file is present in
                // the image folder; mPhotoFileName then holds the bare name.
                Log.d(TAG, "loadDiary 1 mPhoto: " + oldData.mPhoto);
                try {
                    if (null != oldData.mPhoto && oldData.mPhoto.contains(IMAGE_FILE_NAME_TAIL)) {
                        Log.d(TAG, "loadDiary 2 mPhoto: " + getImageFolderPath() + oldData.mPhoto);
                        if (new File(getImageFolderPath() + oldData.mPhoto).exists()) {
                            mPhotoFileName = oldData.mPhoto;
                            Log.d(TAG, "loadDiary call updateImages");
                            updateImages(oldData.mPhoto);
                        }
                    } else {
                        Log.w(TAG, "[loadDiary] Wrong photo info.");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "[loadDiary] ex: " + ex.toString());
                }

                // Schedule
                oldData.mSchedules = medication.getSchedules();
                // Each stored schedule is epoch milliseconds formatted back to h:mm a; empty
                // entries are skipped, and addScheduleItem ignores rows beyond four.
                for (String item : oldData.mSchedules) {
                    if( !item.equals("") && null != item) {
                        long tempItem = Long.parseLong(item);
                        addScheduleItem(SCHEDULE_SDF.format(tempItem));
                    }
                }

                // Period
                oldData.mPeriodFrom = medication.getPeriodForm();
                // The period is shown only when both bounds are present; otherwise the default
                // one-day period set in onCreate stays.
                oldData.mPeriodTo = medication.getPeriodTo();
                if (!oldData.mPeriodFrom.equals("") && !oldData.mPeriodTo.equals("")) {
                    long tempPeriodFrom = Long.parseLong(oldData.mPeriodFrom);
                    long tempPeriodTo = Long.parseLong(oldData.mPeriodTo);
                    mPeriodFrom.setEditText(PERIOD_SDF.format(tempPeriodFrom));
                    mPeriodFrom.setClickAreaContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.set_start_of_period), PERIOD_SDF.format(tempPeriodFrom)));
                    mPeriodTo.setEditText(PERIOD_SDF.format(tempPeriodTo));
                    mPeriodTo.setClickAreaContentDescription(String.format(MainApplication.Companion.applicationContext().getString(R.string.set_end_of_period), PERIOD_SDF.format(tempPeriodTo)));

                    // The calendars take the stored days and are normalised to day start and day
                    // end, matching what the pickers produce.
                    mCalendarFrom.setTimeInMillis(tempPeriodFrom);
                    mCalendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendarFrom.set(Calendar.MINUTE, 0);
                    mCalendarFrom.set(Calendar.SECOND, 0);

                    mCalendarTo.setTimeInMillis(tempPeriodTo);
                    mCalendarTo.set(Calendar.HOUR_OF_DAY, 23);
                    mCalendarTo.set(Calendar.MINUTE, 59);
                    mCalendarTo.set(Calendar.SECOND, 59);

                }

                // Note
                oldData.mNote = medication.getNote();
                // A non-empty note opens the editor with its text; an empty one leaves only the
                // add button.
                if (0 < oldData.mNote.length()) {
                    mTitleNote.showAddBtn(false);
                    mTitleNote.showDelBtn(true);
                    mNoteEdit.setText(oldData.mNote);
                    mNoteEdit.setVisibility(View.VISIBLE);

                } else {
                    mTitleNote.showAddBtn(true);
                    mTitleNote.showDelBtn(false);
                    mNoteEdit.setVisibility(View.GONE);
                }
            }
        }
        catch( Exception ex ) {
            Log.e(TAG, "[loadDiary] error =" + ex.toString());
        }

    }

    /*
        Photo Functions
     */
    private void setPhoto(Bitmap _photo)
    {
        // A null bitmap hides the photo view and re-offers the add button; neither branch touches
        // mPhotoFileName.
        if( null != _photo ) {
            mPhotoItem.setPhoto(_photo);
            mPhotoItem.setVisibility(View.VISIBLE);
            mTitlePhoto.showAddBtn(false);
        } else {
            mPhotoItem.setVisibility(View.GONE);
            mTitlePhoto.showAddBtn(true);
        }
    }

    /**
     * Returns the medication image folder with a trailing slash, so callers append a bare file
     * name. It uses the app's external files area when storage is mounted, else the external
     * cache, or the internal cache when there is none. It creates the folder if missing, and a
     * failure there is only logged.
     */
    public static String getImageFolderPath( Context _context )
    {
        String folderPath = ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? _context.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath() : (null != _context.getExternalCacheDir() ? _context.getExternalCacheDir() : _context.getCacheDir()).getAbsolutePath())
                + "/images/medication/";

        try
        {
            File folder = new File(folderPath);
            if(true != folder.exists() )
            {
                Log.d(TAG, "[getImageFolderPath] Folder doesn't exist." );
                folder.mkdirs();
            }
        }
        catch( Exception ex )
        {
            Log.e(TAG, "[getImageFolderPath] ex: " + ex.toString() );
        }
        return folderPath;
    }

    /**
     * Shortcut that passes this activity as the context.
     */
    private String getImageFolderPath()
    {
        return getImageFolderPath(this);
    }

    /**
     * Each case ends in updateImages or cropImageUri; the crop result URI was created before the
     * crop started, so the result intent itself is not read for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_CAMERA is the camera result from openCamera, REQUEST_CODE_GALLERY is a picked image whose URI is in the
        // result intent, and REQUEST_CODE_CROP is the crop result from cropImageUri.
        switch (requestCode) {
            case GetPhoto.REQUEST_CODE_CAMERA:
                if (RESULT_OK == resultCode) {
                    // The camera wrote its image into mPickImageUri, created in openCamera, which
                    // becomes the crop input.
                    cropImageUri();

                } else {
                    // A cancelled or failed capture only shows a toast; the photo state is left
                    // unchanged.
                    Toast.makeText(this, getResources().getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                }
                break;
            case GetPhoto.REQUEST_CODE_GALLERY:
                if (RESULT_OK == resultCode) {
                    // The picked URI is kept so a failed crop can fall back to the uncropped
                    // image.
                    Uri selectedImage = data.getData();
                    Log.d(TAG, "selectedImage uri: " + selectedImage);
                    mPickImageUri = selectedImage;
                    cropImageUri();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                }
                break;
            case GetPhoto.REQUEST_CODE_CROP:
                Log.d(TAG, "REQUEST_CODE_CROP: " + resultCode);
                if (RESULT_OK == resultCode)
                {
                    updateImages(mCropImageUri);
                }
                else
                {
                    Log.d(TAG, "Can not find output image uri");
                    // When the crop does not succeed, the picked image is shown uncropped instead.
                    updateImages(mPickImageUri);
                }
                break;

            default:
                break;
        }
    }



    /**
     * Item 0 opens the camera and item 1 the gallery; the dialog is not cancelable, so only a
     * choice or the neutral Cancel button closes it.
     */
    private void showChoosePhotoDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setItems(new String[]{
                getResources().getString(R.string.image_take_photo),
                getResources().getString(R.string.image_choose_from_gallery)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch( which )
                {
                    case 0 :
                        openCamera();
                        break;
                    case 1 :
                        mGetPhoto.getFromGallery();
                        break;
                    default:
                        Log.w(TAG, "[showChoosePhotoDialog] Not handled case." );
                        break;
                }
            }
        });

        builder.setNeutralButton(R.string.m_btn_cancel, null);
        AlertDialog tempDialog = builder.show();
        // The button exists only after show, so its colour is set after the dialog is shown.
        tempDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.calendar_color));
    }

    /*
        Original Photo: Original Photo - cropped Photo shown Image
     */
    private void updateImages( Uri _viewPhotoFileName )
    {
        // Decodes the bitmap from the content URI, then resolves the file path through the
        // MediaStore data column into mPhotoFileName; if that lookup throws, the decoded bitmap is
        // not shown and the exception is only logged.
        Log.d(TAG, "[updateImages] 0 mCropImageUri: " + _viewPhotoFileName);
        try
        {
            Bitmap tempPhotoOrg = MediaStore.Images.Media.getBitmap(this.getContentResolver(), _viewPhotoFileName);

            mPhotoFileName = getRealPathFromURI(this, _viewPhotoFileName);
            Log.d(TAG, "mPhotoFileName: " + mPhotoFileName);

            // No image in image
            if (null == tempPhotoOrg) {
                // A null bitmap hides the photo view rather than showing an empty one.
                Log.d(TAG, "[updateImages] UserImage not found.");
                setPhoto(null);

            } else {
                Log.d(TAG, "[updateImages] 1");
                setPhoto(tempPhotoOrg);
                Log.d(TAG, "[updateImages] 2");
            }
        }
        catch( Exception ex )
        {
            Log.d(TAG, "exception: "+ex.toString() );
        }
    }

    /**
     * Loads a stored photo by bare name or full path through loadImage and shows it, or hides the
     * photo view when nothing loads.
     */
    private void updateImages( String _viewPhotoFileName )
    {
        try
        {
            Bitmap tempPhotoOrg = loadImage(_viewPhotoFileName);
            if( null == tempPhotoOrg )
            {
                Log.d(TAG, "[updateImages] UserImage not found.");
                setPhoto(null);
            }
            else {
                Log.d(TAG, "[updateImages] 1");
                setPhoto(tempPhotoOrg);
                Log.d(TAG, "[updateImages] 2");
            }
        }
        catch( Exception ex )
        {
            Log.d(TAG, "exception: "+ex.toString() );
        }
    }

    /**
     * Returns the decoded bitmap or null when the file is missing, cannot be decoded or throws.
     */
    private Bitmap loadImage( String _fileName )
    {
        Bitmap tempResult = null;
        try
        {
            String loadImagePath = _fileName;
            // Names of 22 characters or fewer are taken as bare names in the image folder; "Photo"
            // plus a 13-digit millisecond count plus ".jpg" is exactly 22 characters.
            if( _fileName.length() <= 22)
            {
                loadImagePath = getImageFolderPath() + _fileName;
            }
            File loadFile = new File( loadImagePath );
            if( loadFile.exists() )
            {
                tempResult = BitmapFactory.decodeFile(loadFile.getAbsolutePath());
            }
            else
            {
                Log.d(TAG, "[loadImage] Image doesn't exist." );
            }
        }
        catch( Exception ex )
        {
            Log.e(TAG, "[loadImage] ex: " + ex.toString() );
        }
        return tempResult;
    }

    /*
        Drug Functions
     */
    private void addDrugItem( String _text )
    {
        // Appends a drug row using the template params and makes it the working row; without
        // params nothing is added.
        if( null == mTextItemParams ) {
            Log.e(TAG, "[addDrugItem] DrugsAddItem has null params." );
            return;
        }

        final EditTextItem newItem = new EditTextItem(this);
        mWorkNewItem = newItem;

        newItem.setLayoutParams(mTextItemParams);
        newItem.setEditText(_text);
        mDrugsContainer.addView(newItem);

        if (mPressAdd) {
            // Only rows added by the user take focus; rows created while loading do not.
            newItem.requestFocus();
        }

        newItem.setDeleteClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting a row re-offers the add button, which the TextWatcher may have
                // disabled.
                mDrugsContainer.removeView(newItem);
                mTitleDrugs.showAddBtn(true);
            }
        });

        newItem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {
                // The add button is enabled only while this row has text, so at most one blank row
                // is open at a time.
                if( 0 < newItem.getEditText().length() ) {
                    mTitleDrugs.setAddEnable(true);
                } else {
                    mTitleDrugs.setAddEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, a previous blank working row is removed first and only then is
                // this row made the working row; reversing the order would make checkNewItemNull
                // test this row instead.
                if(b) {
                    checkNewItemNull();
                    mWorkNewItem = newItem;
                }
            }
        });
    }

    /*
        Schedule Functions
     */
    private void addScheduleItem( String _text ) {
        // Add dialog
        if( null == _text || _text.equals("")) {
            // With no text, this opens the time picker, which calls back here with the formatted
            // time; with text, it builds a schedule row, unless four already exist, whose tap
            // reopens the picker for that row.
            showScheduleTimePickerDialog(null);

        } else {
            if( ITEM_SCHEDULE_MAX_COUNT <= mScheduleContainer.getChildCount() ) {
                Log.d(TAG, "[addScheduleItem] DrugsContainer is full." );
                return;
            }

            final EditTextItem newItem = new EditTextItem(this);
            newItem.setLayoutParams(mTextItemParams);
            newItem.setEditText(_text);
            newItem.setDeleteClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mScheduleContainer.removeView(newItem);
                    mTitleSchedule.showAddBtn(true);
                }
            });

            newItem.setEditClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showScheduleTimePickerDialog(newItem);
                }
            });
            newItem.setClickAreaContentDescription(_text);

            mScheduleContainer.addView(newItem);
            // Reaching four rows hides the add button; deleting a row shows it again.
            if( ITEM_SCHEDULE_MAX_COUNT <= mScheduleContainer.getChildCount() ) {
                mTitleSchedule.showAddBtn(false);
            }
        }
    }

    /**
     * Editing a row starts the picker at that row's time; if its text cannot be parsed, the
     * current time is used. The dialog runs in 12-hour mode.
     */
    private void showScheduleTimePickerDialog( final EditTextItem _item )
    {
        Calendar calendar = Calendar.getInstance();

        if (_item != null) {
            try {
                calendar.setTime(SCHEDULE_SDF.parse(_item.getEditText()));
            } catch (Exception ex) {

            }
        }

        TimePickerDialog dialog = new TimePickerDialog(this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The date part of this calendar is dropped by the h:mm a format, so only hour and
                // minute reach the row.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                String scheduleTime = SCHEDULE_SDF.format(calendar.getTime());
                // A null item means a new row; otherwise the existing row's text and accessibility
                // label are updated in place.
                if (_item == null) {
                    addScheduleItem(scheduleTime);
                } else {
                    _item.setEditText(scheduleTime);
                    _item.setClickAreaContentDescription(scheduleTime);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        dialog.show();
    }

    /**
     * Plain save, not delete.
     */
    private void saveMedicationToDb()
    {
        saveMedicationToDb( false );
    }

    /**
     * Reads the views into JSON and writes it: delete, insert when mDiarySaveTime is null,
     * otherwise update. A failure while reading the views stops a save with a toast, but a delete
     * goes on with medicationData left empty.
     */
    private void saveMedicationToDb( boolean _isDelete )
    {
        String medicationData = "";
        // Reset each call so the caller's check reflects only this attempt.
        mSaveFailed = false;
        Log.d(TAG, "saveMedicationToDb" );
        ArrayList<String> schedules = new ArrayList<>();
        long periodFromUtcTime = 0L;
        long periodToUtcTime = 0L;
        try
        {
            StringBuilder builder = new StringBuilder();
            ArrayList<String> drugs = new ArrayList<>();

            String photo = "";

            // Drugs
            builder.append("Drugs:\n");
            // Blank rows are skipped; having no drug is only noted in the log summary and does not
            // stop the save, since the caller already requires a drug row.
            boolean drugsCheck = false;
            for( int i = 0 ; i<mDrugsContainer.getChildCount() ; i++ )
            {
                EditTextItem item = (EditTextItem)mDrugsContainer.getChildAt(i);

                if( null != item.getEditText() && 0 < item.getEditText().length() )
                {
                    drugs.add(item.getEditText());
                    builder.append("  " + item.getEditText() + "\n");
                    drugsCheck = true;
                }
            }
            if( true != drugsCheck )
            {
                builder.append("  [Drug Name can not be empty.]\n");
            }
            builder.append("\n");

            // PhotoItem
            builder.append("Photo:\n");

            // A long name is a full path, so the file is copied into the image folder under a new
            // "Photo" plus millis plus ".jpg" name; a short name already lives there.
            if( null != mPhotoFileName )
            {
                File savePhotoFile = null;
                String saveFileName = "";
                if( 22 < mPhotoFileName.length() )
                {
                    saveFileName = "Photo" + Calendar.getInstance().getTimeInMillis() + IMAGE_FILE_NAME_TAIL;

                    fileCopy(mPhotoFileName, getImageFolderPath() + saveFileName);
                    savePhotoFile = new File(getImageFolderPath() + saveFileName);

                } else {
                    savePhotoFile = new File(getImageFolderPath() + mPhotoFileName);
                    saveFileName = mPhotoFileName;
                }

                if( savePhotoFile.exists() )
                {
                    // The name is stored only while the photo is visible; a file that exists while
                    // the photo is hidden is deleted and no photo is stored.
                    if( mPhotoItem.getVisibility() == View.VISIBLE )
                    {
                        photo = saveFileName;
                        builder.append("  " + saveFileName + "\n");
                    }
                    else
                    {
                        builder.append("  (none)\n");
                        savePhotoFile.delete();
                    }
                }
                else
                {
                    // A missing file only logs a warning, and photo stays empty.
                    if( mPhotoItem.getVisibility() == View.VISIBLE )
                    Log.w(TAG, "[saveMedicationToDb] Wrong photo state." );
                }
            }
            builder.append("\n");



            // Schedule
            builder.append("Schedule:\n");
            // A time that cannot be parsed throws a ParseException here, which ends in the catch
            // block and fails the save.
            for( int i = 0 ; i<mScheduleContainer.getChildCount() ; i++ )
            {
                EditTextItem item = (EditTextItem)mScheduleContainer.getChildAt(i);
                builder.append("  " + item.getEditText() + "\n");
                schedules.add(String.valueOf((SCHEDULE_SDF.parse(item.getEditText()).getTime())));
            }
            builder.append("\n");

            // Period
            builder.append("Period:\n");
            // The From and To texts only feed the log summary; the stored bounds come from the
            // calendars.
            builder.append("  From: ");
            if( null != mPeriodFrom.getEditText() && 0 < mPeriodFrom.getEditText().length() )
            {
                builder.append(mPeriodFrom.getEditText());
            }
            builder.append("\n");
            builder.append("  To: ");
            if( null != mPeriodTo.getEditText() && 0 < mPeriodTo.getEditText().length() )
            {
                builder.append(mPeriodTo.getEditText());
            }
            builder.append("\n");

            builder.append("\n");
            builder.append("Note:\n");
            builder.append(mNoteEdit.getText() + "\n");

            // Show all content.
            Log.d(TAG, "[saveMed] " + builder.toString() );

            // For today with defaults, these are 00:00:00 and 23:59:59 of the current day in epoch
            // milliseconds.
            periodFromUtcTime = mCalendarFrom.getTimeInMillis();
            periodToUtcTime = mCalendarTo.getTimeInMillis();

            // oldData is refreshed with the written values so a later checkSaveData compares
            // against what was just saved.
            medicationData = JsonMedication.createJson(drugs, photo, schedules, String.valueOf(periodFromUtcTime), String.valueOf(periodToUtcTime), mNoteEdit.getText().toString());
            oldData.mDrugList = new ArrayList<>(drugs);
            oldData.mPhoto = photo;
            oldData.mSchedules = new ArrayList<>(schedules);
            oldData.mPeriodFrom = String.valueOf(periodFromUtcTime);
            oldData.mPeriodTo = String.valueOf(periodToUtcTime);
            oldData.mNote = mNoteEdit.getText().toString();
        }
        catch( Exception ex )
        {
            Log.e(TAG, "[saveMedicationToDb] [onPreExecute] error = " + ex.toString());
            // Deletion does not need the form contents, so it goes on after a read failure.
            if (!_isDelete) {
                mSaveFailed = true;
                showResultToast(false, false);
                return;
            }
        }

        boolean result = true;
        HandwritingRepository repository = new HandwritingRepository(this);

        if (_isDelete) {
            result = deleteMedication(medicationData);

        } else if (mDiarySaveTime == null) {
            // The current time becomes the new record's save time and links it to its time rows.
            Calendar calendar = Calendar.getInstance();
            Date saveTime = calendar.getTime();
            final long CURRENT_TIME = saveTime.getTime();
            HandwritingData data = new HandwritingData();
            data.setTime(CURRENT_TIME);
            // The record is tied to the paired watch's serial number, with device type 0.
            data.setDeviceID(UserConfigs.getInstance().getPairedWatchSerialNumber());
            data.setDeviceType(0);
            data.setType(HandwritingType.MEDICATION.ordinal());
            data.setData(medicationData);
            data.setUploadAsus(false);
            repository.insertHandwritingData(data);

            // One time row per schedule, each carrying the period bounds as decimal millisecond
            // strings.
            for (String schedule : schedules) {
                MedicationTimeData dataTime = new MedicationTimeData();
                dataTime.setSaveTime(CURRENT_TIME);
                dataTime.setSchedule(schedule);
                dataTime.setPeriodFrom(String.format(Locale.getDefault(), "%d", periodFromUtcTime));
                dataTime.setPeriodTo(String.format(Locale.getDefault(), "%d", periodToUtcTime));
                repository.insertHandwritingMedicationTimeData(dataTime);
            }

        } else {
            // The record's JSON is replaced in place, keyed by serial number, type and save time.
            repository.updateDataFromHandwritingData(UserConfigs.getInstance().getPairedWatchSerialNumber(), HandwritingType.MEDICATION.ordinal(), mDiarySaveTime.getTime(), medicationData);

            // Old time rows are deleted before the new ones are inserted, so removed or changed
            // schedules leave no stale rows.
            repository.deleteDataFromMedicationTimeData(mDiarySaveTime.getTime());
            for (String schedule : schedules) {
                MedicationTimeData dataTime = new MedicationTimeData();
                dataTime.setSaveTime(mDiarySaveTime.getTime());
                dataTime.setSchedule(schedule);
                dataTime.setPeriodFrom(String.format(Locale.getDefault(), "%d", periodFromUtcTime));
                dataTime.setPeriodTo(String.format(Locale.getDefault(), "%d", periodToUtcTime));
                repository.insertHandwritingMedicationTimeData(dataTime);
            }
        }

        // result stays true for saves; only deleteMedication can make it false.
        showResultToast(result, _isDelete);
    }

    /**
     * A success toast is shown only for deletion; a failure message depends on delete, new record
     * or update.
     */
    private void showResultToast(boolean result, boolean isDelete) {
        if (result) {
            if (isDelete) {
                Toast.makeText(this, getString(R.string.medicine_delete_success), Toast.LENGTH_LONG).show();
            }
        } else {
            if (isDelete) {
                Toast.makeText(this, getString(R.string.medicine_delete_failed), Toast.LENGTH_LONG).show();
            } else if (mDiarySaveTime == null) {
                Toast.makeText(this, getString(R.string.medicine_save_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.medicine_modified_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setToWatchAndSaveToDbWork() {
        // Drops the working drug row if it is still blank before checking, comparing and saving.
        checkNewItemNull();

        // The check counts rows, and the blank working row has just been removed, so a lone empty
        // drug row does not count.
        if (mScheduleContainer.getChildCount() < 1 || mDrugsContainer.getChildCount() < 1) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.medication_add_error)).setNegativeButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show().getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));

        } else {
            // An unchanged existing record closes with RESULT_CANCELED, with no database write and
            // no watch command.
            if (mDiarySaveTime != null) {
                if (!checkSaveData()) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }

            setToWatchAndSaveToDbWork(false);
        }
    }

    /**
     * After saving or deleting, unless the save failed, queues a set-pill-reminder command, marks
     * updateMain and returns RESULT_OK to the caller.
     */
    private void setToWatchAndSaveToDbWork(boolean _isDelete)
    {
        Log.d(TAG, "setToWatchAndSaveToDbWork" );
        if(_isDelete) {
            saveMedicationToDb(true);
        } else {
            saveMedicationToDb();
        }
        // mSaveFailed is only set on the save path, so a delete always reaches the watch update.
        if (mSaveFailed) {
            return;
        }
        // update watch
        CommandMessage cmdSetPillReminder = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_PILL_REMINDER);
        CommandQueue.getInstance().add(cmdSetPillReminder);
        updateMain = true;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Confirm runs the delete path; Cancel only closes the dialog.
     */
    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.medicine_delete_dialog_title));
        builder.setMessage(getString(R.string.medicine_delete_dialog_content));
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setToWatchAndSaveToDbWork(true);
            }
        }).setNegativeButton(R.string.button_cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton needs the dialog to have been shown, hence the colours are set after show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
    }

    /**
     * Needs an existing record; its time rows are deleted before the main record, and true is
     * returned once both calls return.
     */
    private boolean deleteMedication(String medicationData)
    {
        if (mDiarySaveTime != null && medicationData != null) {
            HandwritingRepository repository = new HandwritingRepository(this);
            repository.deleteDataFromMedicationTimeData(mDiarySaveTime.getTime());
            repository.deleteDataFromHandwritingData(UserConfigs.getInstance().getPairedWatchSerialNumber(), HandwritingType.MEDICATION.ordinal(), mDiarySaveTime.getTime());
            return true;

        } else {
            Log.w(TAG, "[deleteMed] Wrong args.");
            return false;
        }
    }

    /**
     * Attaches a title click that logs the medication records saved today between 7:10 and 23:55,
     * then today's untaken schedules and the next medicine time; nothing on screen or in storage
     * changes.
     */
    private void TestTestTest_getMedication()
    {
        TextView title = (TextView)findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try
                {
                    // new Schedule
                    Calendar calendarStartTime = Calendar.getInstance();
                    calendarStartTime.set(Calendar.HOUR_OF_DAY, 7);
                    calendarStartTime.set(Calendar.MINUTE, 10);

                    Calendar calendarEndTime = Calendar.getInstance();
                    calendarEndTime.set(Calendar.HOUR_OF_DAY, 23);
                    calendarEndTime.set(Calendar.MINUTE, 55);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Log.d(TAG, "[TestTestGetData] startTime =" + formatter.format(calendarStartTime.getTimeInMillis()) + ", endTime =" + formatter.format(calendarEndTime.getTime().getTime()));

                    long startTime = calendarStartTime.getTimeInMillis();
                    long endTime = calendarEndTime.getTime().getTime();

                    HandwritingRepository repository = new HandwritingRepository(MedicationEditActivity.this);
                    HandwritingData[] arrDiaryData = repository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.MEDICATION.ordinal(), startTime, endTime);

                    if(null != arrDiaryData) {

                        for( HandwritingData data : arrDiaryData )
                        {
                            JsonMedication test = new JsonMedication(data.getData());
                            Log.d(TAG, "[TestTestGetData] data.getTime()= " + data.getTime()
                                    + ", data.getDeviceType()= " + data.getDeviceType()
                                    + ", data.getDeviceID()=" + data.getDeviceID()
                                    + ", data.getType()=" + data.getType()
                                    + ", data.getData()=" + data.getData()
                                    + ", startTime=" + startTime
                                    + ", endTime=" + endTime);
                            for (String value : test.getDrugs()) {
                                Log.d(TAG, "drug=" + value);
                            }

                            for (String value : test.getSchedules()) {
                                if(!value.equals("")) {
                                    long tempValueLong = Long.parseLong(value);
                                    Log.d(TAG, "schedule = " + tempValueLong + " --> " + SCHEDULE_SDF.format(tempValueLong));
                                }
                            }
                        }

                        Log.d(TAG, "---------------------------------------- get [do not take medicine yet] time.... ");

                        // Each list entry is epoch milliseconds and is logged both raw and as h:mm
                        // a.
                        ArrayList<Long> scheduleList = repository.queryTodayUnTakeMedicationSchedules(Calendar.getInstance());

                        if (scheduleList != null) {
                            for (long schedule : scheduleList) {
                                Log.d(TAG, "schedule = " + schedule + ": " + SCHEDULE_SDF.format(schedule));
                            }
                        } else {
                            Log.d(TAG, "mScheduleList is null");
                        }

                        Log.d(TAG, "---------------------------------------- get Next medicine time.... ");

                        long nextTakeMedicineTime = DataCenter.getInstance().getNextTakeMedicineTime(MedicationEditActivity.this);
                        // Zero is treated as no next time.
                        if(0!=nextTakeMedicineTime)
                        {
                            Log.d(TAG, "Next take medicine time = " + nextTakeMedicineTime + ": " + SCHEDULE_SDF.format(nextTakeMedicineTime));
                        }
                        else
                        {
                            Log.d(TAG, "Next take medicine time = No Schedule~~~~~~~");
                        }
                    }
                    else
                    {
                        Log.d(TAG, "arrDiaryData = null " );
                    }


                }
                catch( Exception ex )
                {
                    Log.e(TAG, "[mScheduleList] error =" + ex.toString());
                }
            }
        });
    }

    /**
     * Copies in 1024-byte chunks, overwriting the output; returns false without copying when the
     * source is missing, and lets an IOException reach the caller, which in saveMedicationToDb
     * fails the save.
     */
    public static boolean fileCopy(String inFileName, String outFileName) throws IOException {

        if( !fileExists(inFileName) )
        {
            return false;
        }
        FileInputStream fis = new FileInputStream(new File(inFileName));
        byte[] buf = new byte[1024];
        FileOutputStream fos = new FileOutputStream(new File(outFileName));

        int length;
        while ((length = fis.read(buf)) != -1) {
            fos.write(buf, 0, length);
        }
        fis.close();
        fos.close();
        return true;
    }

    public static boolean fileExists(String _fileName) {
        File file = new File(_fileName);
        return file.exists();
    }

    /**
     * Removes the working drug row only when its text is empty and shows the add button again;
     * rows that have text are kept.
     */
    private void checkNewItemNull() {
        if( null != mWorkNewItem ) {
            if(0 >= mWorkNewItem.getEditText().length() ) {
                mDrugsContainer.removeView(mWorkNewItem);
                mTitleDrugs.showAddBtn(true);
            }
        }
    }

    /**
     * Turns a yyyy/MM/dd text into the epoch milliseconds of 23:59:59 on that day in the default
     * time zone, or -1 when it cannot be parsed.
     */
    public long getUtcMillisByDateString(String sDate) {
        SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        sdfLocal.setTimeZone(Calendar.getInstance().getTimeZone());
        try {
            return sdfLocal.parse(sDate + " 23:59:59").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns true when any field differs from the oldData snapshot and false when nothing
     * changed. Drugs and schedules are compared position by position. Schedules and period are
     * compared as the text the screen shows, so a difference under one minute or one day is not
     * seen. Any exception ends the check with true, which the caller treats as a change.
     */
    private boolean checkSaveData(){
        try {
            if (mDrugsContainer.getChildCount() != oldData.mDrugList.size())
                return true;

            // Drugs must match in the same order; reordered names count as a change.
            for (int i = 0; i < mDrugsContainer.getChildCount(); i++) {
                EditTextItem item = (EditTextItem) mDrugsContainer.getChildAt(i);
                if (!item.getEditText().equals(oldData.mDrugList.get(i)))
                    return true;
            }

            if (mPhotoFileName == null) {
                // After a save without a photo, oldData.mPhoto is the empty string, so a null name
                // matches it.
                if(oldData.mPhoto.length() > 0)
                    return true;

            } else if (!mPhotoFileName.equals(oldData.mPhoto)) {
                return true;
            }

            if (mScheduleContainer.getChildCount() != oldData.mSchedules.size())
                return true;

            for (int i = 0; i < mScheduleContainer.getChildCount(); i++) {
                EditTextItem item = (EditTextItem) mScheduleContainer.getChildAt(i);
                // Stored millis are formatted the way the rows show them, so 7:00 AM saved earlier
                // equals a row reading 7:00 AM.
                long these = Long.parseLong(oldData.mSchedules.get(i));
                if (!item.getEditText().equals(SCHEDULE_SDF.format(these)))
                    return true;
            }

            // Period strings are parsed as millis; a null or empty stored value throws and counts
            // as a change.
            long periodFrom = Long.parseLong(oldData.mPeriodFrom);
            if (!mPeriodFrom.getEditText().equals(PERIOD_SDF.format(periodFrom)))
                return true;

            long periodTo = Long.parseLong(oldData.mPeriodTo);
            if (!mPeriodTo.getEditText().equals(PERIOD_SDF.format(periodTo)))
                return true;

            if (!mNoteEdit.getText().toString().equals(oldData.mNote))
                return true;
        } catch (Exception ex) {
            return true;
        }

        return false;
    }

    /**
     * Builds OtherPill with one reminder per schedule of every stored medication record other than
     * the one being edited, searched from a fixed start date up to now, and returns the number of
     * schedules counted.
     */
    private int prePareOtherMedTime() {
        Calendar CurStartCal = Calendar.getInstance();
        Calendar CurEndCal = Calendar.getInstance();
        CurStartCal.set(Calendar.YEAR, 2018);
        CurStartCal.set(Calendar.MONTH, Calendar.JANUARY);
        CurStartCal.set(Calendar.DAY_OF_MONTH, 1);
        long scheduleStartTime = CurStartCal.getTimeInMillis();
        long scheduleEndTime = CurEndCal.getTime().getTime();
        int numOfRecord = 0;

        HandwritingRepository repository = new HandwritingRepository(this);
        HandwritingData[] arrDiaryData = repository.queryHandwritingDataByTypeAndTimeRange(HandwritingType.MEDICATION.ordinal(), scheduleStartTime, scheduleEndTime);

        if(null != arrDiaryData) {
            // The first pass counts schedules to size the array; the second fills it in the same
            // record order.
            for (int i = 0; i < arrDiaryData.length; i++) {
                // A new record has no save time, so every stored record counts; otherwise the
                // record being edited is skipped.
                if (mDiarySaveTime == null/*for new*/ || mDiarySaveTime.getTime() != arrDiaryData[i].getTime()) {
                    JsonMedication test = new JsonMedication(arrDiaryData[i].getData());
                    numOfRecord = numOfRecord + test.getSchedules().size();
                }
            }

            if (numOfRecord>0) {
                OtherPill = new BasicBluetoothLeManager.PillReminder[numOfRecord];
                int pillIndex = 0;
                for (int i = 0; i < arrDiaryData.length; i++) {
                    if (mDiarySaveTime == null/*for new*/ || mDiarySaveTime.getTime() != arrDiaryData[i].getTime()) {
                        JsonMedication test = new JsonMedication(arrDiaryData[i].getData());
                        ArrayList<String> tempSchedules = test.getSchedules();
                        String tempPeriodFrom = test.getPeriodForm();
                        String tempPeriodTo = test.getPeriodTo();
                        if (!tempPeriodFrom.equals("") && !tempPeriodTo.equals("")) {
                            long periodFrom = Long.parseLong(tempPeriodFrom);
                            long periodTo = Long.parseLong(tempPeriodTo);
                            // Each record's period is normalised to its first day at 00:00:00 and
                            // its last day at 23:59:59.
                            CurStartCal.setTimeInMillis(periodFrom);
                            CurStartCal.set(Calendar.HOUR_OF_DAY, 0);
                            CurStartCal.set(Calendar.MINUTE, 0);
                            CurStartCal.set(Calendar.SECOND, 0);
                            CurEndCal.setTimeInMillis(periodTo);
                            CurEndCal.set(Calendar.HOUR_OF_DAY, 23);
                            CurEndCal.set(Calendar.MINUTE, 59);
                            CurEndCal.set(Calendar.SECOND, 59);
                        }
                        int startYear = CurStartCal.get(Calendar.YEAR);
                        int startMonth = CurStartCal.get(Calendar.MONTH);
                        int startDay = CurStartCal.get(Calendar.DAY_OF_MONTH);
                        int endYear = CurEndCal.get(Calendar.YEAR);
                        int endMonth = CurEndCal.get(Calendar.MONTH);
                        int endDay = CurEndCal.get(Calendar.DAY_OF_MONTH);

                        for (String value : tempSchedules) {
                            if (!value.equals("") && null != value) {
                                long these = Long.parseLong(value);
                                Calendar calendarTime = Calendar.getInstance();
                                Calendar calendarTempStart = Calendar.getInstance();
                                Calendar calendarTempEnd = Calendar.getInstance();
                                calendarTime.clear();
                                calendarTempStart.clear();
                                calendarTempEnd.clear();
                                // Hour, minute and second are read from the schedule millis in the
                                // default zone; in UTC+8, -3600000 gives 7:00:00.
                                calendarTime.setTimeInMillis(these);
                                int H = calendarTime.get(Calendar.HOUR_OF_DAY);
                                int M = calendarTime.get(Calendar.MINUTE);
                                int S = calendarTime.get(Calendar.SECOND);
                                calendarTime.clear();
                                calendarTempStart.clear();
                                calendarTempEnd.clear();
                                // The time of day is joined to the period's first and last days;
                                // clear beforehand leaves milliseconds at zero.
                                calendarTempStart.set(startYear, startMonth, startDay, H, M, S);
                                calendarTempEnd.set(endYear, endMonth, endDay, H, M, S);
                                BasicBluetoothLeManager.PillReminder PillItem = new BasicBluetoothLeManager.PillReminder(calendarTempStart, calendarTempEnd);
                                OtherPill[pillIndex] = PillItem;
                                pillIndex++;
                            }
                        }
                    }
                }
            }
        }

        return numOfRecord;
    }

    /**
     * On Android 6.0 and later, camera permission is asked first and storage second; earlier
     * versions grant both at install, so the chooser opens at once.
     */
    private void checkCameraPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if(permissionCheck!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }else{
                checkStoragePermission();
            }
        }else{
            showChoosePhotoDialog();
            checkNewItemNull();
        }
    }

    private void checkStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The chooser opens only when both read and write are granted; otherwise both are
            // requested together.
            if(checkRead == PackageManager.PERMISSION_GRANTED && checkWrite == PackageManager.PERMISSION_GRANTED){
                showChoosePhotoDialog();
                checkNewItemNull();
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }
        }else{
            showChoosePhotoDialog();
            checkNewItemNull();
        }
    }

    /**
     * A camera grant moves on to the storage check; a denial with no rationale to show opens the
     * reminder dialog. Result arrays of an unexpected length, such as an empty one, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch(requestCode){
                case REQUEST_PERMISSION_CAMERA:
                    if(1==grantResults.length){
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            checkStoragePermission();
                        }else{
                            if (!shouldShowRequestPermissionRationale(permissions[0]))
                                showDialog("DIALOG_TYPE_REMINDER_CAMERA_PERMISSION");
                        }
                    }
                    break;
                case REQUEST_PERMISSION_STORAGE:
                    // Only the first result, the read permission, decides whether the chooser
                    // opens.
                    if(2==grantResults.length){
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            showChoosePhotoDialog();
                            checkNewItemNull();
                        }else{
                            if (!shouldShowRequestPermissionRationale(permissions[0]))
                                showDialog("DIALOG_TYPE_REMINDER_STORAGE_PERMISSION");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Wraps PermissionMessageDialog with a callback that logs which reminder type was confirmed;
     * cancel does nothing.
     */
    private void showDialog(String _dialogType) {
        PermissionMessageDialog permissionDialog = new PermissionMessageDialog(this, _dialogType);
        permissionDialog.setCallback(new PermissionMessageDialog.MessageDialogListener() {
            @Override
            public void onConfirm(String _dialogType) {
                if(_dialogType.equals("DIALOG_TYPE_REMINDER_CAMERA_PERMISSION")) {
                    Log.d(TAG, "DIALOG_TYPE_REMINDER_CAMERA_PERMISSION confirm");
                } else if (_dialogType.equals("DIALOG_TYPE_REMINDER_STORAGE_PERMISSION")) {
                    Log.d(TAG, "DIALOG_TYPE_REMINDER_STORAGE_PERMISSION confirm");
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * An empty MediaStore entry provides the output URI for the camera, and keeping it in
     * mPickImageUri makes it the crop input when the capture returns.
     */
    public void openCamera() {
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            mPickImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Log.d(TAG, "imageUri: " + mPickImageUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPickImageUri);
            startActivityForResult(intent, GetPhoto.REQUEST_CODE_CAMERA);
        } else {
            Toast.makeText(this, "SD card does not exists", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a 9:4 crop sized from the photo title's width, where a 900 px title gives a unit of
     * 100 and a 900 by 400 output; a SecurityException shows the uncropped pick instead.
     */
    private void cropImageUri() {
        int unitCount = mTitlePhoto.getWidth()/9;
        ContentValues values = new ContentValues();
        mCropImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = mGetPhoto.cropSquareImage(mPickImageUri, mCropImageUri, 9, 4, unitCount*9, unitCount*4);
        try
        {
            startActivityForResult(intent, GetPhoto.REQUEST_CODE_CROP);
        }
        catch( SecurityException ex )
        {
            updateImages(mPickImageUri);
        }
    }

    /**
     * Looks up the file path in the MediaStore data column for the URI; the cursor is closed in
     * finally, and exceptions reach the caller, where updateImages logs them.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query( contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
