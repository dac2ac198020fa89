/*
 * Builds and runs the settings screen: a list of setting rows whose contents depend on build type,
 * app version and paired watch firmware, and whose taps open the matching screens. onCreate keeps
 * the host activity, onActivityCreated builds the row list and adapter, and the click listener
 * then dispatches on the title stored in each row's view tag. Results from enabling GPS or Google
 * Fit come back through onActivityResult, which updates UserConfigs and redraws the list. The
 * Strava row first checks app login and, when logged out, goes through a login dialog and the
 * privacy policy page.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.account.strava.view.StravaConnectActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.more.LicenseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SettingItem;
import com.teltario.mbsw.vivowatch_2.matrix.more.SettingListViewAdapter;
import com.teltario.mbsw.vivowatch_2.matrix.more.backup.BackupActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceState;
import com.teltario.mbsw.vivowatch_2.matrix.more.tutorial.TutorialActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.weixin.WeixinActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.CalibrationV2;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationTrackerService;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.view.DeviceListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingFragment extends Fragment implements SettingListViewAdapter.onSettingAdapterUpdaterListener {
    private static final String TAG = Tag.Companion.getHEADER() + SettingFragment.class.getSimpleName();
    private static final String PRIVACY_POLICY_MAIL_ADDRESS = "privacy@company.example";
    private TextView mTitle;
    private ListView mListView = null;
    private SettingListViewAdapter mAdapter = null;
    /**
     * Rebuilt by initItemList and handed to the adapter, so list order is display order.
     */
    List<SettingItem> mSettingItemList = null;
    /**
     * Set in onCreate and cleared in onDetach; dialogs, service starts and isCNArea all go through
     * it, so they only work while the fragment is attached.
     */
    private FragmentActivity mActivity = null;
    /**
     * Assigned in initView, so the click listener and onActivityResult depend on initView having
     * run first.
     */
    private UserConfigs mUserConfig;
    private boolean isAppLogin = false;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are matched by their localized title rather than by position, so a title here
            // must come from the same string resource that initItemList used, or the row falls
            // through to the warning below.
            String title = (String) view.getTag(R.id.setting_listview_tag_second);
            if (title == null) {
                Log.e(TAG, "[onItemClick] Null title.");
            } else {
                if (title.equals(getString(R.string.user_tab_profile))) { //userProfile
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), SetProfileActivity.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.more_backup))) { //backup
                    // An empty ticket sends the user to the privacy policy page tagged for backup;
                    // any other value opens the backup screen directly.
                    String userTicket = mUserConfig.getUserTicket();
                    Intent intent = new Intent();
                    if (userTicket.equals("")) {
                        intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG, PrivacyPolicyActivity.ENTER_PAGE_LOGIN_BACKUP);
                        intent.setClass(view.getContext(), PrivacyPolicyActivity.class);
                    } else {
                        intent.setClass(view.getContext(), BackupActivity.class);
                    }
                    startActivity(intent);
                } else if (title.equals(getString(R.string.device_list_title))) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), DeviceListActivity.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.more_weixin_title_weixin))) { //WeixIn Connection
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), WeixinActivity.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.more_tutorial))) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), TutorialActivity.class);
                    intent.putExtra("Setting", true);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.more_license))) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), LicenseActivity.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.more_about))) {
                    // about dialog
                    showAboutDialog();
                } else if (title.equals(getString(R.string.toolbar_title_calibration))) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), CalibrationV2.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.more_strava))) {
                    processLoginStravaFlow();
                } else {
                    Log.w(TAG, "[mItem.onClick] Not matched item.");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Cached here because later steps such as initView run before a view-based context is
        // convenient, and they read it without null checks.
        mActivity  = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        return inflater.inflate(R.layout.fragment_setting_v2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must precede setContentDescription, which reads the mTitle assigned here.
        initView();
        setContentDescription();
    }

    private void initView() {
        // Both views are looked up through the activity, not the fragment's own view, so ids
        // outside this fragment's layout, such as the toolbar title, can be found.
        mTitle = (TextView) mActivity.findViewById(R.id.toolbar_title);
        mListView = (ListView) mActivity.findViewById(R.id.listview);
        mUserConfig = UserConfigs.getInstance();
        initItemList();
        // The fragment itself is passed as the update listener, so the adapter's changes come back
        // through onSettingAdapterUpdate.
        mAdapter = new SettingListViewAdapter(mActivity.getLayoutInflater(), mSettingItemList, mActivity, this, mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void setContentDescription(){
        mTitle.setContentDescription(getString(R.string.toolbar_title_settings) + getString(R.string.title_description));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSettingAdapterUpdate() {
        // Redraws the visible rows from the existing adapter data without rebuilding the item
        // list.
        mListView.invalidateViews();
    }

    private void initItemList() {
        mSettingItemList = new ArrayList<>();
        mSettingItemList.add(new SettingItem(1, R.drawable.ic_account,
                getString(R.string.user_tab_profile)));

        // Builds where isECGVersion is true get no backup row.
        if(!CheckUtils.INSTANCE.isECGVersion()) {
            mSettingItemList.add(new SettingItem(1, R.drawable.ico_24_backup,
                    getString(R.string.more_backup)));
        }
        mSettingItemList.add(new SettingItem(1,R.drawable.list,
                getString(R.string.device_list_title)));
        // isCNArea runs again below; each call repeats the version parse and the database query,
        // and because the two conditions are negations of each other, exactly one of the Google
        // Fit and test version rows is added. In a CN build with a new-enough watch, the result is
        // Profile, Device list, Strava, Tutorial, License, About, Test version.
        if (!isCNArea()) {
            mSettingItemList.add(new SettingItem(2, R.drawable.ico_24_googlefit,
                    getString(R.string.more_google_fit)));
        }
        mSettingItemList.add(new SettingItem(1, R.drawable.icon_settings_strava,
                getString(R.string.more_strava)));
        mSettingItemList.add(new SettingItem(1, R.drawable.ico_24_tutorial,
                getString(R.string.more_tutorial)));
        mSettingItemList.add(new SettingItem(1, R.drawable.license,
                getString(R.string.more_license)));
        mSettingItemList.add(new SettingItem(1, R.drawable.ico_24_about,
                getString(R.string.more_about)));
        if (isCNArea()) {
            mSettingItemList.add(new SettingItem(2, R.drawable.test_ver,
                    getString(R.string.test_version_title)));
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GPS and Google Fit requests are matched by request code; any other code is only logged.
        switch (requestCode) {
            case CommonConstants.REQUEST_ENABLE_GPS :
                // The phone's real GPS state is checked instead of resultCode, so the stored
                // switch follows the outcome even when the settings screen returns without a
                // result.
                if (CommonFunction.isPhoneOpenGPS(mActivity)) {
                    // Holds the fully qualified name of GoogleLocationTrackerService, which
                    // isServiceRunning receives, so a tracker that is already running is not
                    // started twice.
                    final String SERVICE_NAME = "com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleLocationTrackerService";
                    if (!CommonFunction.isServiceRunning(mActivity, SERVICE_NAME)) {
                        final Intent serviceTracker = new Intent(mActivity, GoogleLocationTrackerService.class);
                        mActivity.startService(serviceTracker);
                        Log.d(TAG, "[start GoogleLocationTrackerService] ");
                    }
                    // Each GPS branch stores the switch and redraws the rows so that their
                    // displayed state matches.
                    mUserConfig.setWatchParamGpsSwitch(true);
                    mListView.invalidateViews();
                } else {
                    mUserConfig.setWatchParamGpsSwitch(false);
                    mListView.invalidateViews();
                }
                break;
            case CommonConstants.REQUEST_ENABLE_GOOGLE_FIT :
                if (resultCode == Activity.RESULT_OK) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);

                    // clear() is needed because set() does not reset milliseconds; without it the
                    // stored time would keep the current millisecond. A connection at 15:42:07.318
                    // stores that day's 00:00:00.000 in local time.
                    calendar.clear();
                    calendar.set(year, month, day, 0, 0, 0);

                    mUserConfig.setGoogleFitConnectTime(calendar.getTimeInMillis());
                    mUserConfig.setGoogleFitConnectEnable(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel the connect time resets to 0 and the flag goes off, and the
                    // adapter is told its data changed.
                    mUserConfig.setGoogleFitConnectTime(0L);
                    mUserConfig.setGoogleFitConnectEnable(false);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                Log.d(TAG,"[onActivityResult] do not fit any type");
        }
    }

    private void showAboutDialog() {
        String version;
        try {
            // If the package is not found, version becomes an empty string and the dialog shows
            // only the label followed by ": ".
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }

        LayoutInflater factory = LayoutInflater.from(mActivity);
        // Inflated with a null root because AlertDialog attaches the view itself.
        final View textEntryView = factory.inflate(R.layout.more_about_dialog, null);
        ((TextView) textEntryView.findViewById(R.id.version_text)).setText(getString(R.string.about_dialog_version_title) + ": " + version);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.about_dialog_title);
        builder.setView(textEntryView);
        // A null listener means the button just dismisses the dialog.
        builder.setPositiveButton(R.string.button_cancel, null);
        builder.show();
    }

    // CN build is marked by "1" in the second version segment; also needs watch MCU firmware 2.1 or later
    private boolean isCNArea() {
        String version;
        boolean isCNArea = false;
        try {
            // Example: versionName "3.1.5" splits into "3", "1", "5", and the second part is "1",
            // so the area flag is true; "3.0.2" gives false, and "3", which has one part, leaves
            // it false.
            version = MainApplication.Companion.applicationContext().getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            String[] versionItems = version.split("\\.");
            if (versionItems.length > 1) {
                isCNArea = versionItems[1].equals("1");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,"get package info fail.");
        }

        UserConfigs config = UserConfigs.getInstance();
        // The paired watch is looked up by its stored serial number; with no matching record the
        // method returns false whatever the app version says.
        DailyDataRepository repository = new DailyDataRepository(mActivity);
        DeviceInfo02 device = repository.queryDeviceInfoEntityByDeviceId(config.getPairedWatchSerialNumber());
        if (device != null) {
            String mcuVersion = device.getMcuFwVersion();
            // "--" is checked first. The version compares part by part, so "2.10" is above "2.9".
            boolean isNewUI = !mcuVersion.equals("--") && DeviceState.isVersionAtLeast(mcuVersion, 2.1F);
            // Both conditions must hold, so a CN build paired with a "--" or older firmware still
            // counts as non-CN here.
            return isCNArea && isNewUI;
        }
        return false;
    }

    private void processLoginStravaFlow() {
        // Kept in a field, but it is read fresh from UserConfigs on every tap.
        isAppLogin = UserConfigs.getInstance().getAppIsLogin();
        if (!isAppLogin) {
            showLoginDialog();
        } else {
            final boolean isStravaLogin = UserConfigs.getInstance().getStravaLogin();
            Intent intent = new Intent();
            intent.setClass(mActivity, StravaConnectActivity.class);
            // Marks this launch as coming from settings rather than a login flow, and passes the
            // current Strava login state so the connect screen can open in the matching mode.
            intent.putExtra("is_from_asus_login", false);
            intent.putExtra("is_strava_login", isStravaLogin);
            startActivity(intent);
        }
    }

    private void processLoginFlow() {
        Intent intent = new Intent();
        // The entry tag tells the privacy policy page that it was opened for Strava connection, so
        // that page can route onward after login.
        intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG, PrivacyPolicyActivity.ENTER_PAGE_LOGIN_STRAVA_CONNECT);
        intent.setClass(mActivity, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.warning_login_account_before_connect_strave);
        // Only the positive button starts the login route; the negative button, with a null
        // listener, just closes the dialog.
        builder.setPositiveButton(R.string.login_log_in, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                processLoginFlow();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }
}
