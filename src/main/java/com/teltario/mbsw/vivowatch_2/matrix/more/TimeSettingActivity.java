/*
 * Screen for choosing how many minutes, from 0 to 15, the paired watch shows its time ahead of
 * real time. The offset is read from UserConfigs on create and chosen in a NumberPicker dialog. It
 * is then saved to UserConfigs, written into the watch's DeviceInfo02 record and followed by a
 * queued time-ahead command. updatedTimeAheadUI turns the offset into a label and a preview of the
 * current time plus the offset, running on resume and after each confirmed choice; the
 * accessibility descriptions are rebuilt from those texts each time.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSettingActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Minutes of offset, also used as the index into mTimeAheadArray for display.
     */
    private int mTimeAheadValue = 0;
    private ConstraintLayout mTimeAhead = null;
    private String[] mTimeAheadArray = null;
    private TextView mTimeAheadText = null;
    private TextView mTimePreviewText = null;
    private ImageView mBackBtn = null;
    private TextView mHeaderText = null;
    private TextView mNoteTitle = null;
    private TextView mNoteSetting = null;

    UserConfigs mUserConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_time_setting);

        mUserConfig = UserConfigs.getInstance();
        // Read once here; onResume shows it, so the preview is correct on the first resume.
        mTimeAheadValue = mUserConfig.getTimeAhead();

        // The back arrow simply closes the screen; nothing is saved on leaving, since saving
        // happens only on the dialog's confirm button.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTimeAhead = (ConstraintLayout) findViewById(R.id.time_ahead_layout);
        mTimeAheadText = (TextView) findViewById(R.id.time_ahead_value);
        mTimePreviewText = (TextView) findViewById(R.id.time_ahead_preview);

        mBackBtn = (ImageView) findViewById(R.id.back_button);
        mHeaderText = (TextView) findViewById(R.id.headerText);
        mNoteTitle = (TextView) findViewById(R.id.note_title_for_setting);
        mNoteSetting = (TextView) findViewById(R.id.note_for_setting);
        // Each entry's index equals its number, so picker position i means i minutes.
        mTimeAheadArray = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};

        mTimeAhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeAheadPickerDialog();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume so the preview time is current after returning to the screen.
        updatedTimeAheadUI();
        // Runs after updatedTimeAheadUI because the time-ahead description is built from the text
        // views it fills.
        setContentDescription();
    }

    private void setContentDescription() {
        mBackBtn.setContentDescription(getString(R.string.return_description));
        mHeaderText.setContentDescription(getString(R.string.device_details_time_setting_title)+ getString(R.string.title_description));
        mNoteTitle.setContentDescription(getString(R.string.device_details_time_setting_note_title) + getString(R.string.text_description));
        mNoteSetting.setContentDescription(getString(R.string.device_details_time_setting_note) + getString(R.string.content_description));
        setTimeContentDescription();
    }

    private void setTimeContentDescription(){
        // Reads back the displayed label and preview, so it must run after those texts are set;
        // with offset 5 it joins the set-time text, the plus-5 label, the preview time and the
        // button text, space separated.
        String timeAhead = mTimeAheadText.getText().toString();
        String timePromise = mTimePreviewText.getText().toString();
        mTimeAhead.setContentDescription(getString(R.string.set_time_description)
                + " " + timeAhead + " " + timePromise + " " + getString(R.string.button_description));
    }

    private void showTimeAheadPickerDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View v = inflater.inflate(R.layout.user_picker_01, null);

            final NumberPicker unitPicker = (NumberPicker) v.findViewById(R.id.number_picker);

            TextView unit = (TextView) v.findViewById(R.id.unit_text);
            unit.setText(R.string.device_details_time_setting_time_ahead_unit);

            // Blocking descendant focus keeps the keyboard from opening on the picker's text
            // field, so the value can only be changed by scrolling.
            unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // No wrapping, so scrolling stops at 0 and 15.
            unitPicker.setWrapSelectorWheel(false);
            unitPicker.setMinValue(0);
            unitPicker.setMaxValue(mTimeAheadArray.length - 1);
            // A stored value outside 0 to 15 starts the wheel at 0.
            unitPicker.setValue((mTimeAheadValue < 0 || mTimeAheadArray.length <= mTimeAheadValue) ? 0 : mTimeAheadValue);
            // Displayed values are set after min and max; the array has exactly max - min + 1
            // entries, which NumberPicker requires.
            unitPicker.setDisplayedValues(mTimeAheadArray);
            // A one-element array lets the anonymous listener update the chosen value, since
            // captured locals must be effectively final.
            final int[] pickedValue = {unitPicker.getValue()};
            unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The wheel's value is held locally; the positive button copies it into the
                    // field and saves it.
                    pickedValue[0] = newVal;
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.device_details_time_setting_dialog_title));
            builder.setView(v);

            builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mTimeAheadValue = pickedValue[0];
                    // Anything outside the array's index range becomes 0, keeping the later array
                    // lookup in range.
                    if (mTimeAheadValue < 0 || mTimeAheadArray.length <= mTimeAheadValue) {
                        mTimeAheadValue = 0;
                    }
                    mUserConfig.setTimeAhead(mTimeAheadValue);

                    DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                    // The record is looked up by the paired watch serial number; if none exists a
                    // new one is created with that id.
                    DeviceInfo02 deviceInfo02 = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfig.getPairedWatchSerialNumber());
                    if (deviceInfo02 == null) {
                        deviceInfo02 = new DeviceInfo02();
                        deviceInfo02.setDeviceId(mUserConfig.getPairedWatchSerialNumber());
                    }

                    // MAC address, model and priority 0 are rewritten along with the offset on
                    // every save, whether the record was new or found.
                    deviceInfo02.setMacAddress(mUserConfig.getPairedWatchMacAddress());
                    deviceInfo02.setModelId(mUserConfig.getPairedWatchModelId());
                    deviceInfo02.setPriority(0);
                    deviceInfo02.setDisplayTimeOffset(mTimeAheadValue);
                    RawDataToDbController_watch02.instance().saveDeviceDataToDb(MainApplication.Companion.applicationContext(), deviceInfo02);

                    // The command is queued only after the offset is in UserConfigs and the
                    // database.
                    CommandMessage cmdMessage = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_DEVICE_TIME_AHEAD);
                    CommandQueue.getInstance().add(cmdMessage);

                    // Refreshes the label and preview to the new value; cancel leaves everything
                    // unchanged.
                    updatedTimeAheadUI();
                }
            }).setNegativeButton(R.string.button_cancel, null);

            final AlertDialog dialog = builder.create();
            dialog.show();
            // Button colors are set after show() because the dialog's buttons are only available
            // once it is shown.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#009688"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#009688"));
        } catch (Exception e) {
            // Any failure while building the dialog is only logged, and no dialog appears.
            Log.e(TAG, "[showGenderPickerDialog] ex: " + e.toString());
        }
    }

    private void updatedTimeAheadUI() {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Example: at 23:55 with an offset of 10 the Calendar rolls past midnight and the preview
        // reads 00:05.
        calendar.add(Calendar.MINUTE, mTimeAheadValue);
        String time = simpleDateformat.format(calendar.getTime());

        mTimePreviewText.setText(time);
        // The label is the plus symbol, the array entry for the offset and the unit, for example
        // the plus symbol, then "15 ", then the unit text; the offset must be 0 to 15 to index the
        // array.
        mTimeAheadText.setText(getResources().getString(R.string.device_details_time_setting_plus_symbol)
                + mTimeAheadArray[mTimeAheadValue] + " " + getResources().getString(R.string.device_details_time_setting_dialog_unit));

        setTimeContentDescription();
    }
}
