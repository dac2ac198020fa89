/*
 * Shows a list of settings options. onCreate hides the action bar, paints the status bar black on
 * API 21 and later, fills a list of SettingItem rows and binds them through
 * SettingListViewAdapter. Taps are routed by comparing the row's title tag with string resources,
 * opening another screen or an about dialog. The activity also serves as the adapter's update
 * listener and redraws the list when asked. onActivityResult re-checks phone GPS for request code
 * 251, starts the location service if it is not running, and stores the switch state in
 * UserConfigs.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.matrix.more.BackgroundMeasurePage;
import com.teltario.mbsw.vivowatch_2.matrix.more.NotificationPage;
import com.teltario.mbsw.vivowatch_2.matrix.more.SettingItem;
import com.teltario.mbsw.vivowatch_2.matrix.more.SettingListViewAdapter;
import com.teltario.mbsw.vivowatch_2.matrix.more.alarm.AlarmClockList;
import com.teltario.mbsw.vivowatch_2.matrix.more.backup.BackupLoginPage;
import com.teltario.mbsw.vivowatch_2.matrix.more.tutorial.TutorialActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.weixin.WeixinActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.CalibrationV2;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationTrackerService;
import com.teltario.mbsw.vivowatch_2.test.pangitest.TestDataParsing;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends AppCompatActivity implements SettingListViewAdapter.onSettingAdapterUpdaterListener{
    private static final String TAG = "MoreAct";

    // Database.
    private UserConfigs mUserConfig;

    // View components.
    private ImageView mBackButton = null;
    private ListView mListView = null;

    // More items.
    List<SettingItem> mSettingItemList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own back button, so the theme's action bar is hidden.
        // getSupportActionBar returns null when the theme has none, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window;
            int colorPrimaryDark = Color.BLACK;
            window = getWindow();
            window.setStatusBarColor(colorPrimaryDark);
        }

        setContentView(R.layout.activity_more);

        mBackButton = (ImageView) findViewById(R.id.back_button);
        mListView = (ListView) findViewById(R.id.listview);

        mUserConfig = UserConfigs.getInstance(this);

        initItemList();

        // This activity is passed in three roles to the adapter; one of them is the update
        // listener whose onSettingAdapterUpdate redraws the list.
        mListView.setAdapter(new SettingListViewAdapter(getLayoutInflater(),
                mSettingItemList, this, this, this));
        // mOnItemClickListener is a field initializer, so it already exists when onCreate runs.
        mListView.setOnItemClickListener(mOnItemClickListener);


        // Register listener.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
    }

    @Override
    public void onSettingAdapterUpdate(){
        mListView.invalidateViews();
    }
    private void initItemList()
    {
        // The leading number is a row type passed to the adapter. The two rows with type 2 are the
        // auto-sync and GPS switches, and mOnItemClickListener has no branch for their titles.
        mSettingItemList = new ArrayList<SettingItem>();

        mSettingItemList.add(new SettingItem(1,R.drawable.ico_24_notification,getString(R.string.more_notification)));
        mSettingItemList.add(new SettingItem(1,R.drawable.ico_24_alarmclock,getString(R.string.toolbar_title_alarm)));
        mSettingItemList.add(new SettingItem(1,R.drawable.component_ico_sync,getString(R.string.more_device)));
        mSettingItemList.add(new SettingItem(1,R.drawable.ico_24_calibration,getString(R.string.toolbar_title_calibration)));
        mSettingItemList.add(new SettingItem(1,R.drawable.ico_24_background_measuring,getString(R.string.more_background_measure)));
        mSettingItemList.add(new SettingItem(2,R.drawable.ico_24_autosync,getString(R.string.sync_data_switch)));
        mSettingItemList.add(new SettingItem(2,R.drawable.ico_24_location,getString(R.string.more_gps_update_switch)));
        mSettingItemList.add(new SettingItem(1,R.drawable.ico_24_tutorial,getString(R.string.more_tutorial)));
        mSettingItemList.add(new SettingItem(1,R.drawable.ico_24_about,getString(R.string.more_about)));
    }


    // Create the listener for click item.
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Rows are identified by title text rather than position, so reordering initItemList
            // needs no change here. Both sides read the same string resources, so the titles still
            // match in any locale.
            String strTitle = (String) view.getTag(R.id.setting_listview_tag_second);
            // A row without a title tag is only logged; no screen opens.
            if (strTitle == null) {
                LogHelper.e(TAG, "[onItemClick] Null title.");
            }
            else if (strTitle.equals(getString(R.string.more_notification))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), NotificationPage.class);
                startActivity(intent);
            }
            else if (strTitle.equals(getString(R.string.toolbar_title_alarm))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), AlarmClockList.class);
                startActivity(intent);
            }
            else if (strTitle.equals(getString(R.string.toolbar_title_calibration))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), CalibrationV2.class);
                startActivity(intent);
            }
            else if (strTitle.equals(getString(R.string.more_background_measure))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), BackgroundMeasurePage.class);
                startActivity(intent);
            }
            else if (strTitle.equals(getString(R.string.more_device))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), DeviceActivity.class);
                startActivity(intent);
            }
            else if (strTitle.equals(getString(R.string.more_backup))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), BackupLoginPage.class);
                startActivity(intent);
            }
            else if (strTitle.equals(getString(R.string.more_tutorial))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), TutorialActivity.class);
                startActivity(intent);
            }
            else if (strTitle.equals((getString(R.string.more_weixin_title_weixin)))) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), WeixinActivity.class);
                startActivity(intent);
            }
            else if (strTitle.equals((getString(R.string.more_about)))) {
                showAboutDialog();
            }
            else if (strTitle.equals("Test Data Paring")) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), TestDataParsing.class);
                startActivity(intent);
            }
            else {
                // Any title with no branch, such as the switch rows, ends here with a warning and
                // no action.
                LogHelper.w(TAG, "[mItem.onClick] Not matched item.");
            }

        }
    };

    /**
     * Only request code 251 is handled. resultCode and data are not read; the phone's current GPS
     * state alone decides the outcome. Any exception is caught and logged, so a failure here does
     * not crash the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            switch (requestCode) {
                case 251:
                    if (CommonFunction.isPhoneOpenGPS(this)) {
                        // The service is checked by its fully qualified class name as a string, so
                        // this literal must follow any rename or move of the class. Otherwise the
                        // check never matches and startService is called on every return.
                        if (!CommonFunction.isServiceRunning(this, "com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationTrackerService")) {
                            // Start GPS service.
                            final Intent locationIntent = new Intent(this, GoogleLocationTrackerService.class);
                            startService(locationIntent);
                            LogHelper.d(TAG, "[start GoogleLocationTrackerService] ");
                        }
                        // With GPS on, the switch is stored as true whether or not the service was
                        // already running. The list is then redrawn so the GPS row shows the
                        // stored value.
                        mUserConfig.setWatchParamGpsSwitch(true);
                        mListView.invalidateViews();
                    } else {
                        // With GPS off, no service is started or stopped; the switch is only
                        // stored as false and the row redrawn.
                        mUserConfig.setWatchParamGpsSwitch(false);
                        mListView.invalidateViews();
                    }
                    break;
                default:
                    LogHelper.d(TAG, "[onActivityResult] do not fit any type");
                    break;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "[onActivityResult] error=" + e.toString());
        }
    }
    /**
     * A failed version lookup leaves appVersion empty, so the dialog still opens. The outer catch
     * logs any other failure, such as during inflation, instead of crashing.
     */
    private void showAboutDialog()
    {
        try{
            String appVersion = "";
            try {
                PackageManager manager = getPackageManager();
                // Flags 0 asks for the basic package info, which already includes versionName.
                PackageInfo info = manager.getPackageInfo(
                        getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.more_about_dialog,
                    null);
            TextView versionText = (TextView) v.findViewById(R.id.version_text);
            versionText.setText(getString(R.string.about_dialog_version_title) + ": " + appVersion);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.about_dialog_title);
            builder.setView(v);
            // This is the only button; its null listener still dismisses the dialog when tapped.
            builder.setPositiveButton(R.string.button_cancel, null);
            builder.show();
        }catch (Exception ex){
            LogHelper.e(TAG,"[showAbout] ex: " + ex.toString());
        }

    }
}
