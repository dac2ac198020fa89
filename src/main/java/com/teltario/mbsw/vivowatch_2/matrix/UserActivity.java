/*
 * Shows and edits the user's profile and watch parameters on two tabs, fills them from stored
 * configuration and from the watch, and saves them back. onCreate builds the tab host and loads
 * the name and picture. It then fetches the watch's user info once through GetUserInfoWork, or,
 * under the new BLE API, leaves loading to onResume, which requests the info and refreshes the
 * profile tab through refreshUI. saveUserInfo finds the tab fragments by tag under the tab host.
 * On first use it writes them only to UserConfigs; otherwise it queues SetUserInfoWork or sends
 * BLE commands whose successful replies write UserConfigs. The picture runs from the choice dialog
 * through camera or gallery, a square crop and a round crop to updateImages, with every file
 * placed under getImageFolderPath.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.teltario.mbsw.vivowatch_2.utils.ImageUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.common.GetPhoto;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.GetUserInfoWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.SetUserInfoWork;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.Introduction;
import com.teltario.mbsw.vivowatch_2.matrix.user.ParameterFragment;
import com.teltario.mbsw.vivowatch_2.matrix.user.ProfileFragment;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;

/**
 *
 * Handles:
 * UserProfile
 * - Date Of Birth
 * - User Picture
 * - User Name
 * - Gender
 * - Wearing Hand
 * - Height
 * - Weight
 * UserParameter
 * - Warning Heart Rate
 * - Stride Length
 * - Running Distance Adjustment Ratio
 * - Blood Pressure Systolic Range
 * - Blood Pressure Diastolic Range
 */
public class UserActivity extends AppCompatActivity {
    /**
     * Also used as the fragment tag of the tab host in initTabHost. refreshUI, saveUserInfo and
     * getUserInfo find the host by comparing against this value, so changing it changes the lookup
     * as well as the log tag.
     */
    private static final String TAG = "UserAct";

    // @VAR [Configures]
    private final String TAB_TAG_PROFILE = "tab_profile";
    /**
     * The fragment lookups in refreshUI, saveUserInfo and getUserInfo match each tab fragment's
     * tag against these two strings to tell the profile fragment from the parameter fragment.
     */
    private final String TAB_TAG_PARAMETER = "tab_parameter";
    /**
     * Name of the final user picture. It is always joined to the folder returned by
     * getImageFolderPath, which ends in a slash.
     */
    private final String USER_IMAGE_FILE_NAME = "HealthConnectUserImage.jpg";
    /**
     * Camera capture file. The camera writes here, and the square crop reads it and writes the
     * result to USER_IMAGE_FILE_NAME.
     */
    private final String TEMP_USER_IMAGE_FILE_NAME = "temp" + USER_IMAGE_FILE_NAME;

    // @VAR [UIs] <Change if UI are modified.>
    private ImageView mBackButton              = null;
    private ImageView mSaveButton             = null;
    private ImageView mUserPicture             = null;
    private EditText  mUserNameText                = null;

    // @VAR [Libs]
    private GetPhoto            mGetPhoto           = null;

    // @VAR [Misc]
    private String                      mImagePath          = null;
    private ArrayList<TabInfo>          mTabInfoList        = null;
    /**
     * Set from UserConfigs at the end of onCreate, after the listeners are attached. The listeners
     * read it only when clicked, so they see the final value. It decides whether saving writes
     * only locally and then opens TargetActivity, and whether Back goes to Introduction.
     */
    private boolean                     mIsFirstUse         = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        // setStatusBarColor exists only from API 21, hence the version guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            final int statusBarColor = Color.BLACK;
            getWindow().setStatusBarColor(statusBarColor);
        }

        // The layout must be inflated before any findViewById below, or the lookups return null.
        setContentView(R.layout.activity_user);

        // Initial UI
        mBackButton = (ImageView)findViewById(R.id.back_button);
        mSaveButton = (ImageView)findViewById(R.id.save_button);
        mUserPicture = (ImageView)findViewById(R.id.user_picture);
        mUserNameText = (EditText) findViewById(R.id.user_name);

        // Load userimage and username
        UserConfigs uc = UserConfigs.getInstance(this);
        uc.getUserprofileImagePath();

        String strUserName = uc.getUserProfileName();
        // An empty stored name puts the hint text into the field as real content, so saveUserInfo
        // reads it back like a typed name.
        if(strUserName.equals("")) {
            strUserName = getString(R.string.user_name_hint);
        }
        mUserNameText.setText(strUserName);
        // Reads the picture from the image folder. If no file exists yet, the view keeps its
        // layout image.
        updateImages();

        // Must exist before the picture can be clicked, and it is reused by onActivityResult and
        // CropRoundImageWork.
        mGetPhoto = new GetPhoto(this);
        // The transaction commits asynchronously, so the tab fragments are not yet attached when
        // onCreate returns.
        initTabHost();

        mBackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // On first use this only calls UserConfigs setters, so the data is stored before
                // TargetActivity starts.
                saveUserInfo();
                if (mIsFirstUse) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), TargetActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        mUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePhotoDialog();
            }
        });

        // Load user info
        mIsFirstUse = uc.getAppFirstUse();
        // Hiding Back leaves the hardware Back key, which onBackPressed sends to Introduction
        // during first use.
        if (mIsFirstUse) {
            // IsFirstUse
            LogHelper.d(TAG, "[onCreate] It's FirstUse.");
            mBackButton.setVisibility(View.INVISIBLE);
        } else if (!Watch02BleAPI.getInstance().flag_newAPI) {
            // NOT FirstUse; the new API loads data in onResume().
            getUserInfo();
        }

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Under the new API the info is requested on every resume, not just once. The first-use
        // flag is read again from UserConfigs here rather than from mIsFirstUse.
        if(Watch02BleAPI.getInstance().flag_newAPI) {
            UserConfigs uc = UserConfigs.getInstance(this);
            boolean isFirstUse = uc.getAppFirstUse();
            if (!isFirstUse) {
                loadData();
            }
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        if(Watch02BleAPI.getInstance().flag_newAPI)
        {
            // Runs on each pause under the new API, pairing with the request that loadData issues
            // on resume.
            BleTransfer.getInstance().clsCommand();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During first use, go back to the introduction instead.
        if (mIsFirstUse) {
            Intent intent = new Intent();
            intent.setClass(this, Introduction.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a TabHostBase from two TabInfo entries and places it in tab_container under the tag
     * TAG. The tab order follows the list order.
     */
    private void initTabHost() {
        mTabInfoList = new ArrayList<>();
        mTabInfoList.clear();
        // ORDER of data HERE will be FOLLOWED while building!
        mTabInfoList.add(new TabInfo(TAB_TAG_PROFILE, getString(R.string.user_tab_profile), ProfileFragment.class));
        mTabInfoList.add(new TabInfo(TAB_TAG_PARAMETER, getString(R.string.user_tab_parameter), ParameterFragment.class));

        // The host receives the whole list, so each tab's tag, title and fragment class come from
        // the entries above.
        TabHostBase myTabHost= new TabHostBase(mTabInfoList);
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();

        // Replaces the tab host restored in tab_container, if any, so a recreated screen has one.
        fragTransaction.replace(R.id.tab_container, myTabHost, TAG);
        // The commit is asynchronous, so refreshUI(null) from the first onResume may find no tab
        // fragments yet.
        fragTransaction.commit();
    }

    /**
     * Copies the user info of the watch's reply into UserConfigs, then reloads the profile tab
     * from the database. A field whose value is negative keeps its stored value.
     */
    private void refreshUI(Bundle reply){
        // NOT  FirstUse
        Bundle b = (reply != null) ? reply : new Bundle();
        // A missing key reads as -1, which each check below treats as keep the stored value. A
        // null reply therefore changes nothing except re-storing the birthday in SDF_BIRTHDAY
        // format.
        int BirthYear = b.getInt("my_birth_year", -1);
        int BirthMonth = b.getInt("my_birth_month", -1);
        int BirthDate = b.getInt("my_birth_day", -1);
        int Gender = b.getInt("my_gender", -1);
        // Height and weight are read as ints and widened to float, so a -1 default becomes -1.0F
        // and fails the 0.0F check.
        float Height = b.getInt("my_height", -1);
        float Weight = b.getInt("my_weight", -1);
        int WearingHand = b.getInt("my_wear_hand", -1);
        UserConfigs uc = UserConfigs.getInstance(this);
        // Store to database, and notify the fragments.
        String strBirthday = uc.getUserProfileBirthday();
        Calendar birthdayCalendar = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, and that date is what is
            // formatted and stored below.
            birthdayCalendar.setTime(UserConfigs.SDF_BIRTHDAY.parse(strBirthday));
        } catch (Exception ex) {
            LogHelper.e(TAG, "[onPostExe.parseBirth] ex: " + ex.toString());
        }

        // Year 0 passes this check and is written as is; only negative values are skipped.
        if(0<=BirthYear) {
            birthdayCalendar.set(Calendar.YEAR, BirthYear);
        }
        // The reply's month is 1-based and Calendar's is 0-based. The value is clamped to 1..12
        // and then reduced by one, so 0 becomes January (0) and 14 becomes December (11).
        if(0<=BirthMonth) {
            int month = BirthMonth;
            if (month < 1) {
                LogHelper.w(TAG, "[onPostExe.setMonth] moth < 1.");
                month = 1;
            } else if (12 < month) {
                LogHelper.w(TAG, "[onPostExe.setDate] 12 < month.");
                month = 12;
            }
            birthdayCalendar.set(Calendar.MONTH, (month - 1));
        }
        // The day is clamped to 1..31 without checking the month. Calendar.getInstance() is
        // lenient by default, so an April 31 resolves to May 1 when the date is formatted.
        if(0 <= BirthDate) {
            int date = BirthDate;
            if (date < 1) {
                LogHelper.w(TAG, "[onPostExe.setDate] date < 1.");
                date = 1;
            } else if (31 < date) {
                LogHelper.w(TAG, "[onPostExe.setDate] 31 < date.");
                date = 31;
            }
            birthdayCalendar.set(Calendar.DATE, date);
        }
        strBirthday = UserConfigs.SDF_BIRTHDAY.format(birthdayCalendar.getTime());
        LogHelper.d(TAG, String.format("[onPostExe.setData] Birthday -> %s", strBirthday));
        uc.setUserProfileBirthday(strBirthday);

        // Any positive gender becomes 1; for example, 2 is stored as 1 and 0 stays 0.
        if(0<=Gender) {
            // Force 0 or 1.
            int genderValue = 0;
            if (Gender != 0) {
                genderValue = 1;
            }
            LogHelper.d(TAG, String.format("[onPostExe.setData] Gender -> %d.", genderValue));
            uc.setUserProfileGender(genderValue);
        }

        // However, UI always handle IN CM / Kg on initial phase, we can save
        // data directly without checking what data unit is!
        if(0.0F<=Height) {
            LogHelper.d(TAG, String.format("[onPostExe.setData] Height -> %f.", Height));
            // Unit 0 is the unit that saveUserInfo sends to the watch without conversion, so the
            // raw reply values are stored under that unit.
            uc.setUserProfileHeight(Height, 0);
        }
        if(0.0F<=Weight) {
            LogHelper.d(TAG, String.format("[onPostExe.setData] Weight -> %f.", Weight));
            uc.setUserProfileWeight(Weight, 0);
        }
        // Same 0/1 folding as gender: any positive hand value is stored as 1.
        if(0<=WearingHand) {
            // Force 0 or 1.
            int wearingHandValue = 0;
            if (WearingHand != 0) {
                wearingHandValue = 1;
            }
            LogHelper.d(TAG, String.format("[onPostExe.setData] WearingHand -> %d.", wearingHandValue));
            uc.setUserProfileWearingHand(wearingHandValue);
        }

        // Update UI data.
        List<Fragment> tabFrags = null;
        // Get TAB HOST
        List<Fragment> baseFrags = getSupportFragmentManager().getFragments();
        // The lookup has two levels: first the top-level fragment tagged TAG, then that fragment's
        // child fragments tagged with the tab tags.
        if (baseFrags != null) {
            for (Fragment frag : baseFrags) {
                String strTag = frag.getTag();
                if (strTag != null && strTag.equals(TAG)) {
                    tabFrags = frag.getChildFragmentManager().getFragments();
                    break;
                }
            }
            // Returning here still leaves the reply stored in UserConfigs, so a later profile
            // reload shows it.
            if (tabFrags == null) {
                LogHelper.w(TAG, "[getUserInfoWork.onPostExe] tabFrags not found.");
                return;
            }
            ProfileFragment profileFrag = null;
            ParameterFragment parameterFrag = null;
            // Find tabfragments
            for (Fragment frag : tabFrags) {
                String strTag = frag.getTag();
                if (strTag != null) {
                    if (strTag.equals(TAB_TAG_PROFILE)) {
                        profileFrag = (ProfileFragment) frag;
                    } else if (strTag.equals(TAB_TAG_PARAMETER)) {
                        parameterFrag = (ParameterFragment) frag;
                    }
                }
            }

            LogHelper.d(TAG, "[getUserInfoWork.onPostExe] Update user info to UI.");
            // The tab host adds its tab fragments once it is attached to the window, after the
            // first onResume; until then there is no profile tab to reload.
            if (profileFrag == null) return;
            // The profile tab re-reads its values from the database that was just updated above; a
            // false result is only logged.
            boolean bResult = profileFrag.loadData();
            if (true!=bResult) {
                LogHelper.w(TAG, "[getUserInfoWork.onPostExe] loadData() failed.");
            }
        } else {
            LogHelper.w(TAG, "[getUserInfoWork.onPostExe] baseFrags not found.");
        }
    }

    /**
     * Registers the reply listener first, then refreshes at once from stored data. The reply
     * arrives later through onContinue and triggers a second refreshUI.
     */
    private void loadData()
    {
        Log.v("TTTTT","loadData start");
        Watch02BleAPI.getInstance().getUserInfo(new BleWaitListener() {
            @Override
            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                // A reply is dropped when isRunning reports false for this activity; otherwise it
                // is posted to the UI thread, because refreshUI touches fragments.
                if(Watch02BleAPI.getInstance().isRunning(UserActivity.this)) {
                    UserActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.v("TTTTT","loadData refresh ui");
                            refreshUI(bundle);
                        }});
                }
            }
        });
        // The UI is refreshed at once from the stored profile (no reply yet). It is refreshed
        // again after the BLE read completes.
        refreshUI(null);
    }

    /**
     * Store User info to database and Watch device.
     * (MUST be on main thread)
     */
    @MainThread
    private void saveUserInfo() {
        try {
            // The activity doesn't keep this instance; the BLE callbacks below capture it to store
            // values after a successful reply.
            final UserConfigs uc = UserConfigs.getInstance(this);

            // #User profile
            String strUserName = mUserNameText.getText().toString();
            if(mImagePath != null)
            {
            }
            // The name is stored before the fragment lookup, so it is saved even when the method
            // returns early for lack of tab fragments.
            uc.setUserProfileName(strUserName);

            // Get child fragments.
            List<Fragment> tabFrags = null;
            // Same two-level tag lookup as in refreshUI.
            List<Fragment> baseFrags = getSupportFragmentManager().getFragments();
            // Get only chl fragments of tabHost.
            if (baseFrags != null) {
                for (Fragment frag : baseFrags) {
                    String strTag = frag.getTag();
                    if (strTag != null && strTag.equals(TAG)) {
                        tabFrags = frag.getChildFragmentManager().getFragments();
                        break;
                    }
                }
                // Only the name has been saved at this point; the profile and parameters are not.
                if (tabFrags == null) {
                    LogHelper.w(TAG, "[saveUserInfo] tabFrags not found.");
                    return;
                }

                // Handles fragments.
                ProfileFragment profileFrag = null;
                ParameterFragment parameterFrag = null;
                // Find tab fragments.
                for (Fragment frag : tabFrags) {
                    String strTag = frag.getTag();
                    if (strTag != null) {
                        if (strTag.equals(TAB_TAG_PROFILE)) {
                            profileFrag = (ProfileFragment) frag;
                        } else if (strTag.equals(TAB_TAG_PARAMETER)) {
                            parameterFrag = (ParameterFragment) frag;
                        }
                    }
                }

                // Save user info to database.
                if (mIsFirstUse) {
                    // Store data.
                    if (profileFrag != null) {
                        // The birthday is formatted with SDF_BIRTHDAY, the same format refreshUI
                        // parses, so the two sides stay compatible.
                        Calendar birthday = profileFrag.getBirthday();
                        int gender = profileFrag.getGender();
                        float height = profileFrag.getHeight();
                        int heightUnit = profileFrag.getHeightUnit();
                        float weight = profileFrag.getWeight();
                        int weightUnit = profileFrag.getWeightUnit();

                        String strBirthday = UserConfigs.SDF_BIRTHDAY.format(birthday.getTime());
                        LogHelper.v(TAG, String.format("[saveUserInfo] IsFirstUse : Bir=%s Gen=%d.", strBirthday, gender));
                        uc.setUserProfileBirthday(strBirthday);
                        uc.setUserProfileGender(gender);
                        uc.setUserProfileHeight(height, heightUnit);
                        uc.setUserProfileWeight(weight, weightUnit);
                    }
                    // Save data without connection.
                    if (parameterFrag != null) {
                        // These values go only to UserConfigs here, with no watch command, because
                        // first use runs before any watch exchange.
                        int warnHR = parameterFrag.getWarningHeartRate();
                        float stride = parameterFrag.getStrideLength();
                        int strideUnit = parameterFrag.getStrideLengthUnit();
                        int ratio = parameterFrag.getRunningDistanceAdjustmentRatio();
                        int sysMin = parameterFrag.getBloodPressureSystolic_Min();
                        int sysMax = parameterFrag.getBloodPressureSystolic_Max();
                        int DiaMin = parameterFrag.getBloodPressureDiastolic_Min();
                        int DiaMax = parameterFrag.getBloodPressureDiastolic_Max();
                        uc.setWatchParamWarningHeartRate(warnHR);
                        uc.setWatchParamStrideLength(stride, strideUnit);
                        uc.setWatchParamRunDistanceAdjustRatio(ratio);
                        uc.setWatchParamBloodPressureSysRange_Min(sysMin);
                        uc.setWatchParamBloodPressureSysRange_Max(sysMax);
                        uc.setWatchParamBloodPressureDiaRange_Min(DiaMin);
                        uc.setWatchParamBloodPressureDiaRange_Max(DiaMax);
                    }
                    LogHelper.d(TAG, "[saveUserInfo] First saving.");
                } else  { // if (mIsFirstUse) ... else
                    // Store & Flush.
                    SetUserInfoWork setUserInfoWork = new SetUserInfoWork(this);
                    if (profileFrag != null) {
                        Calendar birthday = profileFrag.getBirthday();
                        int gender = profileFrag.getGender();
                        float height = profileFrag.getHeight();
                        int heightUnit = profileFrag.getHeightUnit();
                        float weight = profileFrag.getWeight();
                        int weightUnit = profileFrag.getWeightUnit();
                        int wearingHand = profileFrag.getWearingHand();

                        int birthYear = birthday.get(Calendar.YEAR);
                        // Calendar months are 0-based, so March (2) is sent as 3.
                        int birthMonth = birthday.get(Calendar.MONTH) + 1;
                        int birthDayOfMonth = birthday.get(Calendar.DAY_OF_MONTH);
                        LogHelper.v(TAG, String.format("[saveUserInfo] Normal : %d/%d/%d G=%d.", birthYear, birthMonth, birthDayOfMonth, gender));
                        setUserInfoWork.setProfile(birthYear, birthMonth, birthDayOfMonth, gender, height, heightUnit, weight, weightUnit, wearingHand);
                    }

                    if (parameterFrag != null) {
                        int warnHR = parameterFrag.getWarningHeartRate();
                        float stride = parameterFrag.getStrideLength();
                        int strideUnit = parameterFrag.getStrideLengthUnit();
                        int ratio = parameterFrag.getRunningDistanceAdjustmentRatio();
                        int sysMin = parameterFrag.getBloodPressureSystolic_Min();
                        int sysMax = parameterFrag.getBloodPressureSystolic_Max();
                        int diaMin = parameterFrag.getBloodPressureDiastolic_Min();
                        int diaMax = parameterFrag.getBloodPressureDiastolic_Max();
                        setUserInfoWork.setParameter(warnHR, stride, strideUnit, ratio, sysMin, sysMax, diaMin, diaMax);
                    }
                    // Under the new API, the profile and the warning heart rate go out as two BLE
                    // commands. UserConfigs is written only from the success replies.
                    if(Watch02BleAPI.getInstance().flag_newAPI)
                    {
                        // The dialog is dismissed by the last callback set below, or at once on a range error.
                        final CustomProgressDialog dialogWait = new CustomProgressDialog(this);
                        // Shown before any command is sent, so the user waits until the last
                        // callback below, or the range check, closes it.
                        dialogWait.show();
                        dialogWait.setMessage(getString(R.string.progress_wait));
                        // Copied into final locals so the anonymous listeners can use the same
                        // values later, whatever the fragment shows by then.
                        Calendar birthday = profileFrag.getBirthday();
                        final int mBirthYear = birthday.get(Calendar.YEAR);
                        final int mBirthMonth = birthday.get(Calendar.MONTH) + 1;
                        final int mBirthDay = birthday.get(Calendar.DAY_OF_MONTH);
                        final int mGender = profileFrag.getGender();
                        final float mHeight = profileFrag.getHeight();
                        final int mHeightUnit = profileFrag.getHeightUnit();
                        final float mWeight = profileFrag.getWeight();
                        final int mWeightUnit = profileFrag.getWeightUnit();
                        final int mWearingHand = profileFrag.getWearingHand();

                        // Check data range BEFORE sending out cmd,
                        // in case that mutilple command try to write data to watch.
                        // Or mutil progress will blocked each other.
                        if(mBirthYear<0
                                || mBirthMonth<0
                                || mBirthDay<0
                                || mGender<0
                                || mHeight<0.0F
                                || mHeightUnit<0
                                || mWeight<0.0F
                                || mWeightUnit<0
                                || mWearingHand<0) {
                            // A negative getter result means a field has no valid value. Nothing
                            // is sent, nothing is stored locally, and the dialog is closed at
                            // once.
                            LogHelper.d(TAG, "[doInBg] Data range error... Skip setUserInfoWork");
                            dialogWait.dismiss();
                        }
                        else {
                            // A final copy of the parameter fragment, so the reply listener can
                            // read the parameters when the reply arrives.
                            final ParameterFragment paraFrag = parameterFrag;
                            int height=0;
                            // The watch receives whole numbers. Unit 0 is sent as is, and any
                            // other unit goes through convertInchToCm and is truncated, so a
                            // result of 177.8 becomes 177.
                            if(mHeightUnit==0)
                                height=(int)mHeight;
                            else
                                height=(int)CommonFunction.convertInchToCm(mHeight);
                            int weight=0;
                            // Weight follows the same rule through convertLbsToKg, so a result of
                            // 68.9 is sent as 68.
                            if(mWeightUnit==0)
                                weight=(int)mWeight;
                            else
                                weight=(int)CommonFunction.convertLbsToKg(mWeight);
                            // On success the listener stores the profile with the original units
                            // and fractions, not the truncated values sent. It reads the parameter
                            // values from the fragment at reply time.
                            Watch02BleAPI.getInstance().setUserInfo(mBirthYear, mBirthMonth, mBirthDay, mGender, height, weight, mWearingHand, new BleWaitListener() {
                                @Override
                                public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                    if(Watch02BleAPI.getInstance().isRunning(UserActivity.this)) {
                                        // Success means the bundle's ble_response_result equals
                                        // the SUCCESS ordinal. A null bundle counts as failure and
                                        // shows the toast.
                                        if ((bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal())) {

                                            // The birthday is rebuilt from the captured fields
                                            // rather than the fragment's Calendar, on a fresh
                                            // calendar whose other fields start at the current
                                            // time.
                                            Calendar birthday = Calendar.getInstance();
                                            birthday.set(Calendar.YEAR, mBirthYear);
                                            birthday.set(Calendar.MONTH, mBirthMonth - 1);
                                            birthday.set(Calendar.DAY_OF_MONTH, mBirthDay);
                                            String strBirthday = UserConfigs.SDF_BIRTHDAY.format(birthday.getTime());
                                            uc.setUserProfileBirthday(strBirthday);
                                            uc.setUserProfileGender(mGender);
                                            uc.setUserProfileHeight(mHeight, mHeightUnit);
                                            uc.setUserProfileWeight(mWeight, mWeightUnit);
                                            uc.setUserProfileWearingHand(mWearingHand);

                                            if (paraFrag != null) {
                                                int warnHR = paraFrag.getWarningHeartRate();
                                                float stride = paraFrag.getStrideLength();
                                                int strideUnit = paraFrag.getStrideLengthUnit();
                                                int ratio = paraFrag.getRunningDistanceAdjustmentRatio();
                                                int sysMin = paraFrag.getBloodPressureSystolic_Min();
                                                int sysMax = paraFrag.getBloodPressureSystolic_Max();
                                                int diaMin = paraFrag.getBloodPressureDiastolic_Min();
                                                int diaMax = paraFrag.getBloodPressureDiastolic_Max();
                                                uc.setWatchParamWarningHeartRate(warnHR);
                                                uc.setWatchParamStrideLength(stride, strideUnit);
                                                uc.setWatchParamRunDistanceAdjustRatio(ratio);
                                                uc.setWatchParamBloodPressureSysRange_Min(sysMin);
                                                uc.setWatchParamBloodPressureSysRange_Max(sysMax);
                                                uc.setWatchParamBloodPressureDiaRange_Min(diaMin);
                                                uc.setWatchParamBloodPressureDiaRange_Max(diaMax);
                                            }
                                        }
                                        else
                                        {
                                            // A Toast must be shown on the UI thread, and this
                                            // callback may not run there.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(UserActivity.this, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                                                }});

                                        }
                                    }
                                }
                            });

                            // With no parameter fragment the rate becomes 0, which is not
                            // negative, so a value of 0 is still sent.
                            int mWarningHeartRate;
                            if (parameterFrag == null) {
                                mWarningHeartRate = 0;
                            }
                            else {
                                mWarningHeartRate = parameterFrag.getWarningHeartRate();
                            }
                            if(mWarningHeartRate<0) {
                                LogHelper.d(TAG, "[doInBg] Skip setWarningHeartRateWork.");
                            } else {
                                final int heartRate=mWarningHeartRate;
                                // Only the warning heart rate is stored from this reply, and only
                                // on success; a failure shows the same toast as the profile
                                // command.
                                Watch02BleAPI.getInstance().setFeatureParam(0x10, mWarningHeartRate, new BleWaitListener() {
                                    @Override
                                    public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                        if(Watch02BleAPI.getInstance().isRunning(UserActivity.this)) {
                                            if ((bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal())) {
                                                uc.setWatchParamWarningHeartRate(heartRate);
                                            }
                                            else
                                            {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(UserActivity.this, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                                                    }});
                                            }
                                        }
                                    }
                                });
                            }

                            // Close the progress dialog at the next reply: the API holds one listener at a time.
                            Watch02BleAPI.getInstance().setBleDataCallback(CommandMessage.ActionId.BT_COMMAND_UNKNOWN, new BleWaitListener() {
                                @Override
                                public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                    // Dismissal is posted to the UI thread. Unlike the other
                                    // callbacks, this one does not check isRunning.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            dialogWait.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    }
                    else
                    {
                        // Old API: the work runs on SerialTaskManager, one after another with the
                        // other works queued there, such as GetUserInfoWork and
                        // CropRoundImageWork.
                        SerialTaskManager.getInstance().execute(setUserInfoWork);
                    }
                }
            } else {
                LogHelper.w(TAG, "[saveUserInfo] baseFrags not found.");
            }
        } catch (Exception ex) {
            // Any exception ends the save where it occurred, so the steps already taken, such as
            // storing the name, remain.
            LogHelper.e(TAG, "[saveUserInfo] ex: " + ex.toString());
        }

    } // End of saveUserInfo()

    /**
     * Queues a GetUserInfoWork. Its onPostExecute runs on the main thread and, when the result is
     * Boolean true, reloads the profile tab from the database the work has filled.
     */
    @MainThread
    private void getUserInfo() {
        // Get and update data.
        GetUserInfoWork getUserInfoWork = new GetUserInfoWork(this) {
            @MainThread
            @Override
            public void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                try {
                    // A null or non-Boolean result throws while unboxing or casting, and the catch
                    // below only logs it.
                    if (true == (Boolean) result) {
                        // Get child fragments.
                        List<Fragment> tabFrags = null;
                        List<Fragment> baseFrags = UserActivity.this.getSupportFragmentManager().getFragments();
                        if (baseFrags != null) {
                            for (Fragment frag : baseFrags) {
                                String strTag = frag.getTag();
                                if (strTag != null && strTag.equals(UserActivity.TAG)) {
                                    tabFrags = frag.getChildFragmentManager().getFragments();
                                    break;
                                }
                            }
                            if (tabFrags == null) {
                                LogHelper.w(UserActivity.TAG, "[getUserInfoWork.onPostExe] tabFrags not found.");
                                return;
                            }
                            ProfileFragment profileFrag = null;
                            ParameterFragment parameterFrag = null;
                            // Find tab fragments.
                            for (Fragment frag : tabFrags) {
                                String strTag = frag.getTag();
                                if (strTag != null) {
                                    if (strTag.equals(TAB_TAG_PROFILE)) {
                                        profileFrag = (ProfileFragment) frag;
                                    } else if (strTag.equals(TAB_TAG_PARAMETER)) {
                                        parameterFrag = (ParameterFragment) frag;
                                    }
                                }
                            }

                            LogHelper.d(UserActivity.TAG, "[getUserInfoWork.onPostExe] Update user info to UI.");
                            boolean bResult = profileFrag.loadData();
                            if (true!=bResult) {
                                LogHelper.w(UserActivity.TAG, "[getUserInfoWork.onPostExe] loadData() failed.");
                            }
                        } else {
                            LogHelper.w(UserActivity.TAG, "[getUserInfoWork.onPostExe] baseFrags not found.");
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.e(UserActivity.TAG, "[UserAct.GetUserInfo.onPostExe] ex: " + ex.toString());
                }
            }
        };
        // Serial execution keeps this read from overlapping other queued works, such as a pending
        // save.
        SerialTaskManager.getInstance().execute(getUserInfoWork);

    } // End of Method : of getUserInfo()

    /**
     * Get user image folder path, and automatically create the folder if it doen't not exist.
     * @return String of file path.
     */
    private String getImageFolderPath() {
        // Uses the app's external files dir when external storage is mounted, otherwise the
        // external cache dir. It appends "/images/", so callers add a bare file name, for example
        // ".../images/HealthConnectUserImage.jpg".
        String strFolderPath;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            strFolderPath = this.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath();
        } else {
            strFolderPath = this.getExternalCacheDir().getAbsolutePath();
        }
        strFolderPath = strFolderPath + "/images/";

        try {
            File f = new File(strFolderPath);
            // The folder is recreated on every call if it was removed. The mkdirs result is not
            // checked, and the path is returned even if creation failed.
            if (true!=f.exists()) {
                LogHelper.d(TAG, "[getImageFolderPath] Folder doesn't exist.");
                f.mkdirs();
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[getImageFolderPath] ex: " + ex.toString());
        }
        return strFolderPath;
    } // End of Method : getImageFolderPath

    /**
     * Result Intent data.
     * @param imageReturnedIntent {Intent} Result intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Process Selected Images or return value of "CROP" cmd.
        switch (requestCode) {
            // #Case-1: Camera, reuslt for "CAMERA" cmd.
            case GetPhoto.REQUEST_CODE_CAMERA:
                // The camera wrote to the temp file named in showChoosePhotoDialog. It is cropped
                // square into the final file at the picture view's current width.
                if (resultCode == RESULT_OK) {
                    String basePath = getImageFolderPath();
                    String strFilePath = basePath + USER_IMAGE_FILE_NAME;
                    String strTempFilePath = basePath + TEMP_USER_IMAGE_FILE_NAME;
                    LogHelper.v(TAG, String.format("[onActResult.REQ_CAMERA] FilePath(%s), TempFilePath(%s).", strFilePath, strTempFilePath));
                    File f = new File(strFilePath);
                    File fTmp = new File(strTempFilePath);
                    // [IMPORTANT] Get the avaliable width of image display,
                    final int imgWidth = mUserPicture.getWidth();
                    mGetPhoto.cropSquareImage(Uri.fromFile(fTmp), Uri.fromFile(f), imgWidth);
                }
                break;
            // #Case-2: Gallery, result for "GALLERY" cmd.
            case GetPhoto.REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery result is a content Uri, cropped directly into the final file
                    // without a temp copy.
                    Uri selectedImage = imageReturnedIntent.getData();       // Uri / file in temp dir
                    String strFilePath = getImageFolderPath() + USER_IMAGE_FILE_NAME;
                    LogHelper.v(TAG, String.format("[onActResult.REQ_GALLERY] FilePath = %s.", strFilePath));
                    File f = new File(strFilePath);
                    // [IMPORTANT] Get the avaliable width of image display,
                    final int imgWidth = mUserPicture.getWidth();
                    mGetPhoto.cropSquareImage(selectedImage, Uri.fromFile(f), imgWidth);
                }
                break;
            // #Case-3: Result for "CROP" cmd.
            case GetPhoto.REQUEST_CODE_CROP:
                // Runs whatever the resultCode. If the cropped file is missing, decodeFile returns
                // null in CropRoundImageWork, the work returns false, and the picture is not
                // updated.
                String strFilePath = getImageFolderPath() + USER_IMAGE_FILE_NAME;
                LogHelper.v(TAG, String.format("[onActResult.REQ_CROP] FilePath = %s.", strFilePath));
                File f = new File(strFilePath);
                if (f.exists()) {
                }
                CropRoundImageWork cropWork = new CropRoundImageWork(this, mGetPhoto, Uri.fromFile(f));
                // Queued on SerialTaskManager, so decoding and saving run off the main thread.
                SerialTaskManager.getInstance().execute(cropWork);
                break;
        } // End of Switch [requestCode]
    }

    private void showChoosePhotoDialog() {
        // Not cancelable by touching outside or by Back, so only an item or the neutral Cancel
        // button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT); //Color Style
        //Build View
        builder.setCancelable(false);
        // The item order fixes the which index below: 0 is the camera and 1 is the gallery.
        String[] items = new String[]{
                getResources().getString(R.string.image_take_photo),
                getResources().getString(R.string.image_choose_from_gallery)};
        //Set Items
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Camera
                    case 0:
                        // This temp path must match the one case GetPhoto.REQUEST_CODE_CAMERA in onActivityResult reads
                        // back.
                        String strFilePath = getImageFolderPath() + TEMP_USER_IMAGE_FILE_NAME;
                        LogHelper.v(TAG, String.format("[showChoosePhotoDialog] FilePath = %s.", strFilePath));
                        File f = new File(strFilePath);
                        // Report an old temp file left from a previous capture.
                        if (f.exists()) {
                            LogHelper.d(TAG, "[showChoosePhotoDialog] tempFile already exists.");
                        }
                        // The camera is told to write the temp file; the CAMERA case in
                        // onActivityResult picks it up from the same path.
                        mGetPhoto.getByCamera(Uri.fromFile(f));
                        break;
                    // Gallery
                    case 1:
                        // The picked image comes back through the GALLERY case of
                        // onActivityResult.
                        mGetPhoto.getFromGallery();
                        break;
                    // Default
                    default:
                        LogHelper.w(TAG, "[showChoosePhotoDialog] Not handled case.");
                        break;
                }
            }
        })
                .setNeutralButton(R.string.m_btn_cancel, null);
        // Create the AlertDialog
        builder.show();
    }

    /**
     * Update all user images.
     */
    @MainThread
    private void updateImages() {
        // Called from onCreate and after a successful round crop; a missing or unreadable file
        // leaves the current image in place.
        try {
            // #Step-1. Load user Image
            Bitmap bmUserImage = loadImage(USER_IMAGE_FILE_NAME);
            if (bmUserImage == null) {
                LogHelper.d(TAG, "[onCreate] UserImage not found.");
            } else {
                mUserPicture.setImageBitmap(bmUserImage);
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[updateImages] ex: " + ex.toString());
        }
    } // End of Method : updateImages()

    /**
     * Load Image from specified path.
     * @param strFileName {String} File name of IMAGE.
     */
    private Bitmap loadImage(@NonNull String strFileName) {
        // Returns null when the file is missing, when BitmapFactory cannot decode it, or when an
        // exception is thrown.
        try {
            String strFilePath = getImageFolderPath() + strFileName;
            LogHelper.v(TAG, String.format("[loadImage] FilePath = %s.", strFilePath));
            File imgFile = new  File(strFilePath);
            if(imgFile.exists()){
                return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
            LogHelper.d(TAG, "[loadImage] Image doesn't exist.");
        } catch (Exception ex) {
            LogHelper.e(TAG, "[loadImage] ex: " + ex.toString());
        }
        return null;
    } // End of Method : loadImage()

    /**
     * A work with UI: crops the user image round, then refreshes the activity's images.
     */
    private static class CropRoundImageWork extends NormalWork {
        /**
         * The work keeps the activity so onPostExecute can call updateImages; the GetPhoto
         * instance does the saving.
         */
        private final UserActivity mUserActivity;
        private final GetPhoto mGetPhoto;
        private final Uri mImageUri;
        public CropRoundImageWork(@NonNull UserActivity userActivity, @NonNull GetPhoto getPhoto, @NonNull Uri inUri) {
            super(userActivity);
            mUserActivity = userActivity;
            mGetPhoto = getPhoto;
            mImageUri = inUri;
        }

        @WorkerThread
        @Override
        public Object doInBackground() {
            Boolean b = null;
            try {
                // Reads the square-cropped file written by the crop step.
                Bitmap src = BitmapFactory.decodeFile(mImageUri.getPath());
                // The corner radius is half the shorter side, so a 300×300 image gets radius 150
                // and becomes a full circle. The result overwrites the same file.
                mGetPhoto.saveImage(ImageUtils.getRoundedCornerBitmap(src, Math.min(src.getWidth(), src.getHeight()) / 2), mImageUri);
                b = true;
            } catch (Exception ex) {
                // Any failure, including a null bitmap from an unreadable file, yields false.
                b = false;
            }
            return b;
        }

        @MainThread
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Only a true result refreshes the picture; a null result throws on unboxing, and
                // the exception is ignored.
                if (true == (Boolean)result) {
                    mUserActivity.updateImages();
                }
            } catch (Exception ex) {
            }
        }
    } // End of Class : ChildClass of Work
}
