/*
 * Adapter for the background measurement settings list; the blood pressure row has an on/off
 * switch and a period label that opens a minute picker. A change to the switch or the period is
 * sent to the watch. When Watch02BleAPI.flag_newAPI is set, it goes through setBgMeasurePeriod
 * behind a progress dialog; otherwise it goes through a SetBgMeasurementPeriodSample queued on
 * SerialTaskManager. On success, UserConfigs is updated and the row is restyled by setSwitchView.
 * The shared mBpParam and mBpView are created in initialView the first time the row is inflated,
 * so the switch and picker callbacks depend on getView having run first.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.annotation.MainThread;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetDeviceParametersSample;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetBgMeasurementPeriodSample;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;

import java.util.List;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import android.os.Bundle;

/**
 * Background Measure adapter for ListView
 */
public class BackgroundMeasureAdapter extends BaseAdapter {
    private static final String LOG_TAG = BackgroundMeasureAdapter.class.getSimpleName();
    public static final int DISABLE_DRAWABLE = -1;

    private final List<SettingItem> mSettingItemList;
    private final LayoutInflater mLayoutInflater;
    private String[] pickerValueArray = null;

    private final BackgroundMeasurePage mBackgroundMeasurePage;
    private final Activity mActivity;
    private BackgroundParam mBpParam = null;
    private BackgroundView mBpView = null;
    private UserConfigs mUserConfigs;

    /**
     * One listener is shared by every row's switch; it tells rows apart by the title stored as the
     * switch tag in initialView.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String switchTag = (String) buttonView.getTag();
            if (switchTag.equals(mActivity.getString(R.string.more_background_measure_item_title_bp))) {
                // A change is sent only when the new state differs from the stored one.
                // Programmatic setChecked calls that match UserConfigs, as in initialView or the
                // rollback below, therefore send nothing.
                if (mUserConfigs.getBackgroundMeasureSwitch_BP() != isChecked) {
                    // mBpParam is updated first so the period computed below reflects the new
                    // switch state.
                    mBpParam.Switch = isChecked;
                    if (Watch02BleAPI.getInstance().flag_newAPI) {
                        final CustomProgressDialog dialogWait = new CustomProgressDialog(mActivity);
                        dialogWait.show();
                        dialogWait.setMessage(mActivity.getString(R.string.progress_wait));

                        // The heart rate period is always sent as 0. The BP period is 0 when
                        // switched off, otherwise the parsed picker value; for example, on with
                        // Value "30" sends (0, 30).
                        int mbgHrMeasurePeriod = 0;
                        int mbgBpMeasurePeriod = 0;
                        int value = 0;
                        if (mBpParam.Switch) {
                            value = Integer.valueOf(mBpParam.Value);
                        }
                        mbgBpMeasurePeriod = value;
                        Watch02BleAPI.getInstance().setBgMeasurePeriod(mbgHrMeasurePeriod, mbgBpMeasurePeriod, new BleWaitListener() {
                            @Override
                            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                // UI work in the reply happens only when isRunning reports true
                                // for this activity.
                                if (Watch02BleAPI.getInstance().isRunning(mActivity)) {
                                    // The dialog, views and toast are touched only on the UI
                                    // thread, so the reply is posted there.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogWait.dismiss();
                                            // The outcome is read from the Watch02BleAPI
                                            // singleton's Result_SetDeviceParams flag, not from
                                            // the callback arguments.
                                            if (Watch02BleAPI.getInstance().Result_SetDeviceParams == true) {
                                                Log.v("TTTTT", "success set");
                                                mUserConfigs.setBackgroundMeasureSwitch_BP(mBpParam.Switch);
                                                mUserConfigs.setBackgroundMeasureValue_BP(Integer.valueOf(mBpParam.Value));
                                                mBpView.RangeValue_text.setText(mBpParam.Value + " " + mActivity.getString(R.string.more_background_measure_picker_unit_minute));

                                                mUserConfigs.setBackgroundMeasureSwitch_BP(isChecked);
                                                setSwitchView(isChecked);
                                            } else {
                                                // Restores the previous state in the styling, the
                                                // Switch widget and mBpParam.Switch.
                                                mBpParam.Switch = !isChecked;
                                                // This setChecked fires the listener again with the
                                                // old state. That state still equals UserConfigs,
                                                // because nothing was stored on failure, so no
                                                // second command is sent.
                                                buttonView.setChecked(!isChecked);
                                                setSwitchView(!isChecked);
                                                Toast.makeText(mActivity, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // The legacy path passes bSwitch true so that, on success, the task also
                        // stores isChecked and restyles the row.
                        setBackgroundMeasureSettingTask(mBpParam, mBpView, true, isChecked);
                    }
                }
            }
        }
    };

    /**
     * The page is both the Activity used for strings, dialogs and UI-thread posting and the source
     * of the UserConfigs instance.
     */
    public BackgroundMeasureAdapter(LayoutInflater layoutInflater,
                                    List<SettingItem> settingItems, BackgroundMeasurePage mainFragment) {
        mLayoutInflater = layoutInflater;
        mSettingItemList = settingItems;
        mActivity = mainFragment;
        mBackgroundMeasurePage = mainFragment;
        mUserConfigs = UserConfigs.getInstance(mainFragment);
    }

    @Override
    public boolean isEnabled(final int position) {
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return mSettingItemList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mSettingItemList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // ListView requires the returned type to lie in 0 to getViewTypeCount() - 1, so each
        // item's mItemType must be 0, 1 or 2.
        final SettingItem mItem = (SettingItem) getItem(position);
        return mItem.mItemType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SettingItem mItem = (SettingItem) getItem(position);
        final Holder holder;

        // Only a freshly inflated row builds its holder, wires listeners and runs initialView; a
        // recycled row just reuses the holder from its first tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.more_background_measure_item, parent, false);
            holder = new Holder();
            holder.TextView_Title = (TextView) convertView.findViewById(R.id.item_title_text);
            holder.TextView_RangeTitle = (TextView) convertView.findViewById(R.id.period_range_text);
            holder.TextView_RangeValue = (TextView) convertView.findViewById(R.id.range_text);
            holder.ImageView_Icon = (ImageView) convertView.findViewById(R.id.arrow_image);
            holder.Switch_Button = (Switch) convertView.findViewById(R.id.background_measure_switch);
            // Allow setting to respond to mOnCheckedChangeListener.
            holder.Switch_Button.setOnCheckedChangeListener(mOnCheckedChangeListener);
            // The click listener captures the item of the position the row was inflated for, not
            // the position it is later reused for.
            holder.TextView_RangeValue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showRangePicker(holder.TextView_RangeValue, holder.Switch_Button, mItem.mItemTitle);
                }
            });
            convertView.setTag(R.id.setting_listview_tag_first, holder);
            // initialView runs after the checked-change listener is attached, so its setChecked
            // call reaches the listener; the stored-state check prevents a send.
            initialView(holder.Switch_Button, holder.TextView_RangeTitle, holder.TextView_RangeValue, holder.ImageView_Icon, mItem.mItemTitle);
            // In legacy mode, every newly inflated row also requests the current period from the
            // watch.
            if (Watch02BleAPI.getInstance().flag_newAPI == false) {
                loadSettingFromWatch();
            }
        } else {
            holder = (Holder) convertView.getTag(R.id.setting_listview_tag_first);
        }

        // The second tag holds the title of the item currently bound to this row, refreshed on
        // every call.
        convertView.setTag(R.id.setting_listview_tag_second, mItem.mItemTitle);
        return convertView;
    }

    /**
     * Builds and shows a picker dialog for the period. Exceptions while building are logged and
     * swallowed; the confirm handler runs later, outside this try block.
     */
    private void showRangePicker(final TextView RangeText, final Switch mSwitch, final String Title) {
        try {
            View NumberPickerView;
            NumberPicker valuePicker;
            TextView unitText;

            if (mActivity == null) return;
            NumberPickerView = LayoutInflater.from(mActivity).inflate(R.layout.user_picker_01, null);
            valuePicker = (NumberPicker) NumberPickerView.findViewById(R.id.number_picker);
            unitText = (TextView) NumberPickerView.findViewById(R.id.unit_text);

            // Blocking descendant focus stops the picker's inner text field from taking focus, so
            // values can only be scrolled, not typed.
            valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            valuePicker.setWrapSelectorWheel(false);
            if (Title.equals(mActivity.getString(R.string.more_background_measure_item_title_bp))) {
                // The picker works on indices 0 to 3, which display these strings; index 2, for
                // example, shows "60". pickerValueArray is kept as a field so the confirm handler
                // can map the index back.
                pickerValueArray = new String[]{"15", "30", "60", "120",};
                valuePicker.setDisplayedValues(pickerValueArray);
                valuePicker.setMinValue(0);
                valuePicker.setMaxValue(pickerValueArray.length - 1);
                unitText.setText(" " + mActivity.getString(R.string.more_background_measure_picker_unit_minute));
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
            alertDialogBuilder.setTitle(R.string.more_background_measure_picker_title);
            alertDialogBuilder.setView(NumberPickerView);
            alertDialogBuilder.setPositiveButton(R.string.button_confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The picker index is mapped back to its string. If the index is past
                            // the array, "--" is kept.
                            int npvalue = valuePicker.getValue();
                            String PickerValue = "--";
                            if (pickerValueArray.length > npvalue)
                                PickerValue = pickerValueArray[npvalue];
                            if (Title.equals(mActivity.getString(R.string.more_background_measure_item_title_bp))) {
                                // The chosen period goes into mBpParam before the watch confirms
                                // it, and it stays there even if the send fails.
                                mBpParam.Value = PickerValue;
                                if (Watch02BleAPI.getInstance().flag_newAPI) {
                                    final CustomProgressDialog dialogWait = new CustomProgressDialog(mActivity);
                                    dialogWait.show();
                                    dialogWait.setMessage(mActivity.getString(R.string.progress_wait));

                                    int mbgHrMeasurePeriod = 0;
                                    int mbgBpMeasurePeriod = 0;
                                    int value = 0;
                                    // If the switch is off, the period sent is 0 even though a
                                    // value was picked. In practice the label opening this picker
                                    // is disabled by setSwitchView while the switch is off.
                                    if (mBpParam.Switch) {
                                        value = Integer.valueOf(mBpParam.Value);
                                    }
                                    mbgBpMeasurePeriod = value;
                                    Watch02BleAPI.getInstance().setBgMeasurePeriod(mbgHrMeasurePeriod, mbgBpMeasurePeriod, new BleWaitListener() {
                                        @Override
                                        public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                            if (Watch02BleAPI.getInstance().isRunning(mActivity)) {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialogWait.dismiss();
                                                        if (Watch02BleAPI.getInstance().Result_SetDeviceParams == true) {
                                                            Log.v("TTTTT", "success set");
                                                            mUserConfigs.setBackgroundMeasureSwitch_BP(mBpParam.Switch);
                                                            mUserConfigs.setBackgroundMeasureValue_BP(Integer.valueOf(mBpParam.Value));
                                                            mBpView.RangeValue_text.setText(mBpParam.Value + " " + mActivity.getString(R.string.more_background_measure_picker_unit_minute));

                                                            // On success, the stored switch is set to true and
                                                            // the row is styled as on, after mBpParam.Switch was
                                                            // stored on the line above.
                                                            mUserConfigs.setBackgroundMeasureSwitch_BP(true);
                                                            setSwitchView(true);
                                                        } else {
                                                            // On failure, only a toast is shown; UserConfigs and
                                                            // the label keep their previous values.
                                                            Toast.makeText(mActivity, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    setBackgroundMeasureSettingTask(mBpParam, mBpView);
                                }
                            }


                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null);

            alertDialogBuilder.show();
        } catch (Exception ex) {
            LogHelper.e(LOG_TAG, "[showRangePicker] ex: " + ex.toString());
        }
    }

    private void setBackgroundMeasureSettingTask(final BackgroundParam bgParam, final BackgroundView bgView) {
        // Value-only variant: bSwitch false means success updates the stored period and label but
        // not the switch state.
        setBackgroundMeasureSettingTask(bgParam, bgView, false, false);
    }

    /**
     * Sends bgParam to the watch through a SetBgMeasurementPeriodSample run by SerialTaskManager.
     * Results are applied in onPostExecute on the main thread; errors while creating or queuing
     * are logged.
     */
    private void setBackgroundMeasureSettingTask(final BackgroundParam bgParam, final BackgroundView bgView, final boolean bSwitch, final boolean bChecked) {
        try {
            SetBgMeasurementPeriodSample setBgMeasurePeriodWork = new SetBgMeasurementPeriodSample(mActivity) {
                @Override
                @MainThread
                public void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // The task result is treated as a boolean success flag; on false, nothing is
                    // stored and the row is left as it was.
                    boolean bResult = (boolean) o;
                    if (!bResult) return;

                    mUserConfigs.setBackgroundMeasureSwitch_BP(bgParam.Switch);
                    mUserConfigs.setBackgroundMeasureValue_BP(Integer.valueOf(bgParam.Value));
                    bgView.RangeValue_text.setText(bgParam.Value + " " + mActivity.getString(R.string.more_background_measure_picker_unit_minute));
                    // Only the switch path stores bChecked and restyles. Its value equals
                    // bgParam.Switch, since the listener set both from isChecked.
                    if (bSwitch == true) {
                        mUserConfigs.setBackgroundMeasureSwitch_BP(bChecked);
                        setSwitchView(bChecked);
                    }
                }
            };
            // As on the new-API path, period 0 tells the watch BP measuring is off; for example,
            // Switch true with Value "60" sends 60.
            int value = 0;
            if (bgParam.Switch) {
                value = Integer.valueOf(bgParam.Value);
            }
            setBgMeasurePeriodWork.setBgBpMeasurePeriod(value);

            SerialTaskManager.getInstance().execute(setBgMeasurePeriodWork);
        } catch (Exception ex) {
            LogHelper.e(LOG_TAG, "[setBgMeasureSettingWork] ex: " + ex.toString());
        }
    }

    /**
     * Fills a row from UserConfigs. For the BP title it also creates mBpParam and mBpView, which
     * later callbacks depend on.
     */
    private void initialView(final Switch Switch_Button, final TextView RangeTitle_text, final TextView RangeValue_text, final ImageView RangeIconImage, final String mTitle) {
        boolean bIsOpen = false;
        // Rows with any other title keep DISABLE_DRAWABLE (-1) as their shown value and start
        // switched off.
        int mTextValue = DISABLE_DRAWABLE;

        if (mTitle.equals(mActivity.getString(R.string.more_background_measure_item_title_bp))) {
            bIsOpen = mUserConfigs.getBackgroundMeasureSwitch_BP();
            mTextValue = mUserConfigs.getBackgroundMeasureValue_BP();
            mBpParam = new BackgroundParam(bIsOpen, String.valueOf(mTextValue));
            mBpView = new BackgroundView(Switch_Button, RangeTitle_text, RangeValue_text, RangeIconImage);
        }

        // The title tag lets the shared checked-change listener identify the row.
        Switch_Button.setTag(mTitle);
        Switch_Button.setChecked(bIsOpen);
        RangeValue_text.setText(String.valueOf(mTextValue) + " " + mActivity.getString(R.string.more_background_measure_picker_unit_minute));

        setSwitchView(bIsOpen);
    }

    @MainThread
    private void loadSettingFromWatch() {
        try {
            // GetDeviceParametersSample reads the device parameters; onPostExecute applies the BP
            // period on the main thread.
            GetDeviceParametersSample getDeviceParamWork = new GetDeviceParametersSample(mActivity) {
                @Override
                @MainThread
                public void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    int minCount = getBgBpMeasurementPeriod();

                    Boolean bResult = (Boolean) o;
                    // A failed read, or a period of 0 or less, leaves the UI and stored config
                    // untouched, so a watch reporting BP off never switches the row off here.
                    if (bResult == false || minCount <= 0) return;

                    // If this changes the checked state, mOnCheckedChangeListener fires, and when
                    // the new state differs from the stored switch it sends a set command using
                    // mBpParam.Value, which now holds minCount.
                    mBpParam.Value = String.valueOf(minCount);
                    mUserConfigs.setBackgroundMeasureValue_BP(minCount);
                    // minCount is positive at this point, so this always checks the switch.
                    mBpView.Switch.setChecked(minCount>0);

                    // The label, mBpParam.Value and the stored config all show the watch's period.
                    mBpView.RangeValue_text.setText(String.valueOf(minCount) + " " + mActivity.getString(R.string.more_background_measure_picker_unit_minute));
                }
            };

            SerialTaskManager.getInstance().execute(getDeviceParamWork);
        } catch (Exception ex) {
            LogHelper.e(LOG_TAG, "[loadSettingFromWatch] ex: " + ex.toString());
        }
    }

    /**
     * Styles the BP row as on or off; the checked state of the switch itself is not changed. The
     * null checks let callers such as the page's refreshUI call this before initialView has
     * created mBpView.
     */
    public void setSwitchView(final boolean bIsOpen) {
        if (!bIsOpen) {
            if (mBpView != null && mBpView.Switch != null && mBpView.RangeTitle_text != null && mBpView.RangeValue_text != null && mBpView.arrowIcon != null) {
                mBpView.RangeTitle_text.setTextColor(0x40FFFFFF);
                mBpView.RangeValue_text.setTextColor(0x40FFFFFF);
                // Disabling the value label while off also stops its click listener from opening
                // the picker.
                mBpView.RangeValue_text.setEnabled(false);
                mBpView.arrowIcon.setImageResource(R.drawable.component_ico_chevron_right_disable);
            }
        } else {
            if (mBpView != null && mBpView.Switch != null && mBpView.RangeTitle_text != null && mBpView.RangeValue_text != null && mBpView.arrowIcon != null) {
                mBpView.RangeTitle_text.setTextColor(Color.WHITE);
                mBpView.RangeValue_text.setTextColor(Color.WHITE);
                mBpView.RangeValue_text.setEnabled(true);
                mBpView.arrowIcon.setImageResource(R.drawable.component_ico_chevron_right_w);
            }
        }
    }

    /**
     * Pending BP setting: Switch is the on/off state and Value is the period in minutes as a
     * string, later parsed with Integer.valueOf.
     */
    private class BackgroundParam {
        boolean Switch = false;
        String Value = null;

        public BackgroundParam(final boolean bSwitch, final String Value) {
            this.Switch = bSwitch;
            this.Value = Value;
        }
    }

    /**
     * References to the BP row's views, so callbacks can restyle the row and update it outside
     * getView.
     */
    private class BackgroundView {
        Switch Switch = null;
        TextView RangeTitle_text = null;
        TextView RangeValue_text = null;
        ImageView arrowIcon = null;

        public BackgroundView(final Switch Switch, final TextView RangeTitle_text, final TextView RangeValue_text, final ImageView arrowIcon) {
            this.Switch = Switch;
            this.RangeTitle_text = RangeTitle_text;
            this.RangeValue_text = RangeValue_text;
            this.arrowIcon = arrowIcon;
        }
    }

    /**
     * ViewHolder are used to store
     * the inner view of the list item.
     */
    private static class Holder {
        TextView TextView_Title = null;
        TextView TextView_RangeTitle = null;
        TextView TextView_RangeValue = null;
        Switch Switch_Button = null;
        ImageView ImageView_Icon = null;
    }
}
