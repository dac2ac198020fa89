/*
 * Shows the notification settings screen. It builds a fixed list of six SettingItem rows and binds
 * them through NotificationListViewAdapter. It handles what the adapter cannot: opening the
 * per-app message list when the message row is tapped, and taking the permission results for the
 * request codes the adapter raised. When every permission is granted it calls back into the
 * adapter, and when the user has declined with no further asking it builds a reminder dialog. When
 * it resumes during a BLE sync, it queues a request for the watch's feature settings.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.List;

public class NotificationPage extends AppCompatActivity implements NotificationListViewAdapter.onSettingAdapterUpdaterListener
{

    /**
     * Request code used to open NotificationAppListActivity; onActivityResult matches on it.
     */
    public static final int REQUEST_ENABLE_MESSAGE = 1;
    private static final String TAG   = Tag.Companion.getHEADER()+ NotificationPage.class.getSimpleName();

    private ImageView mBackButton       = null;
    private ListView mNotiListView     = null;
    private TextView  mTitleText        = null;

    List<SettingItem> mSettingItemList = null;
    private NotificationListViewAdapter  mAdapter               = null;
    private UserConfigs mUserConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //hide api title bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // setStatusBarColor exists from API 21 (Lollipop), so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_notification_pagev2);
        mBackButton = findViewById(R.id.back_button);
        mNotiListView = findViewById(R.id.listview);
        mTitleText = findViewById(R.id.title);
        mUserConfig = UserConfigs.getInstance();

        initItemList();

        // The activity is passed as the Context, the NotificationPage and the update listener.
        mAdapter = new NotificationListViewAdapter(this,
                getLayoutInflater(),
                mSettingItemList, this, this);

        mNotiListView.setAdapter(mAdapter);
        mNotiListView.setOnItemClickListener(mOnItemClickListener);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setContentDescription();
    }
    private void setContentDescription()
    {
        mBackButton.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.return_description));
        mTitleText.setContentDescription(MainApplication.Companion.applicationContext().getString(R.string.toolbar_title_notification) + MainApplication.Companion.applicationContext().getString(R.string.setting_description) + MainApplication.Companion.applicationContext().getString(R.string.title_description));
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // The feature query is queued only while a BLE sync is in progress; otherwise resuming
        // sends nothing.
        if(BleStatus.getInstance().isBleSyncing())
        {
            CommandMessage bandStatus = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_DEVICE_FEATURES);
            CommandQueue.getInstance().add(bandStatus);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSettingAdapterUpdate()
    {
        // invalidateViews makes the ListView rebuild its visible rows, so getView reads the device
        // record again.
        mNotiListView.invalidateViews();
    }

    /**
     * List order sets the row positions. Type 2 is a switch row and type 1 a plain row; the
     * message row is plain because tapping it opens a sub-screen. Each title must match the
     * strings the adapter compares against, or that row's switch will neither show nor change any
     * setting.
     */
    private void initItemList()
    {
        mSettingItemList = new ArrayList<>();

        mSettingItemList.add( new SettingItem(2, NotificationListViewAdapter.DISABLE_DRAWABLE, getString(R.string.notification_vibration) ) );
        mSettingItemList.add( new SettingItem(2, NotificationListViewAdapter.DISABLE_DRAWABLE, getString(R.string.notification_incoming_call) ) );
        mSettingItemList.add( new SettingItem(2, NotificationListViewAdapter.DISABLE_DRAWABLE, getString(R.string.notification_sms) ) );
        mSettingItemList.add( new SettingItem(1, NotificationListViewAdapter.DISABLE_DRAWABLE, getString(R.string.notification_message) ) );

        mSettingItemList.add( new SettingItem(2, NotificationListViewAdapter.DISABLE_DRAWABLE, getString(R.string.notification_movement) ) );
        mSettingItemList.add( new SettingItem(2, NotificationListViewAdapter.DISABLE_DRAWABLE, getString(R.string.notification_target) ) );
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // Reads the title the adapter stored under the second tag id; only the message row
            // reacts to a tap, and the switch rows toggle through their own click listener.
            String mTitle = (String)view.getTag(R.id.setting_listview_tag_second);

            if ( mTitle == null ) {
                Log.e(TAG, "[onItemClick] Null title.");
            }
            else if (mTitle.equals(getString(R.string.notification_message)))
            {
                Intent enableMessageIntent = new Intent();
                enableMessageIntent.setClass(view.getContext(), NotificationAppListActivity.class);
                startActivityForResult(enableMessageIntent, REQUEST_ENABLE_MESSAGE);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            switch (requestCode)
            {
                case REQUEST_ENABLE_MESSAGE:
                {
                    // Redraws the list after the message sub-screen returns, whatever its result
                    // code.
                    mNotiListView.invalidate();
                } break;

                default:
                {
                    Log.d(TAG, "[onActivityResult] do not fit any type");
                } break;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "[onActivityResult] error=" + e.toString());
        }
    }


    /**
     * Routes each permission result by the adapter's request codes; below Android M no runtime
     * requests are made, so it returns straight away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    /* Android below M does not request permission dynamically */
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }

        switch (requestCode) {

            case NotificationListViewAdapter.REQUEST_PERMISSION_PHONE_STATUS: {
                boolean granted = true;
                // Any denied entry makes granted false. When the system would no longer show a
                // rationale, it also builds a reminder dialog and stops looping. For example, if
                // the phone-state permission is granted and the call-log permission is denied with
                // a rationale still allowed, granted becomes false and no dialog is built. If
                // grantResults is empty, the loop does not run and granted stays true.
                for (int index = 0, loop = grantResults.length; index < loop; index++) {

                    /* Permission not granted */
                    if( grantResults[index] != PackageManager.PERMISSION_GRANTED ){
                        /* User pressed "Don't ask again" */
                        if( !shouldShowRequestPermissionRationale(permissions[index]) ){
                            granted = false;
                            // The dialog type differs before and after Android P, giving two
                            // separate reminder wordings.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                showDialog("DIALOG_TYPE_REMINDER_CONTACTS_PHONE_PERMISSION");
                            }
                            else {
                                showDialog("DIALOG_TYPE_REMINDER_CONTACTS_PHONE_CALL_RECORD_PERMISSION");
                            }
                            break;
                        }else{
                            granted = false;
                        }
                    }
                }

                if( granted ){
                    // Reached only when no result was denied; the adapter then ticks its
                    // remembered button, saves the setting and notifies the watch.
                    mAdapter.setPermissionGrantedIncomingCallButton();
                }
            } break;

            case NotificationListViewAdapter.REQUEST_PERMISSION_SMS_STATUS:
                    boolean granted = true;
                    for (int index = 0, loop = grantResults.length; index < loop; index++) {

                        /* Permission not granted */
                        if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
                        {
                            /* User pressed "Don't ask again" */
                            if (!shouldShowRequestPermissionRationale(permissions[index])) {
                                granted = false;
                                showDialog("DIALOG_TYPE_REMINDER_SMS_PERMISSION");
                                break;
                            } else {
                                granted = false;
                            }
                        }
                    }

                    if (granted) {
                        // For SMS the adapter only ticks the button, if it has one, and sets the
                        // SMS flag in UserConfigs.
                        mAdapter.setPermissionGrantedSMSButton();
                    }
                return;
        }/* switch */
    }

    /**
     * Builds a PermissionMessageDialog of the given type and attaches a callback. Cancel does
     * nothing, and confirm only logs when the type equals one specific string.
     */
    private void showDialog(String type){
        PermissionMessageDialog md = new PermissionMessageDialog(this, type);
        md.setCallback(new PermissionMessageDialog.MessageDialogListener() {
            @Override
            public void onCancel(){

            }

            @Override
            public void onConfirm(String type){
                if( type.equals("DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_PERMISSION") ){
                    Log.d(TAG, "DIALOG_TYPE_REMINDER_CONTACTS_PHONE_PERMISSION confirm");
                }
            }
        });
    }

}
