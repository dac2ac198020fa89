/*
 * Lets the user switch message notifications to the watch on or off and untick installed apps
 * whose notifications should be left out. onCreate reads the stored on/off flag and the black list
 * of package names from UserConfigs. The switch shows as on only when that flag and system
 * notification-listener access are both on. Each switch change queues a command for the watch and
 * may open the listener settings. The app list is built once by a background task started from
 * onResume. The adapter edits the black list set in place, and onDestroy saves both the switch
 * state and that set.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.FeatureSwitchId;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationAppListActivity extends AppCompatActivity {
    private static final String TAG = "NotificationAppListActivity";

    /**
     * Keys of each row map that getInstalledApps fills and PackageAdapter.getView reads back.
     */
    private static final String CONTENT_ICON = "icon";
    private static final String CONTENT_NAME = "name";
    private static final String CONTENT_PACKAGE_NAME = "package_name";

    private ImageView mBackButton = null;
    private Switch mSwitchButton = null;
    private ListView mAppListView = null;
    private View mListMask = null;

    private UserConfigs mUserConfigs = null;

    private PackageAdapter mAdapter = null;

    /**
     * Package names whose boxes are unticked. GetAppListWork and PackageAdapter receive this same
     * set object and add or remove entries in it, so onDestroy saves their edits. It may be null,
     * and every user checks for that.
     */
    private Set<String> mBlackList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_notification_app_list_v2);

        mBackButton = (ImageView) findViewById(R.id.back_button);
        mSwitchButton = (Switch) findViewById(R.id.switch_button);
        mAppListView = (ListView) findViewById(R.id.app_list);
        mListMask = findViewById(R.id.list_mask);

        mUserConfigs = UserConfigs.getInstance();

        // For example, if the stored flag is true but listener access was revoked, the switch
        // starts off and the mask covers the list; the warning just below logs that case.
        boolean isNLServiceEnabled = CommonFunction.isNotificationListenerEnabled(this);
        boolean isNotifyEnabledByDB = mUserConfigs.getNotificationMessageEnabled();
        if(true == isNotifyEnabledByDB && !isNLServiceEnabled) {
            Log.w(TAG, "[onCreate] NotifiListener is disabled.");
        }
        boolean isAvailable = isNotifyEnabledByDB && isNLServiceEnabled;

        mBlackList = mUserConfigs.getNotificationAppBlackList();

        // This is set before the change listener is attached, so the initial state sends no
        // command to the watch.
        mSwitchButton.setChecked(isAvailable);
        mListMask.setVisibility(isAvailable ? View.GONE : View.VISIBLE);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // CompoundButton calls this on every state change, including setChecked from
        // updateSwitchButton, so turning the switch off in code also sends a disable command to
        // the watch.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mAppListView.setEnabled(isChecked);
                mListMask.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                // Turning the switch on without listener access opens the system settings;
                // onActivityResult later re-checks access through updateSwitchButton.
                if(true == isChecked && !(CommonFunction.isNotificationListenerEnabled(NotificationAppListActivity.this))){
                    CommonFunction.openNotificationListenerSetting(NotificationAppListActivity.this);
                }

                // send the notification setting to the watch
                final CommandMessage cmdMsg = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_NOTIFICATION);
                // Carries the message-notification feature id and the new state; the command is
                // only queued here, not sent in this method.
                cmdMsg.setNotificationProp(FeatureSwitchId.MESSAGE_NOTIFICATION.getValue(), isChecked);
                CommandQueue queue = CommandQueue.getInstance();
                queue.add(cmdMsg);

                Log.d(TAG, "[onResume] NotificationMonitor = " + CommonFunction.isServiceRunning(buttonView.getContext(), "com.teltario.mbsw.vivowatch_2.service.NotificationMonitor"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mAdapter is set only in onPostExecute, so a finished load is never repeated. If the
        // activity resumes again before the first task finishes, a second task is queued.
        if (mAdapter == null) {
            GetAppListWork getAppListWork = new GetAppListWork(this);
            SerialTaskManager.getInstance().execute(getAppListWork);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The try keeps a failure here from skipping super.onDestroy; the exception is only
        // logged.
        try {
            boolean isChecked = mSwitchButton.isChecked();

            boolean isNLServiceEnabled = CommonFunction.isNotificationListenerEnabled(this);
            if(true == isChecked && !isNLServiceEnabled) {
                Log.w(TAG, "[onDestroy] NotifiListener is disabled.");
            }

            // The stored flag is true only when the switch is on and listener access is granted,
            // matching how onCreate derives the switch.
            mUserConfigs.setNotificationMessageEnabled(isChecked && isNLServiceEnabled);
            mUserConfigs.setNotificationAppBlackList(mBlackList);

        } catch (Exception ex) {
            Log.e(TAG, "[onDestroy] ex: " + ex.toString());
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        updateSwitchButton();
    }

    /**
     * This method can turn the switch off but never on. For example, if the user returns from
     * settings without granting access, the switch flips to off, and the listener then hides the
     * list and tells the watch.
     */
    private void updateSwitchButton() {
        boolean isNLServiceEnabled = CommonFunction.isNotificationListenerEnabled(this);
        boolean isChecked = mSwitchButton.isChecked();
        if(true == isChecked && !isNLServiceEnabled) {
            Log.w(TAG, "[updateSwitchButton] NotifiListener is disabled.");
        }

        boolean isAvailable = isChecked && isNLServiceEnabled;

        mSwitchButton.setChecked(isAvailable);
    }

    /**
     * Each row shows an app's icon, label and a checkbox; a ticked box means the package is not in
     * the black list.
     */
    private static class PackageAdapter extends BaseAdapter {

        private ArrayList<Map<String, Object>> data;

        private LayoutInflater inflater = null;

        private Set<String> mBlackList = null;

        public PackageAdapter(final Context context, final Set<String> blackList, final ArrayList<Map<String, Object>> data) {
            this.mBlackList = blackList;
            this.data = data;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Map<String, Object> item = data.get(position);

            // Rows are recycled. The listener is replaced before setChecked below, so a reused box
            // never edits the previous row's package.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.notification_applist_item, null);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageDrawable((Drawable) item.get(CONTENT_ICON));

            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText((String) item.get(CONTENT_NAME));

            CheckBox select = (CheckBox) convertView.findViewById(R.id.select);
            final String packageName = (String) item.get(CONTENT_PACKAGE_NAME);
            select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With no set, ticks are ignored and only logged.
                    if(mBlackList == null) {
                        Log.w(TAG, "[select.onCheckChange] Null mBlackList.");
                    } else  if(isChecked && mBlackList.contains(packageName)) {
                        mBlackList.remove(packageName);
                    } else if(!isChecked && !mBlackList.contains(packageName)) {
                        mBlackList.add(packageName);
                    } else {
                        // This branch is reached when setChecked in getView changes a recycled
                        // box: the state already matches the set, so nothing changes.
                        Log.w(TAG, String.format("[select.onCheckChange] Unhandled state (%s, %s).", packageName, "" + isChecked));
                    }
                }
            });

            // A null black list shows every box unticked.
            if(mBlackList != null && true != mBlackList.contains(packageName)) {
                select.setChecked(true);
            } else {
                select.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Loads the app list off the screen. onPreExecute shows the progress mask, doInBackground
     * builds the rows, and onPostExecute installs the adapter on the activity and hides the mask.
     * onCancelled also hides it.
     */
    private static class GetAppListWork extends TaskWork {
        private final NotificationAppListActivity mActivity;
        private final Set<String> mBlackList;

        /**
         * Written in doInBackground and read in onPostExecute, which may run on different threads.
         */
        private volatile ArrayList<Map<String, Object>> mItems = null;

        public GetAppListWork(final NotificationAppListActivity activity) {
            super();
            mActivity = activity;
            mBlackList = activity.mBlackList;

            setProgressMask(new BasicTaskManager.DefaultProgressMask(activity, SerialTaskManager.getInstance()));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressMask();
        }

        @Override
        public Object doInBackground() {
            // getInstalledApps always returns a list, possibly empty, so this yields true.
            mItems = getPackages();
            if (mItems != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Object resultObj) {
            super.onPostExecute(resultObj);
            // Unboxes the Boolean returned by doInBackground.
            boolean result = (boolean) resultObj;
            if (result) {
                // The adapter gets the task's reference to the activity's black list, so ticks
                // edit the set that onDestroy saves.
                mActivity.mAdapter = new PackageAdapter(mActivity, mBlackList, mItems);
                mActivity.mAppListView.setAdapter(mActivity.mAdapter);
            }
            hideProgressMask();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            hideProgressMask();
        }

        private ArrayList<Map<String, Object>> getPackages() {
            return getInstalledApps(false);
        }

        private ArrayList<Map<String, Object>> getInstalledApps(boolean getSysPackages) {
            ArrayList<Map<String, Object>> apps = new ArrayList<>();;
            List<ApplicationInfo> packs = mActivity.getPackageManager().getInstalledApplications(0);
            for (int i = 0; i < packs.size(); ++i) {
                try {
                    ApplicationInfo p = packs.get(i);
                    // updated system apps are listed only when installed and labelled; other system apps are skipped
                    boolean isListed;
                    if ((p.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        // For example, an updated system app whose label contains "com." is
                        // dropped even if installed.
                        isListed = (p.flags & ApplicationInfo.FLAG_INSTALLED) != 0
                                && !p.loadLabel(mActivity.getPackageManager()).toString().contains("com.");
                    } else {
                        isListed = (p.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                    }
                    if (!isListed) {
                        continue;
                    }

                    // Only listed apps reach here, so icons and labels are loaded just for rows
                    // that will be shown.
                    Drawable icon = p.loadIcon(mActivity.getPackageManager());
                    int iconHeight = icon.getMinimumHeight();
                    int iconWidth = icon.getMinimumWidth();
                    // Expected icon edge in pixels for 48dp; with density 2.0 that is 96. A size
                    // mismatch is only logged, and the icon is still used.
                    final float defaultDpi = 48.0f * mActivity.getResources().getDisplayMetrics().density;
                    if (iconHeight != defaultDpi || iconWidth != defaultDpi) {
                        Log.w(TAG, String.format("[getInstalledApps] dpi = %f, %s = (%d, %d).", defaultDpi, p.packageName, iconHeight, iconWidth));
                    }

                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put(CONTENT_ICON, icon);
                    item.put(CONTENT_NAME, p.loadLabel(mActivity.getPackageManager()).toString());
                    item.put(CONTENT_PACKAGE_NAME, p.packageName);

                    // Blacklisted apps go to the end and others to the front. The default SMS app
                    // is left out unless it is blacklisted. The sort below reorders everything by
                    // name, so this order survives only among equal names, because
                    // Collections.sort is stable.
                    if(mBlackList != null && mBlackList.contains(p.packageName)) {
                        apps.add(item);
                    } else if(!p.packageName.equals(Telephony.Sms.getDefaultSmsPackage(mActivity))){
                        apps.add(0, item);
                    }
                } catch (Exception ex) {
                    // A failure on one package skips only that app; the loop goes on with the
                    // rest.
                    Log.e(TAG, "[getInstalledApps] ex: " + ex.toString());
                }
            }

            Collections.sort(apps, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    // Both names are upper-cased so case is ignored; for example, "zoom" sorts
                    // after "Apple".
                    return a.get(CONTENT_NAME).toString().toUpperCase().compareTo(b.get(CONTENT_NAME).toString().toUpperCase());
                }
            });

            return apps;
        }
    }
}
