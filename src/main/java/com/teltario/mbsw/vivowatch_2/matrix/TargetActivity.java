/*
 * Lets the user set daily step and calorie targets with digit-wheel dialogs, then save them to
 * settings, to the profile database and to the watch. onCreate loads the stored profile: the
 * paired watch's serial number is the key, or "--" during first use. Each picker dialog edits
 * mTargetSteps or mTargetCalories and updates its value text. The save button writes both targets,
 * then goes on to pairing during first use, or sends the new targets to the watch, queueing the
 * command while a BLE sync runs. Each picker reads its starting number back from the displayed
 * text, so that text must be set before a picker opens.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PairDevice;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

/**
 * Screen for the daily targets, also used as a first-use step between profile setup and pairing.
 */
public class TargetActivity extends BaseActivity {

    private static final String TAG = Tag.Companion.getHEADER() + TargetActivity.class.getSimpleName();

    private View         mStepsNameBtn = null;
    private TextView     mStepsValueText = null;
    private View         mCaloriesNameBtn = null;
    private TextView     mCaloriesValueText = null;

    /**
     * Shared settings singleton; it supplies the paired serial number and the first-use flag, and
     * receives the saved targets.
     */
    private UserConfigs mUserConfigs = null;

    /**
     * Read once in onCreate. It selects the "--" profile row in onCreate, loadData and the save
     * handler, and it sends back navigation to profile setup.
     */
    private boolean      mIsFirstUse = false;
    /**
     * Working targets. The pickers edit them, and the save button writes them. loadData overwrites
     * them from the stored row, so an unsaved edit is lost whenever onResume reloads.
     */
    private int          mTargetSteps = 0;
    private int          mTargetCalories = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);
        setTitle(getString(R.string.toolbar_title_target));

        mStepsNameBtn = (View) this.findViewById( R.id.stepTargetLayout );
        mStepsValueText = (TextView) this.findViewById( R.id.stepsValueText);
        mCaloriesNameBtn = this.findViewById( R.id.caloriesTargetLayout );
        mCaloriesValueText = (TextView) this.findViewById( R.id.caloriesValueText);

        mUserConfigs = UserConfigs.getInstance();

        mStepsNameBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showStepsPicker();
                    }
                });
        mCaloriesNameBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showCaloriesPicker();
                    }
                });

        DailyDataRepository repository = new DailyDataRepository(this);
        UserInfo02 userInfo = repository.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

        // During first use the query result from the serial number is thrown away and replaced by
        // the "--" row.
        mIsFirstUse = mUserConfigs.getAppFirstUse();
        if (mIsFirstUse) {
            // Before pairing, the profile is stored under the placeholder device id "--"
            userInfo = repository.queryUserInfoEntityByDeviceId("--");

            // The toolbar back button does the same as onBackPressed during first use: it reopens
            // profile setup and closes this screen.
            setBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent goProfileSettingIntent = new Intent();
                    goProfileSettingIntent.setClass(view.getContext(), SetProfileActivity.class);
                    startActivity(goProfileSettingIntent);
                    finish();
                }
            });
        }

        // The targets start from the stored profile, so saving without editing writes the same
        // values back. Without one they start from a new profile's, as the save handler makes.
        if (userInfo == null) {
            userInfo = new UserInfo02();
        }
        mTargetSteps = userInfo.getTargetSteps();
        mTargetCalories = userInfo.getTargetCalories();

        // The save handler re-queries the profile rather than reusing the row read above, so it
        // builds on whatever row is stored at click time.
        setFunctionButtonEnable(View.VISIBLE, R.string.save_text, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are written first, before the database and the watch command.
                mUserConfigs.setWatchTargetStepsPerDay( mTargetSteps );
                mUserConfigs.setWatchTargetCaloriesPerDay( mTargetCalories);

                DailyDataRepository repository = new DailyDataRepository(getApplicationContext());
                UserInfo02 userInfo = repository.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());

                if (mIsFirstUse) {
                    userInfo = repository.queryUserInfoEntityByDeviceId("--");
                }
                if (userInfo == null) {
                    // If the device, or "--" during first use, has no profile row yet, a new one
                    // is made for it, with only the targets set here.
                    userInfo = new UserInfo02();
                    userInfo.setDeviceId(mIsFirstUse ? "--" : mUserConfigs.getPairedWatchSerialNumber());
                }

                userInfo.setTargetSteps(mTargetSteps);
                userInfo.setTargetCalories(mTargetCalories);

                // Gender, birthday, height, weight, hand and max heart rate come from the stored
                // row unchanged, so only the two targets differ from what was stored. A newly made
                // row passes its defaults for those fields.
                RawDataToDbController_watch02.instance().saveUserDataToDb(getApplicationContext(),
                        userInfo.getDeviceId(),
                        userInfo.getGender(),
                        userInfo.getBirthday(),
                        userInfo.getHeight(),
                        userInfo.getWeight(),
                        userInfo.getHand(),
                        userInfo.getMaxHeartRate(),
                        userInfo.getTargetSteps(),
                        userInfo.getTargetCalories());

                // In first use nothing is sent to the watch here, because pairing comes next.
                // Otherwise the targets go straight to the watch unless a sync is in progress.
                if (mIsFirstUse) {
                    Intent goPairDeviceIntent = new Intent();
                    goPairDeviceIntent.setClass(view.getContext(), PairDevice.class);
                    startActivity(goPairDeviceIntent);
                } else if (!BleStatus.getInstance().isBleSyncing()) {
                    Watch02BleAPI.getInstance().setCalsStepsPerDay(mTargetCalories, mTargetSteps, null);
                } else {
                    // A sync is running, so queue the command instead of sending it now
                    CommandMessage message = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_CALS_STEPS);

                    CommandQueue.getInstance().add(message);
                }
                finish();
            }
        });

        // These set the text that showCaloriesPicker and showStepsPicker parse, so they must run
        // before either picker can be opened.
        setStepsValueText(mTargetSteps);
        setCaloriesValueText(mTargetCalories);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the targets from the database when idle. During a sync it queues a request for
        // the watch's user info instead, and the displayed values stay as they are.
        if (!BleStatus.getInstance().isBleSyncing()) {
            loadData();
        } else {
            CommandMessage message = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_USER_INFO);

            CommandQueue.getInstance().add(message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During first use, back returns to profile setup rather than leaving via the normal back
        // stack.
        if (mIsFirstUse){
            Intent goProfileSettingIntent = new Intent();
            goProfileSettingIntent.setClass(this, SetProfileActivity.class);
            startActivity(goProfileSettingIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the number and gives it an accessibility description made of the localized label
     * followed by the value.
     */
    private void setStepsValueText(int stepsValue) {
        mStepsValueText.setText(String.valueOf(stepsValue));
        mStepsValueText.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Step)+stepsValue);
    }

    private void setCaloriesValueText(int caloriesValue) {
        mCaloriesValueText.setText(String.valueOf(caloriesValue));
        mCaloriesValueText.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_Calories)+caloriesValue);
    }

    /**
     * Returns early, leaving the current targets and text alone, when no profile row exists for
     * the chosen device id.
     */
    private void loadData() {
        DailyDataRepository repository = new DailyDataRepository(this);
        UserInfo02 userInfo = repository.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
        if (mIsFirstUse) {
            userInfo = repository.queryUserInfoEntityByDeviceId("--");
        }
        if (userInfo == null) {
            return;
        }
        mTargetSteps = userInfo.getTargetSteps();
        mTargetCalories = userInfo.getTargetCalories();
        setStepsValueText(mTargetSteps);
        setCaloriesValueText(mTargetCalories);
    }

    /**
     * Edits the calorie target as four digit wheels, so the result ranges from 0 to 9999.
     */
    private void showCaloriesPicker() {
        final NumberPicker[] pickers;

        // The starting value comes from the displayed text, not from mTargetCalories; the two are
        // kept equal by setCaloriesValueText.
        int caloriesValue = Integer.parseInt((String) mCaloriesValueText.getText());

        View numberPickerView = LayoutInflater.from(this).inflate(R.layout.target_calories_picker, null);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setView(numberPickerView);
        dlgBuilder.setTitle(R.string.target_calories_per_day);
        dlgBuilder.setMessage(caloriesValue + " " + getString(R.string.record_unit_calorie));

        pickers = new NumberPicker[4];
        pickers[0] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker0);
        pickers[1] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker1);
        pickers[2] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker2);
        pickers[3] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker3);

        int divUnit = 1000;
        int curValue = caloriesValue;

        // One picker per decimal digit, most significant first
        for (int i = 0; i < pickers.length; ++i) {
            // Blocking descendant focus stops the wheel's inner text field from taking focus, so
            // the digit is chosen by scrolling only.
            pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Wrapping is off, so scrolling stops at 0 and at the maximum instead of jumping from
            // 9 to 0.
            pickers[i].setWrapSelectorWheel(false);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(9);

            pickers[i].setValue(curValue / divUnit);
            curValue = curValue % divUnit;
            divUnit /= 10;
        }

        dlgBuilder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int result = 0;
                // Rebuilds the number from the most significant digit down. For example, wheels
                // 2,3,5,0 give 2, then 23, then 235, then 2350.
                for (int idx = 0; idx < pickers.length; ++idx) {
                    result = (result * 10) + pickers[idx].getValue();
                }

                mTargetCalories = result;
                setCaloriesValueText(mTargetCalories);
            }
        }).setNegativeButton(R.string.button_cancel, null);

        dlgBuilder.show();
    }

    /**
     * Edits the step target as five digit wheels; the first wheel only goes up to 5, so the result
     * ranges from 0 to 59999.
     */
    private void showStepsPicker() {
        final NumberPicker[] pickers;

        // Like the calorie picker, the starting value is parsed from the displayed text.
        int stepsValue = Integer.parseInt((String) mStepsValueText.getText());

        View numberPickerView = LayoutInflater.from(this).inflate(R.layout.target_steps_picker, null);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setView(numberPickerView);
        dlgBuilder.setTitle(R.string.target_steps_per_day);
        dlgBuilder.setMessage(stepsValue + " " + getString(R.string.record_unit_step));

        pickers = new NumberPicker[5];
        pickers[0] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker0);
        pickers[1] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker1);
        pickers[2] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker2);
        pickers[3] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker3);
        pickers[4] = (NumberPicker) numberPickerView.findViewById(R.id.numberPicker4);

        int divUnit = 10000;
        int curValue = stepsValue;

        // One picker per decimal digit, most significant first
        for (int i = 0; i < pickers.length; ++i) {
            pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            pickers[i].setWrapSelectorWheel(false);
            pickers[i].setMinValue(0);
            // Only the ten-thousands wheel is capped at 5; the other wheels go from 0 to 9.
            if (i == 0) {
                pickers[i].setMaxValue(5);
            } else {
                pickers[i].setMaxValue(9);
            }

            // For example, 8000 splits into 0, 8, 0, 0, 0 across the five wheels, starting with
            // the divisor 10000.
            pickers[i].setValue(curValue / divUnit);
            curValue = curValue % divUnit;
            divUnit /= 10;
        }

        dlgBuilder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int result = 0;
                // For example, wheels 1,2,0,0,0 read back as 1, 12, 120, 1200, 12000.
                for (int idx = 0; idx < pickers.length; ++idx) {
                    result = (result * 10) + pickers[idx].getValue();
                }

                Log.d(TAG, "[SetSteps] FirstUse.");
                // Only the working value and the display change here; nothing is stored until the
                // save button is pressed.
                mTargetSteps = result;
                setStepsValueText(mTargetSteps);
            }
        }).setNegativeButton(R.string.button_cancel, null);

        dlgBuilder.show();
    }
}
