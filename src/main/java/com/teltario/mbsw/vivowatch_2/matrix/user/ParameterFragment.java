package com.teltario.mbsw.vivowatch_2.matrix.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

/**
 * ParameterFragment: Fragment, the raw data of the user parameter.
 */
public class ParameterFragment extends Fragment {
    private static final String TAG = "ParameterFrag";         // Log tag
    // Min/Max of the warning heart rate value picker:
    private final int WARNING_HR_MIN                        = 50;
    private final int WARNING_HR_MAX                        = 200;
    // Min/Max of the stride length value picker:
    private final int STRIDE_MIN_CM                         = 30;
    private final int STRIDE_MAX_CM                         = 100;
    /**
     * The inch bounds are derived from the centimetre bounds, so both units cover the same stride
     * range. Math.round turns the converted float into a whole picker step.
     */
    private final int STRIDE_MIN_INCH                       = Math.round(CommonFunction.convertCmToInch(STRIDE_MIN_CM));
    private final int STRIDE_MAX_INCH                       = Math.round(CommonFunction.convertCmToInch(STRIDE_MAX_CM));
    // Min/Max of the run distance adjust ratio value picker:
    private final int RUN_RATIO_MIN                         = 70;
    private final int RUN_RATIO_MAX                         = 150;
    // Min/Max of the blood pressure value picker:
    private final int BP_SYS_MIN_PICKER_MIN                 = 0;
    private final int BP_SYS_MIN_PICKER_MAX                 = 300;
    /**
     * The upper-bound picker shares the lower-bound picker's limits, so both ends of a range span
     * the same 0..300.
     */
    private final int BP_SYS_MAX_PICKER_MIN                 = BP_SYS_MIN_PICKER_MIN;
    private final int BP_SYS_MAX_PICKER_MAX                 = BP_SYS_MIN_PICKER_MAX;
    private final int BP_DIA_MIN_PICKER_MIN                 = 0;
    private final int BP_DIA_MIN_PICKER_MAX                 = 300;
    private final int BP_DIA_MAX_PICKER_MIN                 = BP_DIA_MIN_PICKER_MIN;
    private final int BP_DIA_MAX_PICKER_MAX                 = BP_DIA_MIN_PICKER_MAX;

    /**
     * This holds the cached root view. Once it is set, onCreateView returns it as is.
     */
    private View      mRootView                             = null;
    private TextView  mWarningHeartRateText                 = null;
    private TextView  mStrideLengthText                     = null;
    private TextView  mRunAdjustRatioText                   = null;
    private TextView  mWarningBpSysRangeText                = null;
    private TextView  mWarningBpDiaRangeText                = null;
    private String[]  mLengthUnitArray                      = null; // Text of the stride length picker in the user_picker_02.xml


    /**
     * These fields start at 0, are filled by loadData(), and change only when a dialog is
     * confirmed.
     */
    private int   mWarningHeartRateValue                = 0;        // Data of the warning heart rate
    private float mStrideLengthValue                    = 0;        // Data of the stride length
    /**
     * 0 means cm and 1 means inch. It is used directly as an index into mLengthUnitArray, so only
     * those two values are valid.
     */
    private int   mStrideLengthUnitValue                = 0;        // Data of the stride length unit (cm or inch)
    private int   mRunAdjustRatioValue                  = 0;        // Data of the run adjust ratio
    private int   mBpSysMinValue                        = 0;        // Data of the systolic blood pressure min value
    private int   mBpSysMaxValue                        = 0;        // Data of the systolic blood pressure max value
    private int   mBpDiaMinValue                        = 0;        // Data of the diastolic blood pressure min value
    private int   mBpDiaMaxValue                        = 0;        // Data of the diastolic blood pressure max value

    /* Lifecycle - onCreateView */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance. Later onCreateView calls
        // return the cached view without reloading data from the DB.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.user_parameter_fragment, container, false);
            mWarningHeartRateText	 	= (TextView) mRootView.findViewById(R.id.warning_hr_value);
            mStrideLengthText    	 	= (TextView) mRootView.findViewById(R.id.stride_length_value);
            mRunAdjustRatioText	 		= (TextView) mRootView.findViewById(R.id.run_distance_ratio_value);
            mWarningBpSysRangeText	 	= (TextView) mRootView.findViewById(R.id.bp_sys_value);
            mWarningBpDiaRangeText	 	= (TextView) mRootView.findViewById(R.id.bp_dia_value);

            // The order must stay cm then inch, because unit value 0 maps to cm and 1 maps to inch
            // everywhere in this class. The array must be built before loadData(), which indexes
            // it.
            mLengthUnitArray = new String[]{
                    getString(R.string.unit_cm),
                    getString(R.string.unit_inch)
            };

            // This has to run after the TextViews are found and the unit array is built, because
            // it writes into both.
            loadData();

            mWarningHeartRateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningHeartRatePickerDialog();
                }
            });

            mStrideLengthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStrideLengthPickerDialog();
                }
            });

            mRunAdjustRatioText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRunAdjustRatioPickerDialog();
                }
            });

            mWarningBpSysRangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningBloodPressureSysPickerDialog();
                }
            });

            mWarningBpDiaRangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningBloodPressureDiaPickerDialog();
                }
            });
        }
        return mRootView;
    }
    /* Lifecycle - onResume */
    @Override
    public void onResume() {
        super.onResume();

    }
    /* Lifecycle - onPause */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* Load the raw data of the user parameter from the DB */
    private boolean loadData() {
        // The result is false if any read or text update throws. Fields read before the failure
        // keep their new values.
        boolean isLoadSuccessful = false;
        try {
            UserConfigs uc = UserConfigs.getInstance(getActivity());

            mWarningHeartRateValue  = uc.getWatchParamWarningHeartRate();                  // Read the warning HR value from DB and store it into the variable.
            mStrideLengthValue      = uc.getWatchParamStrideLength();                       // Read the stride length value from DB and store it into the variable.
            mStrideLengthUnitValue  = uc.getWatchParamStrideLengthUnit();                   // Read the stride length unit value from DB and store it into the variable.
            mRunAdjustRatioValue   = uc.getWatchParamRunDistanceAdjustRatio();              // Read the run distance adjust ratio from DB and store it into the variable.
            mBpSysMinValue = uc.getWatchParamBloodPressureSysRange_Min();                   // Read the pressure sys min value from DB and store it into the variable.
            mBpSysMaxValue = uc.getWatchParamBloodPressureSysRange_Max();                   // Read the pressure sys max value from DB and store it into the variable.
            mBpDiaMinValue = uc.getWatchParamBloodPressureDiaRange_Min();                   // Read the pressure dia min value from DB and store it into the variable.
            mBpDiaMaxValue = uc.getWatchParamBloodPressureDiaRange_Max();                   // Read the pressure dia max value from DB and store it into the variable.

            mWarningHeartRateText.setText(mWarningHeartRateValue + " " + getString(R.string.record_unit_bpm)); // Update the text of the warning HR.
            // The stored unit indexes the array directly. A value other than 0 or 1 throws here,
            // which skips the remaining texts and the success flag, so loadData() returns false.
            mStrideLengthText.setText(mStrideLengthValue + " " + mLengthUnitArray[mStrideLengthUnitValue]); // Update the text of the stride length value and unit.
            mRunAdjustRatioText.setText(mRunAdjustRatioValue + " %");                        // Update the text of the running distance adjustment ratio.
            mWarningBpSysRangeText.setText(mBpSysMinValue + " - " + mBpSysMaxValue);         // Update the text of the blood pressure systolic range.
            mWarningBpDiaRangeText.setText(mBpDiaMinValue + " - " + mBpDiaMaxValue);         // Update the text of the blood pressure diastolic range.
            isLoadSuccessful = true;
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[loadData] ex: " + ex.toString());
        }

        return isLoadSuccessful;
    }

    /* Show the warning heart rate value picker dialog. (Single number picker) */
    private void showWarningHeartRatePickerDialog() {
        try {
            Context context = getActivity();
            // getActivity() is null when the fragment is detached. In that case no dialog is shown
            // and nothing is logged.
            if(context != null) {
                // Create a custom view that contains a NumberPicker and a TextView for the dialog:
                View pickerView = LayoutInflater.from(context).inflate(R.layout.user_picker_01, null);
                final NumberPicker valuePicker  = (NumberPicker) pickerView.findViewById(R.id.number_picker);
                final TextView     unitText     = (TextView) pickerView.findViewById(R.id.unit_text);

                // Avoid popup the keyboard when the dialog is popped up. Set the descendant focusability into
                // the ViewGroup.FOCUS_BLOCK_DESCENDANTS to force the EditText not be focused:
                valuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // Scrolling stops at the ends instead of wrapping from max back to min.
                valuePicker.setWrapSelectorWheel(false);

                // Initialize the min value and the max value of the NumberPicker:
                valuePicker.setMinValue(WARNING_HR_MIN);
                valuePicker.setMaxValue(WARNING_HR_MAX);
                // Set the default value of the NumberPicker:
                int pickerValue = (WARNING_HR_MIN <= mWarningHeartRateValue && mWarningHeartRateValue <= WARNING_HR_MAX) ?
                                    mWarningHeartRateValue : (WARNING_HR_MIN + WARNING_HR_MAX) / 2;
                // A stored value outside the range falls back to the midpoint, (50 + 200) / 2 =
                // 125 bpm.
                valuePicker.setValue(pickerValue);

                // Set the text of the unit:
                unitText.setText(" " + getString(R.string.record_unit_bpm));

                // Build the dialog with the view and show it:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.user_warn_hr);
                builder.setView(pickerView);
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button updates the field. Cancel keeps the previous
                        // value. This class never writes values back to UserConfigs; callers read
                        // them through the getters.
                        mWarningHeartRateValue = valuePicker.getValue();
                        // Concatenate the value and the unit into a single string:
                        String strValue = mWarningHeartRateValue + unitText.getText().toString();
                        mWarningHeartRateText.setText(strValue);
                    }
                }).setNegativeButton(R.string.button_cancel, null);

                // A failure while building or showing any dialog is caught and logged, and no
                // dialog appears.
                builder.show();
            }
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[showWarningHeartRatePickerDialog] ex: " + ex.toString());
        }
    }

    /* Show the stride length value picker and unit picker dialog. (Double number picker) */
    private void showStrideLengthPickerDialog() {
        try {
            Context context = getActivity();
            if (context != null) {

                // Create a custom view that contains the NumberPickers for the dialog:
                View pickerView = LayoutInflater.from(context).inflate(R.layout.user_picker_02, null);
                final NumberPicker valuePicker = (NumberPicker) pickerView.findViewById(R.id.value_picker);
                final NumberPicker unitPicker  = (NumberPicker) pickerView.findViewById(R.id.unit_picker);

                // Avoid popup the keyboard when the dialog is popped up. Set the descendant focusability into
                // the ViewGroup.FOCUS_BLOCK_DESCENDANTS to force the EditText not be focused:
                valuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                valuePicker.setWrapSelectorWheel(false);

                // Initialize the min value and the max value of the valuePicker:
                int minValue = (mStrideLengthUnitValue == 0) ? STRIDE_MIN_CM : STRIDE_MIN_INCH;
                int maxValue = (mStrideLengthUnitValue == 0) ? STRIDE_MAX_CM : STRIDE_MAX_INCH;
                valuePicker.setMinValue(minValue);
                valuePicker.setMaxValue(maxValue);
                // Set the default value of the valuePicker:
                int curValue = (int)mStrideLengthValue;
                if(curValue < minValue || maxValue < curValue) {
                    curValue = (minValue + maxValue) / 2;
                }
                valuePicker.setValue(curValue);

                // Avoid popup the keyboard when the dialog is popped up. Set the descendant focusability into
                // the ViewGroup.FOCUS_BLOCK_DESCENDANTS to force the EditText not be focused:
                unitPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                unitPicker.setWrapSelectorWheel(false);

                // Initialize the min value and the max value of the unitPicker:
                unitPicker.setMinValue(0);
                // There are two unit strings, so this picker spans 0..1.
                unitPicker.setMaxValue(mLengthUnitArray.length - 1);
                int curUnitValue = mStrideLengthUnitValue;
                // A stored unit outside 0..1 falls back to cm for the picker.
                if(curUnitValue < 0 || mLengthUnitArray.length <= curUnitValue) {
                    curUnitValue = 0;
                }
                // Set the default value of the unitPicker:
                unitPicker.setValue(curUnitValue);
                // The displayed values are set after the range, because NumberPicker needs at
                // least (max - min + 1) strings for the current range.
                unitPicker.setDisplayedValues(mLengthUnitArray);
                // Each unit switch converts the picked stride and moves the value picker into the
                // matching range.
                unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The unit picker only spans 0..1 and does not wrap, so the only real
                        // transitions are 0 to 1 and 1 to 0. Any other pair is only logged, and
                        // the range below is still recomputed from the current unit.
                        float convertedValue = valuePicker.getValue();
                        if(1 == oldVal && newVal == 0) {
                            // The stride length unit is changed from inch to cm. Convert the value from inch to cm:
                            convertedValue = CommonFunction.convertInchToCm(valuePicker.getValue());
                        }
                        else if(oldVal == 0 && 1 == newVal) {
                            // The stride length unit is changed from cm to inch. Convert the value from cm to inch:
                            convertedValue = CommonFunction.convertCmToInch(valuePicker.getValue());
                        }
                        else {
                            LogHelper.e(TAG, "[strideLengthUnitPicker.onValueChange] Wrong state.");
                        }

                        // Update the range and the value of the valuePicker.
                        // (User selects the unit "Inch" or "cm".)
                        int minValue = (newVal == 0) ? STRIDE_MIN_CM : STRIDE_MIN_INCH;
                        int maxValue = (newVal == 0) ? STRIDE_MAX_CM : STRIDE_MAX_INCH;
                        valuePicker.setMinValue(minValue);
                        valuePicker.setMaxValue(maxValue);
                        // The converted float is truncated, not rounded. If it lands outside the
                        // new unit's range, the picker falls back to that range's midpoint.
                        int curValue = (int)convertedValue;
                        if (curValue < minValue || maxValue < curValue) {
                            curValue = (minValue + maxValue) / 2;
                        }
                        valuePicker.setValue(curValue);
                    }
                });

                // Build the dialog with the view and show it:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.user_stride_length));
                builder.setView(pickerView);
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The float takes the picker's integer, so a confirmed stride never has a
                        // fraction. The text then reads like "65.0 cm", because a float
                        // concatenates with ".0".
                        mStrideLengthValue = valuePicker.getValue();
                        // The unit picker stays within 0..1, so the index below is always valid.
                        mStrideLengthUnitValue = unitPicker.getValue();
                        // Concatenate the value and the unit into a single string:
                        String strValue = mStrideLengthValue + " " + mLengthUnitArray[mStrideLengthUnitValue];
                        mStrideLengthText.setText(strValue);
                    }
                }).setNegativeButton(R.string.button_cancel, null);

                builder.show();
            }
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[showStrideLengthPickerDialog] ex: " + ex.toString());
        }
    }

    /* Show the run distance adjust ratio value picker. (Single number picker) */
    private void showRunAdjustRatioPickerDialog() {
        try {
            Context context = getActivity();
            if(context != null) {
                // Create a custom view that contains a NumberPicker and a TextView for the dialog:
                View pickerView = LayoutInflater.from(context).inflate(R.layout.user_picker_01, null);
                final NumberPicker valuePicker  = (NumberPicker) pickerView.findViewById(R.id.number_picker);
                final TextView     unitText     = (TextView) pickerView.findViewById(R.id.unit_text);

                // Avoid popup the keyboard when the dialog is popped up. Set the descendant focusability into
                // the ViewGroup.FOCUS_BLOCK_DESCENDANTS to force the EditText not be focused:
                valuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                valuePicker.setWrapSelectorWheel(false);

                // Initialize the min value and the max value of the NumberPicker:
                valuePicker.setMinValue(RUN_RATIO_MIN);
                valuePicker.setMaxValue(RUN_RATIO_MAX);
                // Set the default value of the NumberPicker:
                int pickerValue = (RUN_RATIO_MIN <= mRunAdjustRatioValue && mRunAdjustRatioValue <= RUN_RATIO_MAX) ?
                                   mRunAdjustRatioValue : (RUN_RATIO_MIN + RUN_RATIO_MAX) / 2;
                valuePicker.setValue(pickerValue);

                // Set the text of the unit:
                unitText.setText(" %");

                // Build the dialog with the view and show it:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.user_warn_hr);
                builder.setView(pickerView);
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mRunAdjustRatioValue = valuePicker.getValue();
                        // Concatenate the value and the unit into a single string:
                        String strValue = mRunAdjustRatioValue + unitText.getText().toString();
                        mRunAdjustRatioText.setText(strValue);
                    }
                }).setNegativeButton(R.string.button_cancel, null);

                builder.show();
            }
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[showRunAdjustRatioPickerDialog] ex: " + ex.toString());
        }
    }

    /* Show the blood pressure systolic range value picker dialog. (Lower boundary and upper boundary pickers) */
    private void showWarningBloodPressureSysPickerDialog() {
        try {
            Context context = getActivity();
            if(context != null) {
                // Create a custom view that contains the NumberPickers for the dialog:
                View pickerView = LayoutInflater.from(context).inflate(R.layout.user_picker_03, null);
                final NumberPicker minValuePicker = (NumberPicker)pickerView.findViewById(R.id.min_value_picker);
                final NumberPicker maxValuePicker = (NumberPicker)pickerView.findViewById(R.id.max_value_picker);

                // Avoid popup the keyboard when the dialog is popped up. Set the descendant focusability into
                // the ViewGroup.FOCUS_BLOCK_DESCENDANTS to force the EditText not be focused:
                minValuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                maxValuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                minValuePicker.setWrapSelectorWheel(false);
                maxValuePicker.setWrapSelectorWheel(false);

                // Initialize the min value and the max value of the minPickerValue:
                minValuePicker.setMinValue(BP_SYS_MIN_PICKER_MIN);
                minValuePicker.setMaxValue(BP_SYS_MIN_PICKER_MAX);
                // Initialize the min value and the max value of the maxPickerValue:
                maxValuePicker.setMinValue(BP_SYS_MAX_PICKER_MIN);
                maxValuePicker.setMaxValue(BP_SYS_MAX_PICKER_MAX);

                // Set the default value of the minValuePicker and the maxValuePicker:
                int sysPickerValue_Min = mBpSysMinValue;
                int sysPickerValue_Max = mBpSysMaxValue;
                // Each stored bound is checked on its own; a bound outside 0..300 falls back to (0
                // + 300) / 2 = 150. The order of the two stored bounds is not checked here.
                if(sysPickerValue_Min < BP_SYS_MIN_PICKER_MIN || BP_SYS_MIN_PICKER_MAX < sysPickerValue_Min) {
                    sysPickerValue_Min = (BP_SYS_MIN_PICKER_MIN + BP_SYS_MIN_PICKER_MAX) / 2;
                }
                if(sysPickerValue_Max < BP_SYS_MAX_PICKER_MIN || BP_SYS_MAX_PICKER_MAX < sysPickerValue_Max) {
                    sysPickerValue_Max = (BP_SYS_MAX_PICKER_MIN + BP_SYS_MAX_PICKER_MAX) / 2;
                }
                // Both pickers are set before the listeners are attached, so these initial values
                // do not trigger the coupling logic.
                minValuePicker.setValue(sysPickerValue_Min);
                maxValuePicker.setValue(sysPickerValue_Max);

                minValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The min value of the max picker needs to equal or greater than the min picker value:
                        if(newVal > maxValuePicker.getValue()) {
                            maxValuePicker.setMinValue(newVal);
                            maxValuePicker.setValue(newVal);
                        }
                        else {
                            // Once the lower bound is back at or below the upper one, the upper
                            // picker regains the full 0..300 span. The MIN-picker constants equal
                            // the MAX-picker constants, so the range is the same.
                            maxValuePicker.setMinValue(BP_SYS_MIN_PICKER_MIN);
                            maxValuePicker.setMaxValue(BP_SYS_MIN_PICKER_MAX);
                        }
                    }
                });

                maxValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The max value of the min picker needs to equal or less than the maxValuePicker value:
                        if(newVal < minValuePicker.getValue()) {
                            minValuePicker.setMaxValue(newVal);
                            minValuePicker.setValue(newVal);
                        }
                        else {
                            minValuePicker.setMinValue(BP_SYS_MAX_PICKER_MIN);
                            minValuePicker.setMaxValue(BP_SYS_MAX_PICKER_MAX);
                        }
                    }
                });

                // Build the dialog with the view and show it:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.user_warn_bp_sys);
                builder.setView(pickerView);
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both values are read only on confirm. Cancel leaves the previous range
                        // in the fields and the text unchanged.
                        mBpSysMinValue = minValuePicker.getValue();
                        mBpSysMaxValue = maxValuePicker.getValue();
                        // Concatenate the min value and the max value into a single string:
                        String strValue = mBpSysMinValue + " - " + mBpSysMaxValue;
                        mWarningBpSysRangeText.setText(strValue);
                    }
                }).setNegativeButton(R.string.button_cancel, null);

                builder.show();
            }
        }
        catch(Exception ex) {
            LogHelper.e(TAG, "[showWarningBpDiaPickerDialog] ex: " + ex.toString());
        }
    }

    /* Show the blood pressure diastolic range value picker dialog. (Lower boundary and upper boundary pickers) */
    private void showWarningBloodPressureDiaPickerDialog() {
        try {
            Context context = getActivity();
            if(context != null) {
                // Create a custom view that contains the NumberPickers for the dialog:
                View pickerView = LayoutInflater.from(context).inflate(R.layout.user_picker_03, null);
                final NumberPicker minValuePicker = (NumberPicker) pickerView.findViewById(R.id.min_value_picker);
                final NumberPicker maxValuePicker = (NumberPicker) pickerView.findViewById(R.id.max_value_picker);

                // Avoid popup the keyboard when the dialog is popped up. Set the descendant focusability into
                // the ViewGroup.FOCUS_BLOCK_DESCENDANTS to force the EditText not be focused:
                minValuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                maxValuePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                minValuePicker.setWrapSelectorWheel(false);
                maxValuePicker.setWrapSelectorWheel(false);

                // Initialize the min value and the max value of the minPickerValue:
                minValuePicker.setMinValue(BP_DIA_MIN_PICKER_MIN);
                minValuePicker.setMaxValue(BP_DIA_MIN_PICKER_MAX);
                // Initialize the min value and the max value of the maxPickerValue:
                maxValuePicker.setMinValue(BP_DIA_MAX_PICKER_MIN);
                maxValuePicker.setMaxValue(BP_DIA_MAX_PICKER_MAX);

                // Set the default value of the minValuePicker and the maxValuePicker:
                int diaPickerValue_Min = mBpDiaMinValue;
                int diaPickerValue_Max = mBpDiaMaxValue;
                // The same fallback applies to the diastolic bounds: anything outside 0..300 opens
                // at 150.
                if(diaPickerValue_Min < BP_DIA_MIN_PICKER_MIN || BP_DIA_MIN_PICKER_MAX < diaPickerValue_Min) {
                    diaPickerValue_Min = (BP_DIA_MIN_PICKER_MIN + BP_DIA_MIN_PICKER_MAX) / 2;
                }
                if(diaPickerValue_Max < BP_DIA_MAX_PICKER_MIN || BP_DIA_MAX_PICKER_MAX < diaPickerValue_Max) {
                    diaPickerValue_Max = (BP_DIA_MAX_PICKER_MIN + BP_DIA_MAX_PICKER_MAX) / 2;
                }
                // Values are set before the listeners are attached, so the initial setValue calls
                // do not adjust the other picker.
                minValuePicker.setValue(diaPickerValue_Min);
                maxValuePicker.setValue(diaPickerValue_Max);

                minValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The min value of the max picker needs to equal or greater than the min picker value:
                        if(newVal > maxValuePicker.getValue()) {
                            maxValuePicker.setMinValue(newVal);
                            maxValuePicker.setValue(newVal);
                        }
                        else {
                            maxValuePicker.setMinValue(BP_DIA_MIN_PICKER_MIN);
                            maxValuePicker.setMaxValue(BP_DIA_MIN_PICKER_MAX);
                        }
                    }
                });

                maxValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The max value of the min picker needs to equal or less than the maxValuePicker value:
                        if(newVal < minValuePicker.getValue()) {
                            minValuePicker.setMaxValue(newVal);
                            minValuePicker.setValue(newVal);
                        }
                        else {
                            minValuePicker.setMinValue(BP_DIA_MAX_PICKER_MIN);
                            minValuePicker.setMaxValue(BP_DIA_MAX_PICKER_MAX);
                        }
                    }
                });

                // Build the dialog with the view and show it:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.user_warn_bp_dia);
                builder.setView(pickerView);
                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only confirm stores the range. Cancel keeps the earlier diastolic
                        // bounds.
                        mBpDiaMinValue = minValuePicker.getValue();
                        mBpDiaMaxValue = maxValuePicker.getValue();
                        // Concatenate the min value and the max value into a single string:
                        String strValue = mBpDiaMinValue + " - " + mBpDiaMaxValue;
                        mWarningBpDiaRangeText.setText(strValue);
                    }
                }).setNegativeButton(R.string.button_cancel, null);

                builder.show();
            }
        }
        catch(Exception ex) {
            LogHelper.e(TAG, "[showWarningBpDiaPickerDialog] ex: " + ex.toString());
        }
    }

    /* Get the user's warning heart rate value. */
    public int getWarningHeartRate() {
        // This returns 0 if loadData() has not run yet, i.e. before onCreateView.
        int warningHR = 0;
        try {
            warningHR = mWarningHeartRateValue;
        }
        catch(Exception ex) {
            LogHelper.e(TAG, "[getWarningHeartRate] ex: " + ex.toString());
        }

        return warningHR;
    }

    /* Get the user's stride length value. */
    public float getStrideLength() {
        // This returns 0 before the first load. After a unit switch it is in the current unit, so
        // read it together with getStrideLengthUnit().
        float strideLength = 0;
        try {
            strideLength = mStrideLengthValue;
        }
        catch(Exception ex) {
            LogHelper.e(TAG, "[getStrideLength] ex: " + ex.toString());
        }


        return strideLength;
    }

    /* Get the user's stride length unit value. */
    public int getStrideLengthUnit() {
        // 0 means cm and 1 means inch. The value is 0 before the first load.
        return mStrideLengthUnitValue;
    }

    /* Get the user's running distance adjust ratio value. */
    public int getRunningDistanceAdjustmentRatio() {
        // The ratio is a percentage. It is 0 before the first load.
        int adjustRatio = 0;

        try {
            adjustRatio = mRunAdjustRatioValue;
        }
        catch (Exception ex) {
            LogHelper.e(TAG, "[getRunningDistanceAdjustmentRatio] ex: " + ex.toString());
        }

        return adjustRatio;
    }

    /* Get the user's blood pressure systolic minimum value. */
    public int getBloodPressureSystolic_Min() {
        // The bound is 0 until loaded. Pickers keep it within 0..300 only once it has been
        // confirmed through a dialog.
        return mBpSysMinValue;
    }

    /* Get the user's blood pressure systolic maximum value. */
    public int getBloodPressureSystolic_Max() {
        return mBpSysMaxValue;
    }

    /* Get the user's blood pressure diastolic minimum value. */
    public int getBloodPressureDiastolic_Min() {
        return mBpDiaMinValue;
    }

    /* Get the user's blood pressure diastolic maximum value. */
    public int getBloodPressureDiastolic_Max() {
        return mBpDiaMaxValue;
    }
}
