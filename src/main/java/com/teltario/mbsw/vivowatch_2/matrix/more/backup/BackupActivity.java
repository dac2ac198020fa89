/*
 * Shows the cloud-backup settings screen: the signed-in account, the last backup date, whether
 * backup is complete, an auto-backup switch and buttons to back up now or to log out or log in.
 * The date and status come from upload times queried through DailyDataRepository for the paired
 * watch's serial number; a query result of 0 or Long.MIN_VALUE is treated as having no usable
 * time. The activity observes the CloudBackupStatus singleton. Each notification is posted to a
 * Handler, so refreshStatus runs on the main thread. A manual backup enqueues a one-time
 * CloudBackupWorker request. Logout first resets the uploaded flags in the background and only
 * then clears the login configuration.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudBackupStatus;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudBackupWorker;
import com.teltario.mbsw.vivowatch_2.matrix.BaseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class BackupActivity extends BaseActivity implements Observer {

    /**
     * Log tag built from the shared header plus the class name.
     */
    private final String TAG = Tag.Companion.getHEADER()+ BackupActivity.class.getSimpleName();

    private Context mContext = null;
    private Context mContext2 = null;
    /**
     * Auto-backup setting as loaded in initialViewTask (cloud backup way 0 means on); the switch
     * listener does not update it.
     */
    private boolean mAutoBackupSwitchState = false;
    /**
     * Last backup time as text; its first whitespace-separated token is treated as the date. An
     * empty string splits to a single empty token, so the code that splits it never indexes past
     * the array.
     */
    private String mLastBackupDate ="";

    private Switch mAutoBackupSwitch;
    private View mSwitchLayout;
    private View mAccountLayout;
    private View mSummaryLayout;
    private TextView mBackupBtn, mLogoutBtn, mNoteText;
    private TextView mUserAccountLabel, mUserAccountText, mSummaryLabel, mLastBackupDateLabel, mLastBackupDateText, mBackupStatusLabel, mBackupStatus;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * runs refreshStatus there whatever thread sent the observer notification.
     */
    private final Handler mRefreshHandler = new RefreshHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.backup_page_title));
        // setStatusBarColor exists only from API 21, so older devices keep their default colour.
        if(Build.VERSION.SDK_INT>=21) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_backup_page);
        mContext = BackupActivity.this;
        UserConfigs uc = UserConfigs.getInstance();

        mUserAccountLabel = (TextView)findViewById(R.id.account_title_text);
        mUserAccountText = (TextView)findViewById(R.id.mail_text);

        mSummaryLabel = (TextView)findViewById(R.id.summary_title_text);
        mLastBackupDateLabel = (TextView)findViewById(R.id.last_upload_title_text);
        mLastBackupDateText = (TextView)findViewById(R.id.last_upload_value_text);
        mBackupStatusLabel = (TextView)findViewById(R.id.status_title_text);
        mBackupStatus = (TextView)findViewById(R.id.status_text);

        mAutoBackupSwitch = (Switch)findViewById(R.id.auto_backup_switch);
        mSwitchLayout = findViewById(R.id.switch_layout);
        mAccountLayout = findViewById(R.id.account_layout);
        mSummaryLayout = findViewById(R.id.summary_layout);
        mBackupBtn = (TextView)findViewById(R.id.backup_button);
        mLogoutBtn = (TextView)findViewById(R.id.log_out_button);
        mNoteText = (TextView) findViewById(R.id.note_text);

        mBackupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupTask();
            }
        });

        // The login state read once at creation decides the button's role: logout after a
        // confirmation dialog, or a relabelled login button.
        if (uc.getAppIsLogin()) {
            mLogoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.backup_login_page_logout_title))
                            .setMessage(getString(R.string.backup_login_page_logout_message))
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            logoutTask();
                        }
                    })
                            .setNegativeButton(getString(R.string.m_btn_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                }
            });
        } else {
            mLogoutBtn.setText(getString(R.string.backup_login_page_login));
            mLogoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears any leftover configuration before sending the user to the
                    // privacy-policy page, with an extra marking the backup screen as the entry
                    // point, and then closes this screen.
                    uc.logoutClearConfigs();
                    uc.setAppIsLogin(false);
                    Intent intent = new Intent();
                    intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG,PrivacyPolicyActivity.ENTER_PAGE_LOGIN_BACKUP);
                    intent.setClass(mContext, PrivacyPolicyActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        mAutoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked stores way 0 and unchecked stores way 1; initialViewTask and the
                // incomplete-backup dialog read 0 as auto backup on.
                UserConfigs.getInstance().setCloudBackupWay((isChecked)?0:1);
                String anStr = getString(R.string.switch_off_description);
                if(isChecked) {
                    anStr = getString(R.string.switch_on_description);
                }
                // Rebuilds the accessibility text on each change, because mAutoBackupSwitchState
                // is not updated by the switch.
                mSwitchLayout.setContentDescription(getString(R.string.backup_page_auto_title)+anStr+getString(R.string.switch_description));
            }
        });

        mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the whole row clickable; toggle() fires the checked-change listener above,
                // so the setting is saved the same way as a direct tap.
                mAutoBackupSwitch.toggle();
            }
        });
        setContentDescription();

        // Registered here and removed in onDestroy. Without the removal the singleton would keep a
        // reference to the finished activity and keep calling update on it.
        CloudBackupStatus.getInstance().addObserver(this);
        // Passing true allows the incomplete-backup prompt to appear when the screen opens.
        initialViewTask(true);
    }

    @Override
    protected void onDestroy() {
        CloudBackupStatus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Joins string resources into spoken descriptions. The account and summary parts read the
     * current TextView contents, so it must run after those views are filled, as initialViewTask
     * does.
     */
    private void setContentDescription() {
        getTitleView().setContentDescription(getString(R.string.backup_page_title)+getString(R.string.title_description));
        getBackBtn().setContentDescription(getString(R.string.return_description));

        mAccountLayout.setContentDescription(getString(R.string.backup_page_account)+mUserAccountText.getText().toString()+getString(R.string.text_description));
        mSummaryLayout.setContentDescription(getString(R.string.backup_page_summary)
                +getString(R.string.backup_page_last_file)+mLastBackupDateText.getText()
                +getString(R.string.backup_page_status)+mBackupStatus.getText()
                +getString(R.string.text_description));
        String anStr = getString(R.string.switch_off_description);
        if(mAutoBackupSwitchState) {
            anStr = getString(R.string.switch_on_description);
        }
        mSwitchLayout.setContentDescription(getString(R.string.backup_page_auto_title)+anStr+getString(R.string.switch_description));
        mNoteText.setContentDescription(getString(R.string.backup_page_auto_message)+" "+getString(R.string.content_description));

        mBackupBtn.setContentDescription(getString(R.string.backup_page_button_backup)+getString(R.string.button_description));
        mLogoutBtn.setContentDescription(getString(R.string.backup_page_button_logout)+getString(R.string.button_description));
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.d(TAG, "worker update");
        if (o instanceof CloudBackupStatus) {
            mRefreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * While a backup runs, it shows the backing-up text and the worker's date if that is
     * non-empty, and it greys out and disables both buttons. Otherwise it works out the last
     * backup date from the database, then shows the date, the complete or incomplete status and
     * re-enabled buttons.
     */
    private void refreshStatus() {
        if (CloudBackupStatus.getInstance().isBackingUp()) {
            mBackupBtn.setEnabled(false);
            mBackupStatus.setText(getResources().getString(R.string.backing_up));

            if (!CloudBackupStatus.getInstance().backupDate().equals("")) {
                mLastBackupDateText.setText(CloudBackupStatus.getInstance().backupDate());
                mLastBackupDate = CloudBackupStatus.getInstance().backupDate();
            }

            mBackupBtn.setEnabled(false);
            mBackupBtn.setTextColor(getResources().getColor(R.color.gray));
            mLogoutBtn.setEnabled(false);
            mLogoutBtn.setTextColor(getResources().getColor(R.color.gray));
        } else {
            String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();
            DailyDataRepository dailyDataRepository = new DailyDataRepository(mContext);
            // The two queries use opposite arguments (1, false and 0, true), matching the variable
            // names for the first not-uploaded time and the last uploaded time.
            long firstNotUploadTime = dailyDataRepository.queryTimeByFirstLastRawHistoricUpload(serialNumber, 1, false);
            long lastUploadTime = dailyDataRepository.queryTimeByFirstLastRawHistoricUpload(serialNumber, 0, true);

            if (firstNotUploadTime != Long.MIN_VALUE && firstNotUploadTime != 0) {
                if(lastUploadTime != Long.MIN_VALUE && lastUploadTime != 0){
                    long latestTime;
                    // Evaluated as (model is HC-A04 and the first pending time equals today's
                    // midnight) or (the first pending time equals the current hour). In either
                    // case the pending time is shown; otherwise the last uploaded time is.
                    if(UserConfigs.getInstance().getPairedWatchModelId().equals("HC-A04") && (firstNotUploadTime == CalendarUtils.INSTANCE.todayMidnightMilliSecond()) || firstNotUploadTime == CalendarUtils.INSTANCE.currentHourMilliSecond()){
                        latestTime = firstNotUploadTime;
                    } else {
                        latestTime = lastUploadTime;
                    }
                    Calendar lastUpdateDate = Calendar.getInstance();
                    lastUpdateDate.setTimeInMillis(latestTime);
                    mLastBackupDate = CommonFunction.getStringTimeFromCalendar(lastUpdateDate);
                }
            }
            // May replace the date chosen above with a newer uploaded time, so it must run before
            // the text is set.
            checkLastUpdateTime();
            // Shows only the date token with dashes turned into slashes, for example "2020-01-31
            // 08:00" becomes "2020/01/31".
            mLastBackupDateText.setText(mLastBackupDate.split("\\s+")[0].replace('-', '/'));
            mBackupBtn.setEnabled(true);
            // isUploadStatus runs its database query again for the colour below, so the text and
            // the colour come from two separate reads.
            mBackupStatus.setText(getString(isUploadStatus()? R.string.backup_page_status_complete : R.string.backup_page_status_incomplete));
            mBackupStatus.setTextColor(getResources().getColor(isUploadStatus()? R.color.backup_status_color : R.color.syncing));
            mBackupBtn.setEnabled(true);
            mBackupBtn.setTextColor(getResources().getColor(R.color.white));
            mLogoutBtn.setEnabled(true);
            mLogoutBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Parses only the date part of mLastBackupDate as yyyy/MM/dd, which gives midnight of that
     * day, and compares it with the last uploaded time. Any upload later than that midnight, even
     * on the same day, replaces the stored string. For example, a stored 2020/01/31 and an upload
     * at 10:00 that day gives midnight < 10:00, so the 10:00 value is used.
     */
    private void checkLastUpdateTime() {
        String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();
        DailyDataRepository dailyDataRepository = new DailyDataRepository(mContext);
        long sqLastUpdateTime = dailyDataRepository.queryTimeByFirstLastRawHistoricUpload(serialNumber, 0, true);
        if (sqLastUpdateTime != Long.MIN_VALUE && sqLastUpdateTime != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(sqLastUpdateTime);
            long lastBackupDate = CommonFunction.getMillisecondFromDateString(mLastBackupDate.split("\\s+")[0].replace('-', '/'), new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()));

            if(lastBackupDate<sqLastUpdateTime) {
                mLastBackupDate = CommonFunction.getStringTimeFromCalendar(calendar);
            }
        }
    }

    /**
     * Loads the stored state and fills the views. When enableDialog is true it may also offer a
     * backup. It does nothing if mContext has not been set in onCreate.
     */
    private void initialViewTask(boolean enableDialog) {
        if (mContext == null) return;

        UserConfigs uc = UserConfigs.getInstance();
        // A failure while loading only logs the error. The date and switch state then keep their
        // previous values, and the rest of the setup still runs.
        try {
            String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();
            DailyDataRepository dailyDataRepository = new DailyDataRepository(mContext);
            long sqLastUpdateTime = dailyDataRepository.queryTimeByFirstLastRawHistoricUpload(serialNumber, 0, true);
            if (sqLastUpdateTime != Long.MIN_VALUE && sqLastUpdateTime != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTimeInMillis(sqLastUpdateTime);
                mLastBackupDate = CommonFunction.getStringTimeFromCalendar(calendar);
            }
            mAutoBackupSwitchState = (uc.getCloudBackupWay() == 0);
        } catch (Exception e) {
            Log.e(TAG,"[loadingTaskWork] error ="+ e.toString());
        }

        String account = uc.getUserAccount();

        if (uc.getAppIsLogin()) {
            mUserAccountText.setText(account);
            // Only a logged-in user gets real values. Otherwise every field shows "--", and
            // refreshStatus is skipped, which also leaves the button enable states unchanged.
            refreshStatus();
        } else {
            mUserAccountText.setText("--");
            mLastBackupDateText.setText("--");
            mBackupStatus.setText("--");
        }

        if (mAutoBackupSwitchState) {
            // setChecked fires the change listener, which writes the same way value back and
            // updates the switch's description.
            mAutoBackupSwitch.setChecked(true);
        } else {
            mAutoBackupSwitch.setChecked(false);
        }

        setContentDescription();

        // The prompt appears only when data older than today is still pending, auto backup is off
        // (way not 0), and no backup is running. The builder is still created when enableDialog is
        // false, but it is not shown.
        if (!isUploadStatus() && uc.getCloudBackupWay() != 0 && !CloudBackupStatus.getInstance().isBackingUp()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.backup_finish_dialog_incomplete_title))
                    .setMessage(getString(R.string.backup_finish_dialog_incomplete_message))
                    .setPositiveButton(R.string.backup_dialog_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    backupTask();
                                }
                            })
                    .setNegativeButton(getString(R.string.m_btn_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
            if (enableDialog) builder.show();
        }
    }

    /**
     * Needs any connected active network, not only Wi-Fi. It passes the stored customer ID and
     * ticket to CloudBackupWorker under the keys CUS_ID and TICKET. Progress then comes back
     * through CloudBackupStatus notifications.
     */
    private void backupTask() {
        UserConfigs uc = UserConfigs.getInstance();
        String cusID = uc.getUserCudId();
        String ticket = uc.getUserTicket();
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = (connMgr != null) ? connMgr.getActiveNetworkInfo() : null;
        if (null != wifi && wifi.isConnected()) {
            Data inputData = new Data.Builder().putString("CUS_ID", cusID).putString("TICKET", ticket).build();
            OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(CloudBackupWorker.class).setInputData(inputData).build();
            WorkManager.getInstance().enqueue(uploadWorkRequest);
        } else {
            Toast.makeText(this, getString(R.string.wifi_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false only when a pending record exists with a time no later than 23:59:59
     * yesterday. For example, on the 10th the cut-off is 23:59:59 on the 9th. A pending record
     * from the 9th makes the status incomplete, while one from the 10th still counts as complete.
     * A result of 0 or Long.MIN_VALUE counts as complete.
     */
    private boolean isUploadStatus()
    {
        String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();
        DailyDataRepository dailyDataRepository = new DailyDataRepository(mContext);
        long firstNotUploadDateTime = dailyDataRepository.queryTimeByFirstLastRawHistoricUpload(serialNumber, 1, false);
        // Last second of yesterday
        Calendar compareTime = Calendar.getInstance();
        compareTime.add(Calendar.DAY_OF_MONTH, -1);
        compareTime.set(compareTime.get(Calendar.YEAR), compareTime.get(Calendar.MONTH), compareTime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        if (firstNotUploadDateTime != 0 && firstNotUploadDateTime != Long.MIN_VALUE && firstNotUploadDateTime <= compareTime.getTimeInMillis()) {
            Log.d(TAG, "isUploadStatus false firstNotUploadDateTime: " + firstNotUploadDateTime);
            return false;
        }
        Log.d(TAG, "isUploadStatus true");
        return true;
    }

    /**
     * Marks every daily, historic, exercise and sleep record as not uploaded, so a later login
     * uploads them all again. The login configuration is cleared only in onPostExecute, after that
     * work has finished.
     */
    private void logoutTask() {
        UserConfigs uc = UserConfigs.getInstance();

        NormalWork task = new NormalWork(mContext) {
            @Override
            public Object doInBackground() {
                boolean isUploadSuccess = false;
                // Uses the application context rather than the activity for work that may outlive
                // the screen.
                DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                //reset dailyData upload flag
                dailyDataRepository.updateAllUploadFromDailyData(false);
                //reset rawHistoricData upload flag
                dailyDataRepository.updateAllUploadFromRawHistoricDbData(false);
                //reset rawExerciseData upload flag
                dailyDataRepository.updateAllUploadFromRawExerciseDbData(false);
                //reset rawSleepData upload flag
                dailyDataRepository.updateAllUploadFromRawSleepDbData(false);
                // The result is always true, and onPostExecute ignores it.
                isUploadSuccess = true;
                return isUploadSuccess;
            }

            @Override
            public void onPostExecute(Object result) {
                uc.logoutClearConfigs();
                uc.setAppIsLogin(false);
                finish();
            }
        };
        // Runs through the shared SerialTaskManager instead of on the UI thread.
        SerialTaskManager.getInstance().execute(task);
    }

    /**
     * Static, and it holds the activity only weakly, so a queued message does not keep a destroyed
     * activity reachable. If the activity has been collected, the message is simply dropped.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<BackupActivity> mActivity;

        public RefreshHandler(BackupActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BackupActivity activity = mActivity.get();
            if (activity != null) {
                activity.refreshStatus();
            }
        }
    }

}
