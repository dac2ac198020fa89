/*
 * Splash screen that decides the app's first real page. onCreate starts the logo animation, stores
 * the network state and the current activity in static fields, and runs a one-time sync-date
 * cleanup. It then asks the Play Store whether a newer build exists. Once that check ends,
 * declined or failed included, afterAppVersionCheck runs the permission request on first use, and
 * initialLaunch queues LoadingWork on the SerialTaskManager. LoadingWork picks Introduction,
 * PrivacyPolicyActivity or MainPageActivity. Every navigation goes through replaceActivity, whose
 * mIsFinished guard lets only the first request take effect.
 */
package com.teltario.mbsw.vivowatch_2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.account.AccountHelper;
import com.teltario.mbsw.vivowatch_2.account.AsusTokenHelper;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonOnlyStatus;
import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonUserAgree;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DbTable_SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.setting.CloudGetUserAgreeTaskWork;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.PermissionMessageDialog;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.Introduction;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Method;
import java.util.Calendar;

import kotlin.Unit;

public class LaunchActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    private static final String TAG = Tag.Companion.getHEADER() + LaunchActivity.class.getSimpleName();

    private View mLogo = null;
    private UserConfigs mUserConfigs = null;
    /**
     * Set once, inside a synchronized block in replaceActivity, so a second navigation request
     * from LoadingWork or a dialog is dropped instead of starting a second page.
     */
    private volatile boolean mIsFinished = false;
    /**
     * Static reference used by refreshToken, which runs from the static LoadingWork class;
     * onDestroy clears it only when it still points at this instance.
     */
    private static Activity mActivity;

    private long mClickTimeInMillis = 0;
    private int mClickCount = 0;
    private Handler mHandler = new Handler();
    /**
     * Request code for the page started by replaceActivity; onActivityResult sends any code other
     * than APP_UPDATE_REQUEST_CODE on to MainPageActivity.
     */
    public static int REQUEST_CODE = 101;
    /**
     * Snapshot taken once in onCreate and read later by LoadingWork to decide whether to refresh
     * the token; it stays null when the service or an active network is missing.
     */
    public static NetworkInfo mNetworkInfo;
    private final int REQUEST_PERMISSION_PHONE_STATUS = 64;
    /**
     * Passed to the Play Store intents, so returning from the store lands in onActivityResult and
     * runs the update check again.
     */
    public static int APP_UPDATE_REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_launch);

        mLogo = findViewById(R.id.launch_logo);
        mUserConfigs = UserConfigs.getInstance(getApplicationContext());

        // The launch_logo background must be an AnimationDrawable (an animation-list), or this
        // cast throws and the screen never opens.
        AnimationDrawable frameAnimation = (AnimationDrawable)mLogo.getBackground();
        frameAnimation.start();

        // check network connect status.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // getActiveNetworkInfo returns null with no active network, which LoadingWork treats
            // the same as disconnected.
            mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }

        // Static, so the static helpers can reach the current activity.
        mActivity = this;

        // do clean if need
        int cleanSyncdateTimezone = mUserConfigs.getCleanSyncdateTimezone();
        // The stored counter starts below 1, so cleanTimezone runs on the first launch after
        // install or upgrade, and the counter then becomes 1, which skips it on every later
        // launch.
        if (cleanSyncdateTimezone < 1)
        {
            Log.d(TAG, "fix sync date timezone");
            new DbTable_SyncDate02(this).cleanTimezone();
            mUserConfigs.setCleanSyncdateTimezone((cleanSyncdateTimezone + 1));
        }

        // check app need update
        checkAppNeedUpdate();
    }

    /**
     * Last step before the background work, reached from afterAppVersionCheck, from a granted
     * permission result, or from confirming the permission reminder dialog.
     */
    private void initialLaunch() {
        Log.d(TAG, "initialLaunch");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                Log.e(TAG, "[initialLaunch] ex: " + e.toString());
            }
        }

        Log.d(TAG, "[onResume] ===============");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                Log.e(TAG, "[initialLaunch] ex: " + e.toString());
            }
        }

        // Diagnostic only: logs whether the notification service is running and has no effect on
        // the launch flow.
        Log.d(TAG, "[onResume] NotificationMonitor = " + CommonFunction.isServiceRunning(MainApplication.Companion.applicationContext(), "com.teltario.mbsw.vivowatch_2.service.NotificationMonitor"));

        LoadingWork work = new LoadingWork(this);
        // Runs LoadingWork through the shared serial queue, so it waits behind any tasks already
        // queued there.
        SerialTaskManager.getInstance().execute(work);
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
        // A newer LaunchActivity may already have replaced the static reference; clearing it only
        // when it is still this instance keeps the newer one reachable for refreshToken.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    /**
     * Static so it holds no hidden outer reference; it keeps the activity explicitly and calls
     * back into it through replaceActivity.
     */
    private static class LoadingWork extends TaskWork
    {
        private final LaunchActivity mActivity;
        private UserConfigs mUserConfigs = null;
        private boolean mIstokenExpired = true;
        private GsonUserAgree gsonUserAgree = null;

        public LoadingWork(LaunchActivity activity)
        {
            this.mActivity = activity;
            // Uses the context-free getInstance, which runs only after onCreate has already called
            // the context form.
            mUserConfigs = UserConfigs.getInstance();
        }

        @Override
        public Object doInBackground() {
            // Starts true, so an exception caught below leaves it true unless a branch had already
            // set it to false; for example, an interrupted sleep still returns true.
            boolean isSuccess = true;
            try {
                boolean isAppFirstUse = mUserConfigs.getAppFirstUse();
                boolean isAppLogin = mUserConfigs.getAppIsLogin();
                if (isAppFirstUse)
                {
                    // First use needs no cloud call; onPostExecute sends the user to Introduction
                    // without looking at this result.
                    isSuccess = true;
                }
                else if (isAppLogin)
                {
                    // The cloud work is run inline by calling its doInBackground directly on this
                    // background thread, so its result and token flag are ready on the next lines.
                    CloudGetUserAgreeTaskWork work = new CloudGetUserAgreeTaskWork(mActivity);
                    if (true != (boolean) work.doInBackground())
                    {
                        Log.w("launch", "[doInBg] getUserAgreeTask failed.");
                        isSuccess = false;
                    }
                    else
                    {
                        gsonUserAgree = (GsonUserAgree) work.getResult();
                        boolean isTokenExpired = (boolean) work.getTokenResult();
                        // Fails when the call worked but returned no agreement data or reported an
                        // expired token.
                        if (gsonUserAgree == null || isTokenExpired)
                        {
                            isSuccess = false;
                            Log.w("launch", "[doInBg] getUserAgreeTask got null. or token is expire");
                        }
                        mIstokenExpired = isTokenExpired;
                    }
                }
                else
                {
                    // Sleep for a moment to show the logo.
                    Thread.sleep(1500);
                }
            } catch (Exception ignored) {
            }
            return isSuccess;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            boolean isSuccess = (boolean) o;

            // First use is read again here instead of passing it from doInBackground, so the value
            // stored at this moment decides the page.
            if (mUserConfigs.getAppFirstUse()) {
                // Mark this for paired activity page.
                mUserConfigs.setPairedWatchMacAddress("");
                mActivity.replaceActivity(Introduction.class);
            }
            else
            {
                if (mUserConfigs.getAppIsLogin())
                {
                    mUserConfigs.setForceLogout(false);
                    // Uses the network snapshot from onCreate; when offline at launch the token is
                    // not refreshed, and the flow still continues to the next page.
                    if (LaunchActivity.mNetworkInfo != null && LaunchActivity.mNetworkInfo.isConnected())
                    {
                        Log.d(TAG, "LoadingWork onPostExecute: refresh token");
                        refreshToken();
                    }

                    // Retries the privacy agreement call on each launch until a success has been
                    // stored, because setStravaUserAgreeTask resets the flag to false before
                    // sending.
                    if (mUserConfigs.getStravaLogin() && !mUserConfigs.getStravaUserAgreePrivacySuccess())
                    {
                        setStravaUserAgreeTask(mUserConfigs);
                    }

                    // A stored agreement version below 3 (for example 2) means the user must
                    // accept the current policy: a dialog is shown first, then
                    // PrivacyPolicyActivity opens with the update-privacy entry extra.
                    if (mUserConfigs.getUserAgreePrivacyVersion() < Integer.parseInt("3"))
                    {
                        Intent intent = new Intent();
                        intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG,PrivacyPolicyActivity.ENTER_PAGE_LOGIN_LAUNCH_UPDATE_PRIVACY);
                        mActivity.replaceActivity(PrivacyPolicyActivity.class, intent, mActivity.getString(R.string.launch_dialog_privacy_title), mActivity.getString(R.string.launch_dialog_privacy_message));
                        // Returns so MainPageActivity is not requested as well.
                        return;
                    }

                    mActivity.replaceActivity(MainPageActivity.class);
                }
                else
                {
                    mActivity.replaceActivity(MainPageActivity.class);
                }
            }
        }
    }

    /**
     * Plain navigation with no dialog; null title and message take the direct-start branch.
     */
    private void replaceActivity(Class<?> typeName) {
        replaceActivity(typeName, null, null, null);
    }

    /**
     * With an empty title or message the target starts at once; otherwise a dialog must be
     * confirmed first, and in that case intent must be non-null because the confirm button sets
     * its class.
     */
    private void replaceActivity(Class<?> typeName, final Intent intent, final String title, final String message) {
        // The check and set happen together under the lock, so two callers cannot both pass the
        // guard.
        synchronized (this) {
            if (mIsFinished) {
                Log.d(TAG, "[replaceAct] Already finished.");
                return;
            }
            mIsFinished = true;
        }
        Log.d(TAG, "[replaceAct] Replaced to: " + typeName.getSimpleName());
        if (title == null
                || message == null
                || title.equals("")
                || message.equals(""))
        {
            Intent i = new Intent();
            i.setClass(LaunchActivity.this, typeName);
            startActivityForResult(i, REQUEST_CODE);
            // Finishing right after starting the target removes the splash screen from the back
            // stack.
            finish();
        }
        else if (title != null && message != null)
        {
            AlertDialog dialog = new AlertDialog.Builder(LaunchActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // Only the back key release opens the disagree dialog; returning true
                            // for every key means no key press dismisses the policy dialog.
                            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                            {
                                AlertDialog.Builder disagreeDialogBuilder = new AlertDialog.Builder(LaunchActivity.this);

                                disagreeDialogBuilder.setTitle(getString(R.string.privacy_disagree_title));
                                disagreeDialogBuilder.setMessage(getString(R.string.privacy_disagree_message));

                                disagreeDialogBuilder.setPositiveButton(
                                        getString(R.string.button_confirm),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // Delete old token info
                                                UserConfigs userConfigs = UserConfigs.getInstance();
                                                // Declining the policy clears the ticket, the login
                                                // flag and the last login time, so the user goes to
                                                // MainPageActivity as logged out.
                                                userConfigs.setUserTicket("");
                                                userConfigs.setAppIsLogin(false);
                                                userConfigs.setAppLastLoginTime(0);

                                                Intent i = new Intent();
                                                i.setClass(LaunchActivity.this, MainPageActivity.class);
                                                startActivity(i);
                                                finish();
                                            }
                                        });

                                // A null listener makes cancel only close the disagree dialog,
                                // leaving the policy dialog on screen.
                                disagreeDialogBuilder.setNegativeButton(
                                        getString(R.string.button_cancel),
                                        null);

                                AlertDialog disagreeDialog = disagreeDialogBuilder.create();
                                disagreeDialog.show();
                            }
                            return true;
                        }
                    })
                    .setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The caller's intent keeps its extras, such as the privacy entry tag,
                            // and only gains its target class here.
                            intent.setClass(LaunchActivity.this, typeName);
                            startActivityForResult(intent, REQUEST_CODE);
                            finish();
                            return;
                        }
                    }).create();
                // Together with the key listener, this leaves the two buttons as the only ways out
                // of the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode = " + requestCode);
        // Coming back from the Play Store repeats the version check, so the update dialog shows
        // again if the installed build is still older.
        if(requestCode == APP_UPDATE_REQUEST_CODE){
            checkAppNeedUpdate();
        }else{
            Intent intent = new Intent();
            // Any other result forwards to MainPageActivity with the plain launch entry extra and
            // closes this screen.
            intent.putExtra(PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG,PrivacyPolicyActivity.ENTER_PAGE_LOGIN_LAUNCH);
            intent.setClass(this, MainPageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Static because LoadingWork calls it without an activity; the network call answers through a
     * callback, so the stored outcome arrives later.
     */
    private static void setStravaUserAgreeTask(UserConfigs userConfigs)
    {
        GsonUserAgree gsonUserAgree = new GsonUserAgree();
        gsonUserAgree.setCusID(userConfigs.getUserCudId());
        gsonUserAgree.setPrivacyAgree("true");
        gsonUserAgree.setPrivacyVersion("1");
        gsonUserAgree.setModelName("Strava");
        gsonUserAgree.setTime(CommonFunction.getStringTimeFromCalendar(Calendar.getInstance()));

        // Cleared before sending, so a failed, unparsable or never-answered call leaves it false
        // and the next launch tries again.
        userConfigs.setStravaUserAgreePrivacySuccess(false);

        CloudApiConnector api = new CloudApiConnector();
        // The customer id and ticket come from the stored configs; from the built object only the
        // model name is passed to this call.
        api.setUserPrivacyAgree(userConfigs.getUserCudId(), userConfigs.getUserTicket(), gsonUserAgree.getModelName(), true, (code, message) -> {
            Gson gson = new Gson();
            GsonOnlyStatus result;
            try {
                result = gson.fromJson(message, GsonOnlyStatus.class);
            } catch (JsonParseException e) {
                // A body that is not valid JSON counts as failure, like a bad network code.
                result = null;
            }
            // The lambda is Kotlin-typed, so it must return Unit.INSTANCE. The stored Strava privacy
            // version only moves on a normal network code with status "OK".
            if(CommonFunction.isNormalNetworkStatus(code) && result != null && result.getStatus().equals("OK"))
            {
                // update Strava privacy version.
                userConfigs.setStravaUserAgreePrivacyVersion(Integer.parseInt("20210609"));
                userConfigs.setStravaUserAgreePrivacySuccess(true);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Treats the ticket as expired unless both the customer id and the ticket are non-empty and
     * the last login plus 12 days is still after now; any exception also counts as expired.
     */
    private static boolean isLocalTicketExpired(UserConfigs userConfigs){
        boolean isResult = true;

        try
        {
            // check login status and login time.
            String StrCusId = userConfigs.getUserCudId();
            String StrTicket = userConfigs.getUserTicket();
            Log.d(TAG, "isLocalTicketExpired: StrCusId = " + StrCusId + " StrTicket empty = " + StrTicket.equals(""));
            if (!StrCusId.equals("") && !StrTicket.equals(""))
            {
                long savedloginDate = userConfigs.getAppLastLoginTime();
                Calendar currentDate = Calendar.getInstance();
                Calendar toDate= Calendar.getInstance();
                // Starts from the stored last login time; a stored 0 is the epoch, so adding 12
                // days leaves a date long past and the ticket counts as expired.
                toDate.setTimeInMillis(savedloginDate);
                // expire for 12 days.
                toDate.add(Calendar.DATE,12);

                Log.d(TAG, "isLocalTicketExpired: ticketExpireCalendar.getTimeInMillis() = "+toDate.getTimeInMillis()+" todayCalendar.getTimeInMillis() = "+currentDate.getTimeInMillis());

                // Expire user ticket once the expire date is not after now.
                if(toDate.getTimeInMillis() <= currentDate.getTimeInMillis()){
                    isResult = true;
                } else {
                    isResult = false;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("Launch", "[isTicketExpired] error = " + e.toString());
            isResult = true;
        }
        return isResult;
    }

    // check user's token
    private static void refreshToken(){
        // Copied into a final local so the callback keeps this activity even if the static field
        // is cleared later; a null field means no live activity, so nothing is refreshed.
        final Activity activity = mActivity;
        if (activity == null) return;
        new AsusTokenHelper(activity).refreshToken(new AsusTokenHelper.AsusTokenRefreshLogoutCallback() {
            @Override
            public void isLogout(boolean isLogout) {
                if (isLogout) {
                    // A refresh that reports a logout forces the app's logout state through
                    // AccountHelper.
                    AccountHelper.setForcedLogout(activity);
                }
            }
        });
    }

    /**
     * Returns whether all five permissions were already granted; when any is missing,
     * initialLaunch waits for onRequestPermissionsResult instead of running here.
     */
    private boolean prepareAppPermissions()
    {
        Log.d(TAG, "prepareAppPermissions");
        boolean isPermissionEnable = true;
        // Below Marshmallow these permissions are granted at install, so the launch continues at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            initialLaunch();
            return true;
        }

        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int callLogPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int contactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int receiveSmsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int readSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED)
        {
            isPermissionEnable = false;
        }
        if (callLogPermission != PackageManager.PERMISSION_GRANTED)
        {
            isPermissionEnable = false;
        }
        if (contactsPermission != PackageManager.PERMISSION_GRANTED)
        {
            isPermissionEnable = false;
        }
        if (receiveSmsPermission != PackageManager.PERMISSION_GRANTED)
        {
            isPermissionEnable = false;
        }
        if (readSMSPermission != PackageManager.PERMISSION_GRANTED)
        {
            isPermissionEnable = false;
        }
        if (!isPermissionEnable)
        {
            // All five are requested in one dialog even if only some are missing; already granted
            // ones are reported as granted in the result.
            String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};

            ActivityCompat.requestPermissions(this, perms, REQUEST_PERMISSION_PHONE_STATUS);
        }

        if (isPermissionEnable)
        {
            initialLaunch();
        }

        return isPermissionEnable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Requests are only made on Marshmallow and above, so older versions ignore this callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            boolean isPermissionEnable = true;
            // If request is cancelled, the result arrays are empty.
            if (REQUEST_PERMISSION_PHONE_STATUS == requestCode)
            {
                // A single denied permission is enough to show the reminder; an empty results
                // array, as on a cancelled request, leaves the flag true and the launch continues.
                for (int i = 0; i < grantResults.length; i++)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        isPermissionEnable = false;
                        break;
                    }
                }
            }

            // A result with a different request code also leaves the flag true and runs
            // initialLaunch.
            if (isPermissionEnable)
            {
                // permission was granted, yay!
                initialLaunch();
            }
            else
            {
                // show dialog to ask permission again
                showDialog("DIALOG_TYPE_REMINDER_SETTING_APP_NOTIFICATION");
            }
        }
    }

    /**
     * The action name is passed to the dialog and returned in onConfirm, which matches it to
     * decide the next step.
     */
    private void showDialog(String action_name)
    {
        new PermissionMessageDialog(this, action_name).setCallback(new PermissionMessageDialog.MessageDialogListener()
        {
            @Override
            public void onConfirm(String actionName)
            {
                if (actionName.equals("DIALOG_TYPE_REMINDER_SETTING_APP_NOTIFICATION"))
                {
                    Log.d(TAG, "DIALOG_TYPE_REMINDER_SMS_CONTACTS_PHONE_PERMISSION confirm");
                    // Confirming the reminder continues the launch even though permissions are
                    // still denied.
                    initialLaunch();
                }
            }

            @Override
            public void onCancel()
            {
            }
        });
    }

    /**
     * The store check continues from its success or failure listener. An exception while reading package
     * info or creating the manager skips the check and goes straight on.
     */
    private void checkAppNeedUpdate(){
        PackageInfo packageInfo;
        AppUpdateManager appUpdateManager;
        final int versionCode;
        try
        {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The installed build number, captured as final for the success listener; for example,
            // installed 40 and store 41 shows the update dialog, while 41 and 41 continues the
            // launch.
            versionCode = packageInfo.versionCode;

            appUpdateManager = AppUpdateManagerFactory.create(LaunchActivity.this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(final AppUpdateInfo result) {
                    Log.d(TAG, "getAppUpdateInfo success: " + result.toString());
                    if (result.availableVersionCode() > versionCode){
                        // current version is old, need update now
                        showAppNeedUpdateDialog(result);
                    } else{
                        afterAppVersionCheck();
                    }
                }
            });
            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d(TAG, "getAppUpdateInfo fail: " + e.toString());
                    // A failed store query, for example without Play services, must not block
                    // start-up, so the launch simply continues.
                    afterAppVersionCheck();
                }
            });
        } catch(Exception e)
        {
            Log.d(TAG, "get package info fail");
            e.printStackTrace();
            afterAppVersionCheck();
        }
    }

    /**
     * Not cancelable, so the user must pick a button: update goes to the store, decline continues
     * the launch.
     */
    private void showAppNeedUpdateDialog(final AppUpdateInfo result){
        // show a dialog and ask user whether to update the app now or not, then launch the Google Play Store if needed
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_update_dialog_title)
                .setMessage(R.string.app_update_dialog_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.app_update_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchGooglePlayStore(result);
                    }
                })
                .setNegativeButton(R.string.app_update_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        afterAppVersionCheck();
                    }
                })
                .show();
    }

    private void launchGooglePlayStore(AppUpdateInfo result){
        // launch the Google Play store to update this app
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Tries the market: scheme first, which opens the store app's page for the package
            // named in the update info.
            intent.setData(Uri.parse("market://details?id="+ result.packageName()));
            // When no app handles the market: URI, this throws, and the catch block retries with
            // the web address.
            startActivityForResult(intent,APP_UPDATE_REQUEST_CODE);
        } catch (Exception e) {
            Log.d(TAG, "can't find local Google Play store app, try the other way");
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+result.packageName()));
            // The web address is tied to the store app's package name, so it opens in the store
            // app instead of a browser.
            intent.setPackage("com.android.vending");
            startActivityForResult(intent,APP_UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Permissions are only requested on first use; later launches go straight to the background
     * work even if permissions were revoked since.
     */
    private void afterAppVersionCheck(){
        if (mUserConfigs.getAppFirstUse())
        {
            prepareAppPermissions();
        }
        else
        {
            initialLaunch();
        }
    }

}
