/*
 * Displays and edits a user profile of birthday (shown as an age), gender, height, weight and
 * wearing hand, with values read from UserConfigs. onCreateView inflates the layout once, builds
 * the label arrays, calls loadData to fill the value fields and text views, then attaches a picker
 * dialog to each text view. Each dialog callback writes the choice back into the matching field
 * and text view, and the public getters let a host read those fields. The gender, unit and hand
 * fields are indexes into the two-entry label arrays, so they must stay 0 or 1 for the text
 * lookups to work.
 */
package com.teltario.mbsw.vivowatch_2.matrix.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.util.Calendar;

public class ProfileFragment extends Fragment {
    private static final String TAG = "ProfileFrag";

    /**
     * Metric bounds for the height wheel, e.g. 50..250 cm, whose midpoint of 150 is used when a
     * stored height falls outside the range.
     */
    private final int HEIGHT_MIN_CM     = 50;
    private final int HEIGHT_MAX_CM     = 250;
    /**
     * Imperial bounds come from converting the metric bounds and rounding, so both units cover
     * roughly the same span of heights.
     */
    private final int HEIGHT_MIN_INCH   = Math.round(CommonFunction.convertCmToInch((float)HEIGHT_MIN_CM));
    private final int HEIGHT_MAX_INCH   = Math.round(CommonFunction.convertCmToInch((float)HEIGHT_MAX_CM));
    private final int WEIGHT_MIN_KG     = 10;
    private final int WEIGHT_MAX_KG     = 200;
    /**
     * Pound bounds are derived from the kilogram bounds in the same way as the inch bounds.
     */
    private final int WEIGHT_MIN_LBS  	= Math.round(CommonFunction.convertKgToLbs((float)WEIGHT_MIN_KG));
    private final int WEIGHT_MAX_LBS    = Math.round(CommonFunction.convertKgToLbs((float)WEIGHT_MAX_KG));

    /**
     * Kept after the first onCreateView so later calls return the same view, with its listeners
     * and arrays, instead of inflating again.
     */
    private View mRootView = null;
    private TextView mAgeText = null;
    private TextView mGenderText = null;
    private TextView mHeightText = null;
    private TextView mWeightText = null;
    private TextView mWearingHandText = null;

    /**
     * Label arrays are built in onCreateView. Index 0 is female, cm, kg or left, and index 1 is
     * male, inch, pound or right.
     */
    private String[] mGenderArray = null;
    private String[] mHeightUnitArray = null;
    private String[] mWeightUnitArray = null;
    private String[] mWearingHandArray = null;

    /**
     * Created lazily by loadData or resetDatePicker. The date picker callback mutates this
     * instance in place, and getBirthday hands out the same object.
     */
    private Calendar mBirthdayCalendar = null; // DEFAULT
    private int mGenderValue = 0; // FEMALE
    private float mHeightValue = 0;
    /**
     * 0 selects cm and 1 selects inch. The weight unit uses 0 for kg and 1 for pounds, and
     * mHeightValue and mWeightValue are in whichever unit these select.
     */
    private int mHeightUnitValue = 0;
    private float mWeightValue = 0;
    private int mWeightUnitValue = 0;
    private int mWearingHandValue = 0;

    /**
     * Built by resetDatePicker and reused across clicks, so the picker reopens on the last date
     * chosen.
     */
    private DatePickerDialog mDatePickerDialog = null;

    public ProfileFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips loadData, so values already edited on screen are not
        // overwritten by stored ones.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.user_profile_fragment, container, false);

        mAgeText = (TextView) mRootView.findViewById(R.id.age_value);
        mGenderText = (TextView) mRootView.findViewById(R.id.gender_value);
        mHeightText = (TextView) mRootView.findViewById(R.id.height_value);
        mWeightText = (TextView) mRootView.findViewById(R.id.weight_value);
        mWearingHandText = (TextView) mRootView.findViewById(R.id.wearing_hand_value);

        // Must be filled before loadData, which indexes these arrays with the stored values.
        mGenderArray = new String[] {
                getString(R.string.gender_female),
                getString(R.string.gender_male),
        };
        mHeightUnitArray = new String[] {
                getString(R.string.unit_cm),
                getString(R.string.unit_inch),
        };
        mWeightUnitArray = new String[] {
                getString(R.string.unit_kg),
                getString(R.string.unit_pound),
        };
        mWearingHandArray = new String[] {
                getString(R.string.wearing_hand_left),
                getString(R.string.wearing_hand_right),
        };

        // Called before the listeners are attached, so the date picker dialog may already exist
        // when the first age click arrives.
        loadData();

        mAgeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created here only if loadData did not build it, for example when
                // no birthday was stored.
                if (null == mDatePickerDialog) {
                    resetDatePicker();
                }
                mDatePickerDialog.show();
            }
        });
        mGenderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderPickerDialog();
            }
        });
        mHeightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightPickerDialog();
            }
        });
        mWeightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightPickerDialog();
            }
        });
        mWearingHandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWearingHandPickerDialog();
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true only when every text view was filled. A stored index outside 0..1 throws in the
     * array lookups below, which the outer catch turns into a false return and leaves the
     * remaining texts unset.
     */
    @MainThread
    public boolean loadData() {
        try {
            UserConfigs uc = UserConfigs.getInstance(getActivity());

            String strBirthday = uc.getUserProfileBirthday();
            mGenderValue = uc.getUserProfileGender();
            mHeightValue = uc.getUserProfileHeight();
            mHeightUnitValue = uc.getUserProfileHeightUnit();
            mWeightValue = uc.getUserProfileWeight();
            mWeightUnitValue = uc.getUserProfileWeightUnit();
            mWearingHandValue = uc.getUserProfileWearingHand();

            // Only created when missing, so a second load keeps the same Calendar object that
            // getBirthday may already have handed out.
            if (null == mBirthdayCalendar) {
                mBirthdayCalendar = Calendar.getInstance();
            }
            try {
                // Null or very short strings are skipped, leaving the calendar at the current
                // time, which shows an age of 0.
                if ((null != strBirthday) && (5 <= strBirthday.length())) {
                    // A parse failure is caught by the inner catch, so the other profile values
                    // still load.
                    mBirthdayCalendar.setTime(UserConfigs.SDF_BIRTHDAY.parse(strBirthday));
                    // DatePickerDialog takes its initial date at construction, so it is rebuilt to
                    // open on the loaded birthday.
                    resetDatePicker();
                }
            } catch (Exception ex) {
                LogHelper.e(TAG,"[loadData.setBirthday] ex: " + ex.toString());
            }

            mAgeText.setText(newAgeText(mBirthdayCalendar));
            mGenderText.setText(mGenderArray[mGenderValue]);
            mHeightText.setText(mHeightValue + " " + mHeightUnitArray[mHeightUnitValue]);
            mWeightText.setText(mWeightValue + " " + mWeightUnitArray[mWeightUnitValue]);
            mWearingHandText.setText(mWearingHandArray[mWearingHandValue]);

            return true;
        } catch (Exception ex) {
            LogHelper.e(TAG,"[loadData] ex: " + ex.toString());
        }
        return false;
    }

    /**
     * Without an activity, the dialog field keeps its previous value. Otherwise a new dialog
     * starts on mBirthdayCalendar's date, and choosing a date writes it back into that same
     * calendar.
     */
    private void resetDatePicker() {
        if (null == mBirthdayCalendar) {
            LogHelper.w(TAG,"[resetDatePicker] Null BirthCal.");
            mBirthdayCalendar = Calendar.getInstance();
        }

        Context context = getActivity();
        if (null == context) {
            LogHelper.w(TAG,"[resetDatePicker] Null context.");
        } else {
            mDatePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Only the date fields are overwritten, so the time of day stays as it
                            // was when the calendar was created or parsed.
                            mBirthdayCalendar.set(Calendar.YEAR, year);
                            mBirthdayCalendar.set(Calendar.MONTH, monthOfYear);
                            mBirthdayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            mAgeText.setText(newAgeText(mBirthdayCalendar));
                        }
                    },
                    mBirthdayCalendar.get(Calendar.YEAR),
                    mBirthdayCalendar.get(Calendar.MONTH),
                    mBirthdayCalendar.get(Calendar.DAY_OF_MONTH));
            try {
                Calendar today = Calendar.getInstance();
                // Capping at today keeps chosen birthdays from lying after the current date. A
                // failure here is only logged, and the dialog is still usable without the cap.
                mDatePickerDialog.getDatePicker().setMaxDate(today.getTimeInMillis());
            } catch (Exception ex) {
                LogHelper.e(TAG,"[resetDatePicker] ex: " + ex.toString());
            }
        }
    }

    /**
     * Picking a row stores its index and label, and Cancel closes the dialog without changes.
     */
    private void showGenderPickerDialog() {
        try {
            Context context = getActivity();
            if (null != context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(mGenderArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mGenderValue = which;
                        // Any index outside the label array falls back to 0, so the array lookup
                        // below cannot go out of range.
                        if ((mGenderValue < 0) || (mGenderArray.length <= mGenderValue)) {
                            mGenderValue = 0;
                        }
                        mGenderText.setText(mGenderArray[mGenderValue]);
                    }
                }).setNegativeButton(R.string.button_cancel, null);
                builder.show();
            }
        } catch (Exception ex) {
            LogHelper.e(TAG,"[showGenderPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * Opens a two-wheel dialog: a value wheel ranged for the current unit and a unit wheel. Only
     * Confirm copies the wheels into mHeightValue and the on-screen text.
     */
    private void showHeightPickerDialog() {
        try {
            Context context = getActivity();
            if (null != context) {

                // A null parent is used because the AlertDialog supplies the container once the
                // view is set on the builder.
                View pickerView = LayoutInflater.from(context).inflate(R.layout.user_picker_02, null);
                final NumberPicker valuePicker = (NumberPicker) pickerView.findViewById(R.id.value_picker);
                final NumberPicker unitPicker = (NumberPicker) pickerView.findViewById(R.id.unit_picker);

                // Blocking descendant focus stops the wheel's text field from taking focus, so
                // values change only by scrolling.
                valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                valuePicker.setWrapSelectorWheel(false);
                int min = (0 == mHeightUnitValue) ? HEIGHT_MIN_CM : HEIGHT_MIN_INCH;
                int max = (0 == mHeightUnitValue) ? HEIGHT_MAX_CM : HEIGHT_MAX_INCH;
                valuePicker.setMinValue(min);
                valuePicker.setMaxValue(max);
                // The cast truncates, so a stored 170.9 starts the wheel at 170.
                int value = (int) mHeightValue;
                // An out-of-range value starts at the midpoint, e.g. a stored 0 in cm gives (50 +
                // 250) / 2 = 150.
                if ((value < min) || (max < value)) {
                    value = (min + max) / 2;
                }
                valuePicker.setValue(value);

                unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                unitPicker.setWrapSelectorWheel(false);
                unitPicker.setMinValue(0);
                unitPicker.setMaxValue(mHeightUnitArray.length - 1);
                int unitValue = mHeightUnitValue;
                if ((unitValue < 0) || (mHeightUnitArray.length <= unitValue)) {
                    unitValue = 0;
                }
                unitPicker.setValue(unitValue);
                // The range 0..length-1 is set first, so the label array covers every wheel
                // position.
                unitPicker.setDisplayedValues(mHeightUnitArray);

                // Converts the wheel's current value to the newly chosen unit and re-ranges the
                // wheel, so the wheel shows the same height in the new unit. With a 0..1 range and
                // no wrapping, only the 0<->1 changes are expected.
                unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if ((1 == oldVal) && (0 == newVal)) {
                            mHeightValue = CommonFunction.convertInchToCm(valuePicker.getValue());
                            mHeightUnitValue = 0; // CM
                        } else if ((0 == oldVal) && (1 == newVal)) {
                            mHeightValue = CommonFunction.convertCmToInch(valuePicker.getValue());
                            mHeightUnitValue = 1; // INCH
                        } else {
                            LogHelper.e(TAG, "[heightUnitPicker.onValueChange] Wrong state.");
                        }
                        // The wheel's range is reset to match the new unit. If the converted value
                        // then lands outside it, the wheel falls back to the midpoint, as it does
                        // when the dialog opens.
                        int min = (0 == mHeightUnitValue) ? HEIGHT_MIN_CM : HEIGHT_MIN_INCH;
                        int max = (0 == mHeightUnitValue) ? HEIGHT_MAX_CM : HEIGHT_MAX_INCH;
                        valuePicker.setMinValue(min);
                        valuePicker.setMaxValue(max);
                        int value = (int) mHeightValue;
                        if ((value < min) || (max < value)) {
                            value = (min + max) / 2;
                        }
                        valuePicker.setValue(value);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.user_height));
                builder.setView(pickerView);
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The wheel only holds integers, so the confirmed height is always a whole
                        // number in the unit chosen on the unit wheel.
                        mHeightValue = valuePicker.getValue();
                        mHeightUnitValue = unitPicker.getValue();
                        // Float concatenation shows a trailing decimal, e.g. 170 becomes "170.0
                        // cm".
                        String strValue = mHeightValue + " " + mHeightUnitArray[mHeightUnitValue];
                        mHeightText.setText(strValue);
                    }
                }).setNegativeButton(R.string.button_cancel, null);
                builder.show();
            }
        } catch (Exception ex) {
            LogHelper.e(TAG,"[showHeightPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * Works like the height dialog, using the kilogram and pound bounds and labels.
     */
    private void showWeightPickerDialog() {
        try {
            Context context = getActivity();
            if (null != context) {

                View pickerView = LayoutInflater.from(context).inflate(R.layout.user_picker_02, null);
                final NumberPicker valuePicker = (NumberPicker) pickerView.findViewById(R.id.value_picker);
                final NumberPicker unitPicker = (NumberPicker) pickerView.findViewById(R.id.unit_picker);

                valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                valuePicker.setWrapSelectorWheel(false);
                int min = (0 == mWeightUnitValue) ? WEIGHT_MIN_KG : WEIGHT_MIN_LBS;
                int max = (0 == mWeightUnitValue) ? WEIGHT_MAX_KG : WEIGHT_MAX_LBS;
                valuePicker.setMinValue(min);
                valuePicker.setMaxValue(max);
                int value = (int) mWeightValue;
                if ((value < min) || (max < value)) {
                    value = (min + max) / 2;
                }
                valuePicker.setValue(value);

                unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                unitPicker.setWrapSelectorWheel(false);
                unitPicker.setMinValue(0);
                unitPicker.setMaxValue(mWeightUnitArray.length-1);
                int unitValue = mWeightUnitValue;
                if ((unitValue < 0) || (mWeightUnitArray.length <= unitValue)) {
                    unitValue = 0;
                }
                unitPicker.setValue(unitValue);
                unitPicker.setDisplayedValues(mWeightUnitArray);

                // Same unit-switch handling as the height wheel: converts the current wheel value
                // between kg and pounds, stores the result and new unit, and re-ranges the value
                // wheel.
                unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        if ((1 == oldVal) && (0 == newVal)) {
                            mWeightValue = CommonFunction.convertLbsToKg(valuePicker.getValue());
                            mWeightUnitValue = 0; // KG
                        } else if ((0 == oldVal) && (1 == newVal)) {
                            mWeightValue = CommonFunction.convertKgToLbs(valuePicker.getValue());
                            mWeightUnitValue = 1; // LBS
                        } else {
                            LogHelper.e(TAG, "[weightUnitPicker.onValueChange] Wrong state.");
                        }
                        int min = (0 == mWeightUnitValue) ? WEIGHT_MIN_KG : WEIGHT_MIN_LBS;
                        int max = (0 == mWeightUnitValue) ? WEIGHT_MAX_KG : WEIGHT_MAX_LBS;
                        valuePicker.setMinValue(min);
                        valuePicker.setMaxValue(max);
                        int value = (int) mWeightValue;
                        if ((value < min) || (max < value)) {
                            value = (min + max) / 2;
                        }
                        valuePicker.setValue(value);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.user_weight));
                builder.setView(pickerView);
                // Stores the integer wheel value and the unit index, and shows them as text, e.g.
                // "65.0" followed by the unit label.
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWeightValue = valuePicker.getValue();
                        mWeightUnitValue = unitPicker.getValue();
                        String strValue = mWeightValue + " " + mWeightUnitArray[mWeightUnitValue];
                        mWeightText.setText(strValue);
                    }
                }).setNegativeButton(R.string.button_cancel, null);
                builder.show();
            }
        } catch (Exception ex) {
            LogHelper.e(TAG,"[showWeightPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * Same flow as the gender dialog, using the wearing-hand labels and field.
     */
    private void showWearingHandPickerDialog() {
        try {
            Context context = getActivity();
            if (null != context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(mWearingHandArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWearingHandValue = which;
                        if ((mWearingHandValue < 0) || (mWearingHandArray.length <= mWearingHandValue)) {
                            mWearingHandValue = 0;
                        }
                        mWearingHandText.setText(mWearingHandArray[mWearingHandValue]);
                    }
                }).setNegativeButton(R.string.button_cancel, null);
                builder.show();
            }
        } catch (Exception ex) {
            LogHelper.e(TAG,"[showWearingHandPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * Counts whole years: the year difference, minus one if today's month and day are before the
     * birthday's. For example, born on 20 July 1990 and today is 10 April 2020 gives 30 - 1 = 29.
     */
    private String newAgeText(@NonNull Calendar birthdayCalendar) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birthdayCalendar.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birthdayCalendar.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birthdayCalendar.get(Calendar.DAY_OF_MONTH))){
            age--;
        }
        return "" + age;
    }

    /**
     * Returns the field itself, not a copy, so later date picks change the returned object. It is
     * null until loadData or resetDatePicker has run.
     */
    public Calendar getBirthday() {
        Calendar calendar;
        try {
            calendar = mBirthdayCalendar;
        } catch (Exception ex) {
            LogHelper.e(TAG,"[getAge] ex: " + ex.toString());
            calendar = Calendar.getInstance(); // DEFAULT
        }
        return calendar;
    }

    /**
     * Derives gender from the displayed label rather than mGenderValue. Before onCreateView the
     * text view is null, so the exception path returns 0.
     */
    public int getGender() {
        int gender;
        try {
            String strGender = mGenderText.getText().toString();
            // Any label other than the female string counts as 1.
            if ((null == strGender) || strGender.equals(getString(R.string.gender_female))) {
                gender = 0; // FEMALE
            } else {
                gender = 1; // MALE
            }
        } catch (Exception ex) {
            LogHelper.e(TAG,"[getGender] ex: " + ex.toString());
            gender = 0; // DEFAULT
        }
        return gender;
    }

    /**
     * The value is in the unit reported by getHeightUnit. After a Confirm it is a whole number,
     * and after a unit-wheel change it may carry a fraction.
     */
    public float getHeight() {
        float height;
        try {
            height = mHeightValue;
        } catch (Exception ex) {
            LogHelper.e(TAG,"[getHeight] ex: " + ex.toString());
            height = 0.0f; // DEFAULT
        }
        return height;
    }

    /**
     * Returns 0 for cm and 1 for inch, matching the order of mHeightUnitArray.
     */
    public int getHeightUnit() {
        int unit;
        try {
            unit = mHeightUnitValue;
        } catch (Exception ex) {
            LogHelper.e(TAG,"[getHeightUnit] ex: " + ex.toString());
            unit = 0; // DEFAULT
        }
        return unit;
    }

    /**
     * The value is in the unit reported by getWeightUnit, and it is whole after a Confirm.
     */
    public float getWeight() {
        float weight;
        try {
            weight = mWeightValue;
        } catch (Exception ex) {
            LogHelper.e(TAG,"[getWeight] ex: " + ex.toString());
            weight = 0; // DEFAULT
        }
        return weight;
    }

    /**
     * Returns 0 for kg and 1 for pounds, matching the order of mWeightUnitArray.
     */
    public int getWeightUnit() {
        int unit;
        try {
            unit = mWeightUnitValue;
        } catch (Exception ex) {
            LogHelper.e(TAG,"[getWeightUnit] ex: " + ex.toString());
            unit = 0; // DEFAULT
        }
        return unit;
    }

    /**
     * Returns 0 for left and 1 for right, matching the order of mWearingHandArray.
     */
    public int getWearingHand() {
        int wearingHand;
        try {
            wearingHand = mWearingHandValue;
        } catch (Exception ex) {
            LogHelper.e(TAG,"[getWearingHand] ex: " + ex.toString());
            wearingHand = 0; // DEFAULT LEFT
        }
        return wearingHand;
    }
}
