/*
 * Backs the notification settings ListView. It builds each row from a SettingItem and sets each
 * switch from the paired watch's stored DeviceInfo02 record, found by the watch serial number.
 * When a switch changes, it writes the setting to UserConfigs, saves the record and queues a
 * Bluetooth notification command for the watch. Rows are told apart by comparing their title with
 * localized strings, so the title is the key that getView, setSwitch and the change listener
 * share. The incoming-call and SMS rows need runtime permissions: a user toggle asks the activity
 * for them and keeps the button, and NotificationPage calls back into the setPermissionGranted
 * methods once the result arrives.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureSwitchId;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

public class NotificationListViewAdapter extends BaseAdapter
{
    /**
     * Implemented by NotificationPage, which redraws the list's views when onSettingAdapterUpdate
     * is called.
     */
    public interface onSettingAdapterUpdaterListener {
        public void onSettingAdapterUpdate();
    }
    private static final String TAG   = Tag.Companion.getHEADER()+ NotificationListViewAdapter.class.getSimpleName();
    /**
     * Sentinel for SettingItem.mItemIcon meaning the row has no icon; getView hides the ImageView
     * when it sees this value.
     */
    public  static final int DISABLE_DRAWABLE  = -1;
    /**
     * Request code passed to requestPermissions; NotificationPage.onRequestPermissionsResult
     * switches on it to send a grant back to setPermissionGrantedIncomingCallButton.
     */
    public static final int REQUEST_PERMISSION_PHONE_STATUS = 64;
    /**
     * Request code for the SMS permission request, routed by NotificationPage to
     * setPermissionGrantedSMSButton.
     */
    public static final int REQUEST_PERMISSION_SMS_STATUS = 80;

    private final List<SettingItem> mSettingItemList;
    private final LayoutInflater    mLayoutInflater;
    private UserConfigs mUserConfigs;
    private final Activity   mActivity;
    private       Context    mContext;
    private final NotificationPage mNotificationPage;

    private onSettingAdapterUpdaterListener mListener;
    /**
     * Last incoming-call switch the user toggled, set in the change listener so it can be ticked
     * after the permission result arrives.
     */
    private CompoundButton mIncomingButton;
    private CompoundButton mSMSButton;

    /**
     * The NotificationPage is stored twice, as the Activity used for strings, permission checks
     * and repositories, and under its own type.
     */
    public NotificationListViewAdapter(Context context, LayoutInflater layoutInflater, List<SettingItem> settingItemlist, NotificationPage activity, onSettingAdapterUpdaterListener listener)
    {
        this.mContext         = context;
        this.mLayoutInflater     = layoutInflater;
        this.mSettingItemList    = settingItemlist;
        this.mActivity      = activity;
        this.mNotificationPage = activity;
        this.mListener = listener;
        mUserConfigs = UserConfigs.getInstance();
    }

    @Override
    public boolean isEnabled(int position)
    {
        return super.isEnabled(position);
    }

    @Override
    public int getCount()
    {
        return mSettingItemList.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return mSettingItemList.get(position);
    }

    @Override
    public int getViewTypeCount()
    {
        // View types 0 to 5 are allowed, because getItemViewType returns mItemType unchanged and
        // ListView recycles views per type index.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = (SettingItem) getItem(position);
        return item.mItemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        SettingItem item = (SettingItem) getItem(position);

        Holder holder = null;

        // Only types 1, 2, 3 and 5 are bound; any other type only logs, and convertView is tagged
        // and returned as it was passed in.
        if(item.mItemType == 1 || item.mItemType == 2 || item.mItemType == 3 || item.mItemType == 5) {
            // ListView hands back a recycled view only from the same view type, so a non-null
            // convertView already carries a Holder of the matching layout.
            if (convertView == null)
            {
                if ( item.mItemType == 0 )
                {
                    convertView = mLayoutInflater.inflate(R.layout.more_listview_category, viewGroup, false);
                }
                else if ( item.mItemType == 1)
                {
                    convertView = mLayoutInflater.inflate(R.layout.more_listview_item_v2, viewGroup, false);
                }
                else if ( item.mItemType == 2)
                {
                    convertView = mLayoutInflater.inflate(R.layout.more_listview_switch_v2, viewGroup, false);
                }
                else if ( item.mItemType == 5)
                {
                    convertView = mLayoutInflater.inflate(R.layout.more_listview_switch_hink, viewGroup, false);
                }
                else
                {
                    Log.e(TAG, "[getView] Wrong item type");
                }

                // The Holder caches findViewById results and is stored under its own tag id, so
                // the title stored under the second tag id can sit beside it.
                holder = new Holder();
                holder.Root_View           = convertView.findViewById(R.id.mainLayout);
                holder.TextView_Title      = convertView.findViewById(R.id.textvTitle);
                holder.ImageView_Icon      = convertView.findViewById(R.id.imgvIcon);
                if ( item.mItemType == 2 )
                {
                    holder.Switch_Button       = convertView.findViewById(R.id.switchbtn);
                    holder.Switch_Button.setOnCheckedChangeListener(mOnCheckedChangeListener);
                }
                else if(item.mItemType  == 5 )
                {
                    holder.TextView_Status     = convertView.findViewById(R.id.switchStatus);
                    // The status text follows the message-notification flag in UserConfigs and is
                    // then set INVISIBLE.
                    holder.TextView_Status.setText(mUserConfigs.getNotificationMessageEnabled() ?
                            mActivity.getString(R.string.notification_switch_on) : mActivity.getString(R.string.notification_switch_off));
                    holder.TextView_Status.setVisibility(View.INVISIBLE);
                }
                convertView.setTag(R.id.setting_listview_tag_first, holder);
            }
            else
            {
                holder = (Holder) convertView.getTag(R.id.setting_listview_tag_first);
            }

            if ( item.mItemIcon == DISABLE_DRAWABLE)
            {
                holder.ImageView_Icon.setVisibility(View.GONE);
            }
            else
            {
                holder.ImageView_Icon.setVisibility(View.VISIBLE);
                holder.ImageView_Icon.setImageResource(item.mItemIcon);
            }

            holder.TextView_Title.setText(item.mItemTitle);
            // The device record is read again on every bind, so each row reflects what was last
            // saved; if none exists, a blank DeviceInfo02 lets setSwitch read fields without null
            // checks.
            DailyDataRepository dailyDataRepository = new DailyDataRepository(mActivity);
            DeviceInfo02 deviceinfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
            if(deviceinfo == null)
                deviceinfo = new DeviceInfo02();

            if (item.mItemType == 2) {
                // The listener is detached while setSwitch calls setChecked, so filling in a row
                // does not count as a user toggle and is not written back to the database or sent
                // to the watch.
                holder.Switch_Button.setOnCheckedChangeListener(null);
                setSwitch(holder.Root_View, holder.Switch_Button, item.mItemTitle, deviceinfo);
                holder.Switch_Button.setOnCheckedChangeListener(mOnCheckedChangeListener);

                final Holder holder2 = holder;
                // Tapping anywhere on the row toggles the switch, which then goes through the same
                // change listener as a direct tap.
                holder.Root_View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder2.Switch_Button.toggle();
                    }
                });

                // The spoken description is the title, then an on or off word, then a switch
                // suffix, built from the state setSwitch just applied.
                String state = mContext.getString(R.string.switch_off_description);
                if (holder.Switch_Button.isChecked()) {
                    state = mContext.getString(R.string.switch_on_description);
                }
                holder.Root_View.setContentDescription(item.mItemTitle + state +  mContext.getString(R.string.switch_description) );
            }
            else {
                holder.Root_View.setContentDescription(item.mItemTitle + mContext.getString(R.string.button_description));
            }
        } else {
            Log.e(TAG, "[getView] Item type is out of bound.");
        }

        // The title is stored under the second tag id; NotificationPage's item click reads it to
        // recognise the message row.
        convertView.setTag(R.id.setting_listview_tag_second, item.mItemTitle);

        return convertView;
    }

    /**
     * Picks the DeviceInfo02 field that matches the row title and treats any nonzero value as on;
     * a title that matches none leaves the switch unchecked. The title is also stored as the
     * switch's tag, which is how the change listener tells which setting changed.
     */
    private void setSwitch(View rootView, Switch switchView, String itemTitle, DeviceInfo02 deviceInfo)
    {
        boolean enabled = false;
        if(itemTitle.equals(mActivity.getString(R.string.notification_vibration)))
        {
            enabled = (deviceInfo.getNotifyVibration() != 0);
        }
        else if(itemTitle.equals(mActivity.getString(R.string.notification_incoming_call)))
        {
            // fromUser is false, so this only checks the permissions and never opens a request.
            boolean permissionGranted = checkPermissionForIncomingCall(switchView, false);
            // For example, callNotify 1 with permissions missing shows off when vibration is 1,
            // but on when vibration is 0.
            enabled = (deviceInfo.getCallNotify() != 0) && (permissionGranted || deviceInfo.getNotifyVibration() == 0 );
        }
        else if(itemTitle.equals(mActivity.getString(R.string.notification_sms)))
        {
           // The SMS row comes from the permissions and the SMS flag in UserConfigs, not from the
           // device record.
           enabled = checkPermissionForSMS(switchView, false);
        }
        else if(itemTitle.equals(mActivity.getString(R.string.notification_message)))
        {
            enabled = (deviceInfo.getMessageNotify() != 0);
        }
        else if(itemTitle.equals(mActivity.getString(R.string.notification_movement)))
        {
            enabled = (deviceInfo.getTimeToMoveReminder() != 0);
        }
        else if(itemTitle.equals(mActivity.getString(R.string.notification_target)))
        {
            enabled = (deviceInfo.getStepReachedNotify() != 0);
        }

        switchView.setTag(itemTitle);
        switchView.setChecked(enabled);
    }


    /**
     * Returns true below Android M. Otherwise it needs all three of phone state, call log and
     * contacts. With fromUser true and any of them missing, it requests them under
     * REQUEST_PERMISSION_PHONE_STATUS and sets the button back to unchecked with the listener
     * detached, so that reset is not taken as a user change.
     */
    private boolean checkPermissionForIncomingCall(CompoundButton button, boolean fromUser) {
    /* Android below M does not request permission dynamically */
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
            return true;
        }

        boolean result = true;
        if(mActivity == null){
            result = false;
        }else if(ContextCompat.checkSelfPermission(mActivity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {

            result = false;
            if (fromUser) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE,
                                "android.permission.READ_CALL_LOG",
                                Manifest.permission.READ_CONTACTS
                        },
                        REQUEST_PERMISSION_PHONE_STATUS);
                button.setOnCheckedChangeListener(null);
                button.setChecked(false);
                button.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }

        }

        return result;
    }

    /**
     * Same pattern as the incoming-call check, but it also returns false while the SMS flag in
     * UserConfigs is off. A user turning SMS on while that flag is off therefore starts a request
     * even if both permissions are already held, and a granted result then sets the flag through
     * setPermissionGrantedSMSButton.
     */
    private boolean checkPermissionForSMS(CompoundButton button, boolean fromUser) {
    /* Android below M does not request permission dynamically */
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
            return true;
        }

        boolean result = true;
        if(mActivity == null){
            result = false;
        }else if(ContextCompat.checkSelfPermission(mActivity, "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED ||
                !mUserConfigs.getSMSEnabled()) {

            result = false;
            if (fromUser) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.RECEIVE_SMS,
                                Manifest.permission.READ_SMS
                        },
                        REQUEST_PERMISSION_SMS_STATUS);
                button.setOnCheckedChangeListener(null);
                button.setChecked(false);
                button.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }

        }

        return result;
    }

    /**
     * Called by NotificationPage when every permission in the incoming-call request is granted.
     * setChecked runs with the listener attached, so the change listener runs as well, now finding
     * the permissions granted. After that, this method stores callNotify 1 and queues the
     * incoming-call command itself.
     */
    public void setPermissionGrantedIncomingCallButton()
    {
        mIncomingButton.setChecked(true);
        DailyDataRepository dailyDataRepository = new DailyDataRepository(mActivity);
        DeviceInfo02 deviceinfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
        if(deviceinfo == null)
        {
            deviceinfo =  new DeviceInfo02();
            deviceinfo.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
        }
        // Connection details are copied from UserConfigs and priority is set to 0 before saving,
        // in the same way the change listener does.
        deviceinfo.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
        deviceinfo.setModelId(mUserConfigs.getPairedWatchModelId());
        deviceinfo.setPriority( 0 );

        mUserConfigs.setIncomingCallEnabled(true);
        deviceinfo.setCallNotify(1);
        // The record is saved first, and then the command that turns on the incoming-call feature
        // is queued for the watch.
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(MainApplication.Companion.applicationContext(), deviceinfo);
        CommandMessage commandMessage = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_NOTIFICATION );
        commandMessage.setNotificationProp(FeatureSwitchId.INCOMING_CALL_NOTIFICATION.getValue(), true);
        CommandQueue.getInstance().add(commandMessage);
    }

    /**
     * mSMSButton is set only once a user has toggled the SMS switch, hence the null check; the
     * UserConfigs flag is set either way.
     */
    public void setPermissionGrantedSMSButton()
    {
        if (mSMSButton != null) {
            mSMSButton.setChecked(true);
        }
        mUserConfigs.setSMSEnabled(true);
    }

    /**
     * Loads or creates the device record and applies the change to the field and UserConfigs flag
     * that match the switch tag. It then updates the spoken description, saves the record and
     * queues a single BT_COMMAND_SET_NOTIFICATION. The SMS branch returns early, after changing
     * only the UserConfigs flag, so nothing is saved or sent to the watch for SMS.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {

            String viewTag = (String)view.getTag();

            DailyDataRepository dailyDataRepository = new DailyDataRepository(mActivity);
            DeviceInfo02 deviceinfo = dailyDataRepository.queryDeviceInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
            if(deviceinfo == null)
            {
                deviceinfo =  new DeviceInfo02();
                deviceinfo.setDeviceId(mUserConfigs.getPairedWatchSerialNumber());
            }

            deviceinfo.setMacAddress(mUserConfigs.getPairedWatchMacAddress());
            deviceinfo.setModelId(mUserConfigs.getPairedWatchModelId());
            deviceinfo.setPriority( 0 );

            CommandMessage commandMessage = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_NOTIFICATION);

            if (viewTag.equals(mActivity.getString(R.string.notification_vibration))) {

                mUserConfigs.setVibrationEnabled(isChecked);
                deviceinfo.setNotifyVibration(isChecked? 1 : 0);
                commandMessage.setNotificationProp(FeatureSwitchId.GLOBAL_VIBRATION.getValue(), isChecked);
            }
            else if (viewTag.equals(mActivity.getString(R.string.notification_incoming_call))) {
                    mIncomingButton = view;  //checked again once permission granted
                    // Permission is checked only when turning the switch on; turning it off goes
                    // straight through.
                    boolean permissionGranted = (isChecked) ? checkPermissionForIncomingCall(view, true) : true;
                    if (!permissionGranted) {
                        // A missing permission stops here, before anything is saved or queued; the
                        // check has already reset the button to unchecked and started the request.
                        return;
                    }

                    mUserConfigs.setIncomingCallEnabled(isChecked);
                    deviceinfo.setCallNotify(isChecked? 1 : 0);
                    commandMessage.setNotificationProp(FeatureSwitchId.INCOMING_CALL_NOTIFICATION.getValue(), isChecked);
            }
            else if (viewTag.equals(mActivity.getString(R.string.notification_sms))) {
                    mSMSButton = view;
                    boolean permissionGranted = (isChecked) ? checkPermissionForSMS(view, true) : true;
                    if (!permissionGranted) {
                        return;
                    }

                    mUserConfigs.setSMSEnabled(isChecked);
                    return;
            }
            else if (viewTag.equals(mActivity.getString(R.string.notification_message))) {

                mUserConfigs.setNotificationMessageEnabled(isChecked);
                deviceinfo.setMessageNotify(isChecked? 1 : 0);
                commandMessage.setNotificationProp(FeatureSwitchId.MESSAGE_NOTIFICATION.getValue(), isChecked);
            }
            else if (viewTag.equals(mActivity.getString(R.string.notification_movement)))
            {
                {
                    mUserConfigs.setMovementReminderEnabled(isChecked);
                    deviceinfo.setTimeToMoveReminder(isChecked? 1 : 0);
                    commandMessage.setNotificationProp(FeatureSwitchId.TIME_TO_WALK_REMINDER.getValue(), isChecked);
                }
            }
            else if (viewTag.equals(mActivity.getString(R.string.notification_target))) {
                // The target row sets both the step and calorie flags in the record, but the watch
                // command carries only the step-reached feature id.
                deviceinfo.setStepReachedNotify(isChecked? 1 : 0);
                deviceinfo.setCaloriesReachedNotify(isChecked? 1 : 0);
                commandMessage.setNotificationProp(FeatureSwitchId.TARGET_STEP_REACHED_NOTIFICATION.getValue(), isChecked);
            }

            // Set Custom Description
            String state = mContext.getString(R.string.switch_off_description);
            if (isChecked)
                state = mContext.getString(R.string.switch_on_description);
            // The description is set on the switch's root view, which getRootView returns as the
            // top of its view hierarchy.
            view.getRootView().setContentDescription(viewTag + state + mContext.getString(R.string.switch_description));
            notifyDataSetChanged();

            // Persists the updated record, and only then queues the command to the watch.
            RawDataToDbController_watch02.instance().saveDeviceDataToDb(mActivity, deviceinfo);
            CommandQueue.getInstance().add(commandMessage);
        }
    };
    /**
     * Per-row cache of child views. TextView_Status is filled only for type 5 and Switch_Button
     * only for type 2.
     */
    private static  class Holder
    {
        TextView     TextView_Title      = null;
        TextView     TextView_Status     = null;
        ImageView    ImageView_Icon      = null;
        Switch       Switch_Button       = null;
        View         Root_View           = null;
    }
}
