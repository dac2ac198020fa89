/*
 * Edits the user's profile and stores it in UserConfigs, in a database row for the paired watch,
 * on the watch itself over BLE and, when logged in, in the cloud. Picker dialogs change in-memory
 * working values and enable the save button. refreshUI fills those values from storage, and
 * saveUserInfo writes them back along a first-use, watch-idle or watch-syncing path. BleStatus and
 * CloudBackupStatus notifications reach a main-thread handler that reloads the form or the account
 * row. A profile picture goes through permission checks, camera or gallery, a crop activity and a
 * circular mask into a file that is then shown and uploaded.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.healthConnect.dataParser.BodyMeasurementData;
import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.healthConnect.dataParser.UserProfileData;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.common.GetPhoto;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.action.NormalWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.SetUserInfoWork;
import com.teltario.mbsw.vivowatch_2.libs.work.cloud.CloudBackupStatus;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;
import com.teltario.mbsw.vivowatch_2.matrix.TargetActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.Introduction;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PrivacyPolicyActivity;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.utils.ADAUtlisKt;
import com.teltario.mbsw.vivowatch_2.utils.CheckUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so the BleStatus and CloudBackupStatus singletons can call update. The
 * registration lasts from onResume to onPause.
 */
public class SetProfileActivity extends AppCompatActivity implements Observer {
    private static final String TAG = Tag.Companion.getHEADER() + SetProfileActivity.class.getSimpleName();
    /**
     * Singleton settings store, fetched in onCreate. Login state, profile values and
     * blood-pressure ranges are read from it and written back to it throughout the page.
     */
    private UserConfigs mUserConfigs;

    /**
     * Camera output target. showChoosePhotoDialog hands this file's URI to the camera, and
     * onActivityResult rebuilds the same URI as the crop source. The finished round picture is
     * written to USER_IMAGE_FILE_NAME instead.
     */
    private final String TEMP_USER_IMAGE_FILE_NAME = "tempHealthConnectUserImage.jpg";
    /**
     * Name of the saved round profile picture inside getImageFolderPath(). Whether this file
     * exists decides whether the photo menu offers a delete entry and whether updateImages shows
     * and uploads a picture.
     */
    public static final String USER_IMAGE_FILE_NAME = "HealthConnectUserImage.jpg";
    /**
     * Height picker bounds in centimetres. The inch bounds below are these same limits converted
     * with CommonFunction and rounded to whole numbers, so both unit modes cover one physical
     * span.
     */
    private final int HEIGHT_MIN_CM = 50;
    private final int HEIGHT_MAX_CM = 272;
    private final int HEIGHT_MIN_INCH = Math.round(CommonFunction.convertCmToInch(HEIGHT_MIN_CM));
    private final int HEIGHT_MAX_INCH = Math.round(CommonFunction.convertCmToInch(HEIGHT_MAX_CM));
    /**
     * Weight picker bounds in kilograms. The pound bounds below are converted and rounded the same
     * way, so switching units keeps the same physical span.
     */
    private final int WEIGHT_MIN_KG = 10;
    private final int WEIGHT_MAX_KG = 300;
    private final int WEIGHT_MIN_LBS = Math.round(CommonFunction.convertKgToLbs(WEIGHT_MIN_KG));
    private final int WEIGHT_MAX_LBS = Math.round(CommonFunction.convertKgToLbs(WEIGHT_MAX_KG));

    // UI
    private ImageView mBackButton = null, mUserPicture = null;
    private TextView mSaveButton = null;
    private EditText mUserNameText = null;

    private GetPhoto mGetPhoto = null;
    private String mImagePath = null;
    /**
     * mPickImageUri is the chosen source, either the camera temp file or a gallery URI.
     * mCropImageUri is the MediaStore row that the crop activity writes into. Both are set before
     * an activity is launched and read again in onActivityResult.
     */
    private Uri mPickImageUri = null, mCropImageUri = null;

    private TextView mAccountName = null, mAccountValue = null;
    private TextView mAgeText = null;
    private TextView mGenderText = null;
    private TextView mHeightText = null;
    private TextView mWearingHandText = null;
    private TextView mWeightText = null;
    private TextView mUnitText = null;

    /**
     * Display strings indexed by stored codes: gender 0 and 1 map to the two gender strings, hand
     * 0 is left and 1 is right, and unit 0 is imperial while 1 is metric. The height and weight
     * unit arrays put the metric unit at index 0, so callers choose the suffix with (1 ==
     * mUnitValue) ? 0 : 1.
     */
    private String[] mGenderArray = null;
    private String[] mHeightUnitArray = null;
    private String[] mWearingHandArray = null;
    private String[] mWeightUnitArray = null;
    private String[] mUnitArray = null;

    // Data
    private Calendar mBirthdayCalendar = null;
    /**
     * Working copies of the form. Pickers change them, refreshUI overwrites them from storage, and
     * saveUserInfo reads them. Height and weight are held in whichever unit mUnitValue selects,
     * and showUnitPickerDialog converts them whenever the unit changes.
     */
    private int mGenderValue = 0;
    private float mHeightValue = 0;
    private float mWeightValue = 0;
    private int mWearingHandValue = 0;
    private int mUnitValue = 0;

    /**
     * Built lazily on the first age tap. It is rebuilt by refreshUI whenever a birthday is loaded,
     * so it opens on the current mBirthdayCalendar date.
     */
    private DatePickerDialog mDatePickerDialog = null;
    private Activity mActivity = null;
    /**
     * Copied from UserConfigs in onCreate. When true, saving writes locally only and then opens
     * TargetActivity, and the back key leads to Introduction.
     */
    private boolean mIsFirstUse = false;

    /**
     * Bounds for both wheels in the blood-pressure range dialogs. A stored value outside 0..300
     * starts its wheel at the midpoint, 150.
     */
    private final int BP_SYS_MIN_PICKER_MIN = 0;
    private final int BP_SYS_MIN_PICKER_MAX = 300;
    private final int BP_SYS_MAX_PICKER_MIN = 0;
    private final int BP_SYS_MAX_PICKER_MAX = 300;

    private final int BP_DIA_MIN_PICKER_MIN = 0;
    private final int BP_DIA_MIN_PICKER_MAX = 300;
    private final int BP_DIA_MAX_PICKER_MIN = 0;
    private final int BP_DIA_MAX_PICKER_MAX = 300;

    private TextView mWarningBpSysRangeText = null;
    private TextView mWarningBpDiaRangeText = null;

    /**
     * Blood-pressure warning ranges as currently edited. refreshUI loads them from UserConfigs,
     * and every save path writes them back before it branches on first use or BLE state.
     */
    private int mBpSysMinValue = 0;
    private int mBpSysMaxValue = 0;
    private int mBpDiaMinValue = 0;
    private int mBpDiaMaxValue = 0;
    /**
     * Bytes of the saved picture. fileToByteArrayAndUpload sets this field before the cloud
     * request so the asynchronous response in getCloudUserProfile can attach the bytes. It is null
     * when the picture file could not be read.
     */
    private byte[] mByteArray = null;
    private NetworkInfo mNetworkInfo = null;


    /**
     * Sets up views, accessibility labels, display arrays and click handlers, but not the form
     * values. Those values come from refreshUI, which onResume calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Add color for status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_set_profile);

        // * Initialize UI   @{
        mBackButton = findViewById(R.id.back_button);
        mBackButton.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.return_description));
        TextView mTitle = findViewById(R.id.toolbar_set_profile_title);
        mTitle.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_tab_profile) + MainApplication.Companion.applicationContext().getResources().getString(R.string.title_description));
        mSaveButton = findViewById(R.id.save_button);
        // Save starts disabled. Text edits, confirmed pickers and refreshUI during first use
        // enable it. onResume treats the enabled state as a sign of unsaved edits and skips
        // reloading over them.
        mSaveButton.setEnabled(false);
        mSaveButton.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.save_text) + MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
        mUserPicture = findViewById(R.id.user_picture);
        mUserPicture.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.edit_personal_photo));
        TextView mAccountTitle = findViewById(R.id.user_account);
        mAccountTitle.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.toolbar_title_setting_account) + MainApplication.Companion.applicationContext().getResources().getString(R.string.title_description));
        mUserNameText = findViewById(R.id.user_name);
        mUserNameText.setAccessibilityDelegate(ADAUtlisKt.accessibilityDelegate(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_name_hint) + ", "
                + MainApplication.Companion.applicationContext().getResources().getString(R.string.input_field_description)));
        mAccountName = findViewById(R.id.account_name);
        mAccountValue = findViewById(R.id.account_value);
        TextView personInfoTitle = findViewById(R.id.title_personal_info);
        personInfoTitle.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.toolbar_title_setting_persioninfo) + MainApplication.Companion.applicationContext().getResources().getString(R.string.title_description));
        mAgeText = findViewById(R.id.age_value);
        mGenderText = findViewById(R.id.gender_value);
        mHeightText = findViewById(R.id.height_value);
        mWeightText = findViewById(R.id.weight_value);
        mWearingHandText = findViewById(R.id.wearing_hand_value);
        TextView unitTitle = findViewById(R.id.title_unit);
        unitTitle.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.toolbar_title_setting_unit) + MainApplication.Companion.applicationContext().getResources().getString(R.string.title_description));
        mUnitText = findViewById(R.id.value_measure);
        // In the ECG build the whole account row is hidden, so its login and logout handlers below
        // cannot be reached through the screen.
        if (CheckUtils.INSTANCE.isECGVersion()) {
            findViewById(R.id.cl_user_account).setVisibility(View.GONE);
        }
        // Initialize UI @}

        mGenderArray = new String[] {
                getString(R.string.gender_female),
                getString(R.string.gender_male),
        };

        mHeightUnitArray = new String[] {
                getString(R.string.unit_cm),
                getString(R.string.unit_inch),
        };

        mWeightUnitArray = new String[] {
                getString(R.string.unit_kg),
                getString(R.string.unit_pound),
        };

        mWearingHandArray = new String[] {
                getString(R.string.wearing_hand_left),
                getString(R.string.wearing_hand_right),
        };

        mUnitArray = new String[] {
                getString(R.string.unit_of_imperial),
                getString(R.string.unit_of_metric),
        };

        mActivity = this;

        mUserConfigs = UserConfigs.getInstance();
        //Check local login information
        if (mUserConfigs.getUserTicket().isEmpty()) {
            mAccountName.setText(R.string.toolbar_title_setting_loginname);
            mAccountValue.setText(R.string.toolbar_title_setting_login);
            mAccountValue.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.not_login) + MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
        } else {
            mAccountName.setText(mUserConfigs.getUserAccount());
            mAccountName.setContentDescription(mUserConfigs.getUserAccount());
            mAccountValue.setText(R.string.toolbar_title_setting_logout);
            mAccountValue.setContentDescription(mUserConfigs.getUserAccount() + MainApplication.Companion.applicationContext().getResources().getString(R.string.already_login) + MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
            refreshBackupStatus();
        }

        ConnectivityManager connectManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = connectManager.getActiveNetworkInfo();


        mAccountValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login leaves this page for PrivacyPolicyActivity, passing an extra that names
                // this profile page as the entry point, and then finishes this activity.
                if (mUserConfigs.getUserTicket().isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra(
                            PrivacyPolicyActivity.ENTER_PAGE_LOGIN_TAG,
                            PrivacyPolicyActivity.ENTER_PAGE_LOGIN_PROFILE);
                    intent.setClass(view.getContext(), PrivacyPolicyActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(
                            SetProfileActivity.this)
                            .setTitle(getString(R.string.backup_login_page_logout_title))
                            .setMessage(getString(R.string.backup_login_page_logout_message))
                            .setPositiveButton(
                                    R.string.button_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Logout clears the stored login configuration and
                                            // marks the app as logged out. It switches the row
                                            // back to the login label and calls the repository's
                                            // three updateAllUpload methods with false, for daily,
                                            // raw historic and raw exercise data.
                                            mUserConfigs.logoutClearConfigs();
                                            mUserConfigs.setAppIsLogin(false);
                                            mAccountName.setText(R.string.toolbar_title_setting_loginname);
                                            mAccountValue.setText(R.string.toolbar_title_setting_login);
                                            mAccountValue.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.not_login) + MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
                                            DailyDataRepository dailyDataRepository = new DailyDataRepository(mActivity);
                                            dailyDataRepository.updateAllUploadFromDailyData(false);
                                            dailyDataRepository.updateAllUploadFromRawHistoricDbData(false);
                                            dailyDataRepository.updateAllUploadFromRawExerciseDbData(false);
                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.m_btn_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                            .create();
                    dialog.show();
                    // Button colours are set only after show(), because AlertDialog creates its
                    // buttons at that point. Every dialog in this class follows the same order.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
                }
            }
        });

        mAgeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created on the first tap only if refreshUI has not already built
                // one. Clearing focus takes the cursor out of the name field whenever a picker
                // opens.
                if (null == mDatePickerDialog) {
                    resetDatePicker();
                }
                mDatePickerDialog.show();
                mUserNameText.clearFocus();
            }
        });

        mGenderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderPickerDialog();
                mUserNameText.clearFocus();
            }
        });

        mHeightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHeightPickerDialog();
                mUserNameText.clearFocus();
            }
        });

        mWeightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeightPickerDialog();
                mUserNameText.clearFocus();
            }
        });

        mWearingHandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWearingHandPickerDialog();
                mUserNameText.clearFocus();
            }
        });

        mUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnitPickerDialog();
            }
        });

        // Initialize UI data.

        UserConfigs userConfigs = UserConfigs.getInstance();

        // An empty stored name leaves the field's hint and the generic accessibility text set
        // above in place.
        String userName = userConfigs.getUserProfileName();
        if (0 < userName.length()) {
            mUserNameText.setText(userName);
            mUserNameText.setAccessibilityDelegate(ADAUtlisKt.accessibilityDelegate(getResources().getString(R.string.user_name_hint) + ", " + userName));
        }

        mGetPhoto = new GetPhoto(this);

        // * Add events  @{
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //to activity: TargetActivity
                saveUserInfo();
                // mIsFirstUse is read at click time, after onCreate has set it further down.
                // saveUserInfo does not wait for the watch, so the page finishes straight away on
                // every path.
                if (mIsFirstUse) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), TargetActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        mUserPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
            }
        });

        // The watcher is added after the stored name has been put into the field, so only edits
        // made by the user enable saving.
        mUserNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged");
                mSaveButton.setEnabled(true);
                mSaveButton.setTextColor(getResources().getColor(R.color.white));
            }
            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged");
            }
        });
        // Add events @}

        mIsFirstUse = userConfigs.getAppFirstUse();
        // During first use the back arrow is hidden, and the hardware back key is handled by
        // onBackPressed instead.
        if (mIsFirstUse) {
            Log.d(TAG, "[onCreate] It's FirstUse.");
            mBackButton.setVisibility(View.INVISIBLE);
        }

        mWarningBpSysRangeText = findViewById(R.id.bp_sys_value);
        mWarningBpDiaRangeText = findViewById(R.id.bp_dia_value);

        mWarningBpSysRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarningBloodPressureSysPickerDialog();
            }
        });
        mWarningBpDiaRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarningBloodPressureDiaPickerDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the picture each time the page becomes visible. When a picture exists, this also
        // starts the cloud upload path.
        updateImages();

        // java.util.Observable ignores an observer that is already registered, so adding on every
        // resume does not stack callbacks. onPause removes both observers.
        CloudBackupStatus.getInstance().addObserver(this);
        BleStatus.getInstance().addObserver(this);

        // Registration happens before this early return, so status updates still arrive while
        // unsaved edits are kept. Reloading here would overwrite pending edits, for instance when
        // the user comes back from the camera or gallery with changes not yet saved.
        if (mSaveButton.isEnabled()) {
            return;
        }
        refreshUI();

        UserConfigs userConfigs = UserConfigs.getInstance();
        // Outside first use the watch is asked for its stored user info. When BleStatus reports
        // SYNC_GET_USER_INFO_DONE, update posts message 1 and refreshUI runs again with the
        // returned data.
        if (!userConfigs.getAppFirstUse()) {
            CommandMessage commandMessage = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_GET_USER_INFO);
            CommandQueue.getInstance().add(commandMessage);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Observers are removed while the page is not in front, so no refresh messages are posted
        // for a paused page. onResume adds them back and reloads.
        CloudBackupStatus.getInstance().deleteObserver(this);
        BleStatus.getInstance().deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During first use, back leads to the Introduction screen rather than to whatever lies
        // below in the task, and this page finishes.
        if (mIsFirstUse) {
            Intent tmpIntent = new Intent();
            tmpIntent.setClass(this, Introduction.class);
            startActivity(tmpIntent);
            finish();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void update(Observable observable, Object objNotifyType) {
        // update only posts to mRefreshHandler, so the view work runs on the handler's thread
        // whichever thread sends the notification. What 0 refreshes the account row and what 1
        // reloads the form; any other BleStatus notify type is ignored.
        if (observable instanceof CloudBackupStatus) {
            mRefreshHandler.sendEmptyMessage(0);
        } else if (observable instanceof BleStatus) {
            if (objNotifyType == BleStatus.NOTIFY_TYPE.SYNC_GET_USER_INFO_DONE) {
                mRefreshHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Static, and holding the activity through a weak reference, so queued messages do not keep a
     * destroyed activity alive. If the reference has been cleared, the message does nothing. Any
     * what other than 0 reloads the form.
     */
    private static class RefreshHandler extends Handler {
        private final WeakReference<SetProfileActivity> mActivity;

        public RefreshHandler(SetProfileActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetProfileActivity activity = mActivity.get();
            switch (msg.what) {
                case 0:
                    if (activity != null)
                        activity.refreshBackupStatus();
                    break;
                default:
                    if (activity != null)
                        activity.refreshUI();
                    break;
            }
        }
    }

    /**
     * Created during construction on the main thread with the implicit-looper Handler constructor,
     * so handleMessage runs on the main looper.
     */
    private final Handler mRefreshHandler = new RefreshHandler(this);

    /**
     * While CloudBackupStatus reports a backup, the login/logout row and its arrow turn grey and
     * the row is disabled, so the account cannot change mid-backup. Otherwise both return to white
     * and the row is enabled again.
     */
    private void refreshBackupStatus() {
        if (CloudBackupStatus.getInstance().isBackingUp()) {
            mAccountValue.setTextColor(getResources().getColor(R.color.gray));
            mAccountValue.setEnabled(false);
            ImageView imgArrowAccount = findViewById(R.id.img_arrow_account);
            imgArrowAccount.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
            imgArrowAccount.setColorFilter(getResources().getColor(R.color.gray));
        } else {
            mAccountValue.setTextColor(getResources().getColor(R.color.white));
            mAccountValue.setEnabled(true);
            ImageView imgArrowAccount = findViewById(R.id.img_arrow_account);
            imgArrowAccount.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
            imgArrowAccount.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    /**
     * Loads the form from the database row keyed by the paired watch's serial number, plus values
     * from UserConfigs. In first use the query result is replaced by an empty UserInfo02 with id
     * "--". When no row exists, a fresh UserInfo02 for that serial is used. Only
     * NullPointerException is caught here.
     */
    private void refreshUI() {
        try {
            UserConfigs userConfigs = UserConfigs.getInstance();
            DailyDataRepository dailyDataRepository = new DailyDataRepository(this);
            UserInfo02 userInfo = dailyDataRepository.queryUserInfoEntityByDeviceId(userConfigs.getPairedWatchSerialNumber());
            if (userConfigs.getAppFirstUse()) {
                userInfo = new UserInfo02();
                userInfo.setDeviceId("--");
            } else if (userInfo == null) {
                userInfo = new UserInfo02();
                userInfo.setDeviceId(userConfigs.getPairedWatchSerialNumber());
            }
            // The birthday is stored as a yyyymmdd integer. Example: for 19850704, the year is
            // 19850704 / 10000 = 1985, the remainder 19850704 % 10000 = 704, the month is 704 /
            // 100 = 7 and the day is 704 % 100 = 4, so the string becomes 1985/07/04.
            String year = String.format(Locale.getDefault(), "%04d", userInfo.getBirthday()/10000);
            String month = String.format(Locale.getDefault(), "%02d", userInfo.getBirthday()%10000/100);
            String day = String.format(Locale.getDefault(), "%02d", userInfo.getBirthday()%10000%100);

            String birthday = year + "/" + month + "/" + day;
            mGenderValue = userInfo.getGender();

            // The unit comes from UserConfigs rather than the database row, while height and
            // weight come from the row. The suffixes shown therefore follow the stored unit
            // preference.
            mUnitValue = userConfigs.getUserProfileUnit();
            mHeightValue = userInfo.getHeight();
            mWeightValue = userInfo.getWeight();
            mWearingHandValue = userInfo.getHand();

            // The same calendar instance is reused, so the date picker, refreshUI and saveUserInfo
            // all work on one object.
            if (null == mBirthdayCalendar) {
                mBirthdayCalendar = Calendar.getInstance();
            }
            // The formatted string is always at least ten characters, so a parse is always
            // attempted. A parse failure is logged, and the calendar keeps its earlier value,
            // which is today's date if it was just created. A successful parse rebuilds the date
            // picker on the new date.
            try {
                if ((birthday != null) && (5 <= birthday.length())) {
                    mBirthdayCalendar.setTime(UserConfigs.SDF_BIRTHDAY.parse(birthday));
                    resetDatePicker();
                }
            } catch (Exception ex) {
                Log.e(TAG, "[loadData.setBirthday] ex: " + ex.toString());
            }
            mAgeText.setText(newAgeText(mBirthdayCalendar));
            mAgeText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_age) +
                    newAgeText(mBirthdayCalendar) +
                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));

            // Gender, hand and unit codes index the two-entry display arrays directly, so the
            // stored codes are expected to be 0 or 1.
            mGenderText.setText(mGenderArray[mGenderValue]);
            mGenderText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_gender) +
                    mGenderArray[mGenderValue] +
                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));

            // Height and weight are truncated for display, not rounded, so 170.9 shows as 170. The
            // suffix index picks cm or kg when the unit is metric and the other entry when it is
            // imperial.
            mHeightText.setText(((int) mHeightValue) + " " + mHeightUnitArray[(1 == mUnitValue) ? 0 : 1] );
            mHeightText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_height) +
                    ((int) mHeightValue) + " " + mHeightUnitArray[(1 == mUnitValue) ? 0 : 1] +
                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));

            mWeightText.setText(((int) mWeightValue) + " " + mWeightUnitArray[(1 == mUnitValue) ? 0 : 1] );
            mWeightText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_weight) +
                    ((int) mWeightValue) + " " + mWeightUnitArray[(1 == mUnitValue) ? 0 : 1] +
                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));

            mWearingHandText.setText(mWearingHandArray[mWearingHandValue]);
            mWearingHandText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_wearing_hand) +
                    mWearingHandArray[mWearingHandValue] +
                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));

            mUnitText.setText(mUnitArray[mUnitValue]);
            mUnitText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.toolbar_title_setting_unit_metric) +
                    mUnitArray[mUnitValue] +
                    MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));

            // warning bp range
            mBpSysMinValue = userConfigs.getWatchParamBloodPressureSysRange_Min();
            mBpSysMaxValue = userConfigs.getWatchParamBloodPressureSysRange_Max();

            mBpDiaMinValue = userConfigs.getWatchParamBloodPressureDiaRange_Min();
            mBpDiaMaxValue = userConfigs.getWatchParamBloodPressureDiaRange_Max();

            mWarningBpSysRangeText.setText(mBpSysMinValue + " - " + mBpSysMaxValue);
            mWarningBpDiaRangeText.setText(mBpDiaMinValue + " - " + mBpDiaMaxValue);

            // First use enables saving at once so the shown defaults can be accepted. Otherwise
            // the freshly loaded form has nothing to save, and the button stays grey.
            if (userConfigs.getAppFirstUse()) {
                mSaveButton.setEnabled(true);
                mSaveButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                mSaveButton.setEnabled(false);
                mSaveButton.setTextColor(getResources().getColor(R.color.gray));
            }
        } catch (NullPointerException ne) {
            Log.e(TAG, "[loadData] ex: " + ne.toString());
        }
    }

    /**
     * Writes the name and blood-pressure ranges to UserConfigs first, so every later path keeps
     * them, including a failed watch write. The rest depends on state: first use stores everything
     * locally; otherwise the values go straight to the watch when it is idle, or to the database
     * plus a queued command when it is syncing. Any exception is logged.
     */
    private void saveUserInfo() {
        try {
            UserConfigs uc = UserConfigs.getInstance();

            uc.setUserProfileName(mUserNameText.getText().toString());
            uc.setWatchParamBloodPressureSysRange_Min(mBpSysMinValue);
            uc.setWatchParamBloodPressureSysRange_Max(mBpSysMaxValue);
            uc.setWatchParamBloodPressureDiaRange_Min(mBpDiaMinValue);
            uc.setWatchParamBloodPressureDiaRange_Max(mBpDiaMaxValue);

            // First use stores the profile in UserConfigs and in a database row with device id
            // "--". It then returns before the save-button reset at the end of the method, and the
            // caller finishes the page anyway.
            if (mIsFirstUse) {
                final Calendar tmpCalendar = mBirthdayCalendar;
                final int tmpGender = mGenderValue;
                final int tmpUnit = mUnitValue;
                final float tmpHeight = mHeightValue;
                // Unit 1 (metric) maps to height and weight unit index 0, and unit 0 maps to index
                // 1. This matches the order of mHeightUnitArray and mWeightUnitArray.
                final int tmpHeightUnit = (1 == tmpUnit) ? 0 : 1;
                final float tmpWeight = mWeightValue;
                final int tmpWeightUnit = (1 == tmpUnit) ? 0 : 1;
                final int tmpWearingHand = mWearingHandValue;

                // UserConfigs keeps the birthday as SDF_BIRTHDAY text, while the database row gets
                // the yyyymmdd integer built below.
                String tmpBirthday = UserConfigs.SDF_BIRTHDAY.format(tmpCalendar.getTime());
                Log.v(TAG, String.format("[saveUserInfo] IsFirstUse : Bir=%s Gen=%d.", tmpBirthday, tmpGender));
                uc.setUserProfileBirthday(tmpBirthday);
                uc.setUserProfileGender(tmpGender);
                uc.setUserProfileHeight(tmpHeight, tmpHeightUnit);
                uc.setUserProfileWeight(tmpWeight, tmpWeightUnit);
                uc.setUserProfileWearingHand(tmpWearingHand);
                uc.setUserProfileUnit(tmpUnit);

                UserInfo02 userInfo = new UserInfo02();
                userInfo.setDeviceId("--");
                userInfo.setGender(tmpGender);
                // Calendar.MONTH is zero-based, hence the + 1. Example: 15 March 1990 gives 1990 *
                // 10000 + 3 * 100 + 15 = 19900315.
                userInfo.setBirthday(tmpCalendar.get(Calendar.YEAR) * 10000 + (tmpCalendar.get(Calendar.MONTH) + 1) * 100 + tmpCalendar.get(Calendar.DATE));
                userInfo.setHeight(tmpHeight);
                userInfo.setWeight(tmpWeight);
                userInfo.setHand(tmpWearingHand);
                // The new object's getters are passed through, so max heart rate, target steps and
                // target calories go in as whatever a new UserInfo02 holds.
                RawDataToDbController_watch02.instance().saveUserDataToDb(this, userInfo.getDeviceId(), userInfo.getGender(), userInfo.getBirthday(),
                        userInfo.getHeight(), userInfo.getWeight(), userInfo.getHand(), userInfo.getMaxHeartRate(), userInfo.getTargetSteps(),
                        userInfo.getTargetCalories());

                Log.d(TAG, "[saveUserInfo] First saving.");
                return;
            } else {
                SetUserInfoWork setUserInfoWork = new SetUserInfoWork(this);

                //setNeedProgressDialog
                CustomProgressDialog progressDialog = new CustomProgressDialog(this);
                progressDialog.setMessage(getString(R.string.progress_wait));

                //getUserData
                Calendar calendar = mBirthdayCalendar;
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                int gender = mGenderValue;
                int unit = mUnitValue;
                // Height and weight stay floats here. The watch and the database receive them
                // truncated with (int), while UserConfigs receives the float together with its
                // unit index.
                float height = mHeightValue;
                int heightUnit = (1 == unit) ? 0 : 1;
                float weight = mWeightValue;
                int weightUnit = (1 == unit) ? 0 : 1;
                int wearingHand = mWearingHandValue;

                // Every value must be non-negative. Otherwise only the name and blood-pressure ranges set
                // above are saved.
                if ((0 <= year) && (0 <= month) && (0 <= day) && (0 <= gender)
                        && (0 <= height) && (0 <= heightUnit) && (0 <= weight) && (0 <= weightUnit)
                        && (0 <= wearingHand) && (0 <= unit)) {
                    // With no BLE sync running, the watch is written at once, and local storage is
                    // updated only from a successful reply. During a sync the database is written
                    // straight away and the command is queued instead.
                    if (!BleStatus.getInstance().isBleSyncing()) {
                        //setUserInfo
                        Watch02BleAPI.getInstance().setUserInfo(year, month, day, gender, (int)height, (int)weight, wearingHand, new BleWaitListener() {
                            @Override
                            public void onContinue(CommandMessage.ActionId actionId, Bundle
                                    bundle) {
                                // The watch reply can arrive after this page has finished. The
                                // values are still stored, but no toast is shown in that case.
                                final boolean isPageRunning = Watch02BleAPI.getInstance().isRunning(SetProfileActivity.this);
                                // Success means a non-null bundle whose ble_response_result equals
                                // the SUCCESS ordinal. Only a success updates the database row,
                                // the profile fields in UserConfigs and the cloud.
                                if (bundle != null &&
                                        bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal()) {
                                    DailyDataRepository dailyDataRepository = new DailyDataRepository(getApplicationContext());
                                    UserInfo02 userInfo = dailyDataRepository.queryUserInfoEntityByDeviceId(uc.getPairedWatchSerialNumber());
                                    // When no row exists for the paired watch, a new one is built
                                    // with 0 for the three trailing fields. saveUserDataToDb
                                    // receives these as max heart rate, target steps and target
                                    // calories. An existing row keeps its own values for them.
                                    if (userInfo == null) {
                                        userInfo = new UserInfo02(uc.getPairedWatchSerialNumber(), gender, year * 10000 + month * 100 + day,
                                                (int)height, (int)weight, wearingHand, 0, 0, 0);
                                    } else {
                                        userInfo.setGender(gender);
                                        userInfo.setBirthday(year * 10000 + month * 100 + day);
                                        userInfo.setHeight((int)height);
                                        userInfo.setWeight((int)weight);
                                        userInfo.setHand(wearingHand);
                                    }
                                    RawDataToDbController_watch02.instance().saveUserDataToDb(getApplicationContext(), userInfo.getDeviceId(),
                                            userInfo.getGender(), userInfo.getBirthday(), userInfo.getHeight(), userInfo.getWeight(), userInfo.getHand(),
                                            userInfo.getMaxHeartRate(), userInfo.getTargetSteps(), userInfo.getTargetCalories());

                                    // A fresh Calendar for today is set to the saved year, month
                                    // and day only so the birthday string can be formatted. month
                                    // - 1 undoes the + 1 applied earlier.
                                    Calendar tmpCalendar = Calendar.getInstance();
                                    tmpCalendar.set(Calendar.YEAR, year);
                                    tmpCalendar.set(Calendar.MONTH, month - 1);
                                    tmpCalendar.set(Calendar.DATE, day);
                                    String tmpBirthday = UserConfigs.SDF_BIRTHDAY.format(tmpCalendar.getTime());
                                    uc.setUserProfileBirthday(tmpBirthday);
                                    uc.setUserProfileGender(gender);
                                    uc.setUserProfileHeight(height, heightUnit);
                                    uc.setUserProfileWeight(weight, weightUnit);
                                    uc.setUserProfileWearingHand(wearingHand);
                                    uc.setUserProfileUnit(unit);
                                    // The upload runs only after the watch confirms, so a failed
                                    // watch write never reaches the cloud.
                                    fileToByteArrayAndUpload();
                                } else if (isPageRunning) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SetProfileActivity.this, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        Log.d(TAG, "saveUserDataToDb and set queue: ");

                        // In this path only the unit joins the name and blood-pressure ranges in
                        // UserConfigs. The other fields go to the database row of the paired
                        // watch, and the queued command carries only its action id.
                        uc.setUserProfileUnit(unit);

                        // Uses the same yyyymmdd encoding as above. An existing row passes on its
                        // max heart rate and targets, and a row that does not exist yet gets zeros
                        // for them.
                        int birthDay = year * 10000 + month * 100 + day;
                        DailyDataRepository dailyDataRepository = new DailyDataRepository(MainApplication.Companion.applicationContext());
                        UserInfo02 userInfo = dailyDataRepository.queryUserInfoEntityByDeviceId(mUserConfigs.getPairedWatchSerialNumber());
                        if (userInfo == null) {
                            RawDataToDbController_watch02.instance().saveUserDataToDb(MainApplication.Companion.applicationContext(),
                                    mUserConfigs.getPairedWatchSerialNumber(), gender, birthDay, (int) height, (int) weight, wearingHand, 0, 0, 0);
                        } else {
                            Log.d(TAG, "saveUserInfo: mGender = " + gender);
                            RawDataToDbController_watch02.instance().saveUserDataToDb(MainApplication.Companion.applicationContext(),
                                    mUserConfigs.getPairedWatchSerialNumber(), gender, birthDay, (int) height, (int) weight, wearingHand,
                                    userInfo.getMaxHeartRate(), userInfo.getTargetSteps(), userInfo.getTargetCalories());
                        }

                        CommandMessage commandMessage = new CommandMessage(CommandMessage.ActionId.BT_COMMAND_SET_USER_INFO);
                        CommandQueue.getInstance().add(commandMessage);
                        // This path uploads straight away, without waiting for the queued command
                        // to reach the watch.
                        fileToByteArrayAndUpload();
                    }
                } else {
                    // Month and both unit indices can never be negative here, so whether this
                    // branch is taken depends on the other values.
                    Log.d(TAG, "[doInBg] Data range error... Skip setUserInfoWork");
                }
            }
            // Reached after either non-first-use branch. The name field loses focus and save turns
            // grey until the next edit.
            mUserNameText.clearFocus();
            mSaveButton.setEnabled(false);
            mSaveButton.setTextColor(getResources().getColor(R.color.gray));
        } catch (Exception ex) {
            Log.e(TAG, "[saveUserInfo] ex: " + ex.toString());
        }
    }

    /**
     * Returns the app-specific image folder with a trailing slash, creating it if needed. With
     * external storage mounted, the path sits under getExternalFilesDir given the MEDIA_MOUNTED
     * string as its type; otherwise it sits under the external cache directory. Every picture read
     * and write in this class builds its path here.
     */
    private String getImageFolderPath() {
        String folderPath =
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        ? getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath()
                        : getExternalCacheDir().getAbsolutePath();

        folderPath += "/images/";
        try {
            File folder = new File(folderPath);
            if (true != folder.exists()) {
                Log.d(TAG, "[getImageFolderPath] Folder doesn't exist.");
                folder.mkdirs();
            }
        } catch (Exception ex) {
            Log.e(TAG, "[getImageFolderPath] ex: " + ex.toString());
        }

        return folderPath;
    }

    private void cropImageUri() {
        ContentValues values = new ContentValues();
        // An empty MediaStore row gives the crop activity a content URI to write into.
        // onActivityResult reads it back under GetPhoto.REQUEST_CODE_CROP.
        mCropImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // GetPhoto builds the crop intent from the picked source, the target row and the picture
        // view's current width in pixels.
        Intent intent = mGetPhoto.cropSquareImage(mPickImageUri, mCropImageUri, mUserPicture.getWidth());
        try {
            // If starting the crop throws SecurityException, the round mask is applied to the
            // uncropped pick in a serial task instead, and no crop result will arrive.
            startActivityForResult(intent, GetPhoto.REQUEST_CODE_CROP);
        } catch (SecurityException ex) {
            CropRoundImageWork cropRoundImageWork = new CropRoundImageWork(this, mGetPhoto, mPickImageUri);
            SerialTaskManager.getInstance().execute(cropRoundImageWork);
        }
    }

    /**
     * Every handled branch ends in CropRoundImageWork, which writes the round picture and then
     * calls updateImages; camera and gallery results reach it through cropImageUri. A cancelled
     * camera or gallery pick shows a failure toast, while a cancelled crop still rounds the
     * uncropped pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CropRoundImageWork cropRoundImageWork = null;
        switch (requestCode) {
            case GetPhoto.REQUEST_CODE_CAMERA: // Photo taken by camera
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to the temp file whose URI showChoosePhotoDialog passed in,
                    // so the source is rebuilt from that same path rather than read from the
                    // result intent.
                    mPickImageUri = Uri.fromFile(new File(getImageFolderPath() + TEMP_USER_IMAGE_FILE_NAME));
                    cropImageUri();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                }
                break;
            case GetPhoto.REQUEST_CODE_GALLERY: // Photo picked from gallery
                if (resultCode == Activity.RESULT_OK) {
                    // For a gallery pick, the image URI comes from the result intent's data.
                    Uri selectedImage = intent.getData();
                    Log.d(TAG, "selectedImage uri: " + selectedImage);
                    mPickImageUri = selectedImage;
                    cropImageUri();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.load_data_fail), Toast.LENGTH_LONG).show();
                }
                break;
            case GetPhoto.REQUEST_CODE_CROP: // Square crop finished
                if (resultCode == Activity.RESULT_OK) {
                    cropRoundImageWork = new CropRoundImageWork(this, mGetPhoto, mCropImageUri);
                } else {
                    Log.d(TAG, "Can not find output image uri");
                    cropRoundImageWork = new CropRoundImageWork(this, mGetPhoto, mPickImageUri);
                }
                SerialTaskManager.getInstance().execute(cropRoundImageWork);
                break;
        }
    }

    /**
     * Offers camera and gallery, plus a delete entry only when the saved round picture exists, so
     * indexes 0, 1 and 2 always mean camera, gallery and delete. The list cannot be dismissed with
     * back or an outside touch; only its neutral Cancel button closes it without a choice.
     */
    private void showChoosePhotoDialog() {
        String mFilePath = getImageFolderPath();
        File file = new File(mFilePath + USER_IMAGE_FILE_NAME);
        String[] mChoosePhotoArr = file.exists() ? new String[] {
                getResources().getString(R.string.image_take_photo),
                getResources().getString(R.string.image_choose_from_gallery),
                getResources().getString(R.string.medicine_delete_dialog_title)
        } : new String[] {
                getResources().getString(R.string.image_take_photo),
                getResources().getString(R.string.image_choose_from_gallery)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setItems(
                mChoosePhotoArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: { // Take photo
                                String mFilePath = getImageFolderPath() + TEMP_USER_IMAGE_FILE_NAME;
                                Log.v(TAG, String.format("[showChoosePhotoDialog] FilePath = %s.",
                                        String.valueOf(mFilePath)));
                                File f = new File(mFilePath);
                                if (f.exists()) {
                                    Log.d(TAG, "[showChoosePhotoDialog] tempFile already exists.");
                                }
                                // An existing temp file is only logged. The camera is pointed at
                                // the same path, and onActivityResult reads the picture from
                                // there.
                                mGetPhoto.getByCamera(Uri.fromFile(f));
                            }
                            break;
                            case 1: { // Select photo
                                mGetPhoto.getFromGallery();
                            }
                            break;
                            case 2: { // Delete photo
                                AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
                                builder.setMessage(getString(R.string.medicine_delete_dialog_title)
                                        + getString(R.string.medication_photo) + "?");
                                builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String mFilePath = getImageFolderPath();
                                        File file = new File(mFilePath + USER_IMAGE_FILE_NAME);
                                        // Deleting removes the saved file and resets the view to
                                        // the default account icon. If the file is already gone,
                                        // the view is left as it is.
                                        if (file.exists()) {
                                            file.delete();
                                            mUserPicture.setImageResource(R.drawable.ic_account);
                                        }
                                    }
                                }).setNegativeButton(R.string.button_cancel, null);
                                AlertDialog deleteDialog = builder.create();
                                deleteDialog.show();
                                deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
                                deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
                            }
                            break;
                            default: {
                                Log.w(TAG, "[showChoosePhotoDialog] Not handled case.");
                            }
                            break;
                        }
                    }
                }).setNeutralButton(R.string.m_btn_cancel, null);
        builder.show();
    }

    /**
     * Shows the saved round picture when the file decodes, then starts the cloud upload path. When
     * there is no file, the current image stays in place.
     */
    private void updateImages() {
        try {
            Bitmap uImg = loadImage(USER_IMAGE_FILE_NAME);
            if (uImg == null) {
                Log.d(TAG, "[onCreate] UserImage not found.");
            } else {
                android.view.ViewGroup.LayoutParams laypara =
                        findViewById(R.id.user_picture).getLayoutParams();
                mUserPicture.setImageBitmap(uImg);
                fileToByteArrayAndUpload();
            }
        } catch (Exception ex) {
            Log.e(TAG, "[updateImages] ex: " + ex.toString());
        }
    }

    /**
     * Returns null when the file does not exist, when BitmapFactory cannot decode it, or on any
     * exception.
     */
    private Bitmap loadImage(String fileName) {
        try {
            String mFilePath = getImageFolderPath() + fileName;
            Log.v(TAG, String.format("[loadImage] FilePath = %s.", mFilePath));
            File f = new File(mFilePath);
            if (f.exists()) {
                return BitmapFactory.decodeFile(f.getAbsolutePath());
            } else {
                Log.d(TAG, "[loadImage] Image doesn't exist.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "[loadImage] ex: " + ex.toString());
        }
        return null;
    }

    /**
     * Rebuilds the birthday dialog around mBirthdayCalendar, creating that calendar for today when
     * none exists. The custom OK button copies the picker's date into the calendar, refreshes the
     * age text and enables saving.
     */
    private void resetDatePicker() {
        if (null == mBirthdayCalendar) {
            Log.w(TAG, "[resetDatePicker] Null BirthCal.");
            mBirthdayCalendar = Calendar.getInstance();
        }
        mDatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mBirthdayCalendar.set(Calendar.YEAR, year);
                mBirthdayCalendar.set(Calendar.MONTH, month);
                mBirthdayCalendar.set(Calendar.DATE, dayOfMonth);
                mAgeText.setText(newAgeText(mBirthdayCalendar));
                mAgeText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_age) +
                        newAgeText(mBirthdayCalendar) +
                        MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
            }
        }, mBirthdayCalendar.get(Calendar.YEAR),
                mBirthdayCalendar.get(Calendar.MONTH),
                mBirthdayCalendar.get(Calendar.DATE));
        mDatePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mBirthdayCalendar.set(Calendar.YEAR, mDatePickerDialog.getDatePicker().getYear());
                        mBirthdayCalendar.set(Calendar.MONTH, mDatePickerDialog.getDatePicker().getMonth());
                        mBirthdayCalendar.set(Calendar.DATE, mDatePickerDialog.getDatePicker().getDayOfMonth());
                        mAgeText.setText(newAgeText(mBirthdayCalendar));
                        mAgeText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_age) +
                                newAgeText(mBirthdayCalendar) +
                                MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
                        mSaveButton.setEnabled(true);
                        mSaveButton.setTextColor(getResources().getColor(R.color.white));
                    }
                });
        try {
            // The maximum date is set to now, so a birthday in the future cannot be picked here.
            Calendar c = Calendar.getInstance();// Today
            mDatePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        } catch (Exception ex) {
            Log.e(TAG, "[resetDatePicker] ex: " + ex.toString());
        }
    }

    /**
     * mGenderValue follows the wheel as it turns. Confirm re-checks the range, falls back to 0 if
     * needed, and updates the text and the save button.
     */
    private void showGenderPickerDialog() {
        try {
            View picker = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
            NumberPicker numberPicker = picker.findViewById(R.id.number_picker);
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(mGenderArray.length - 1);
            // A stored gender outside the array opens the wheel at 0.
            numberPicker.setValue(
                    (0 <= mGenderValue && mGenderArray.length > mGenderValue) ? (mGenderValue) : 0);

            numberPicker.setDisplayedValues(mGenderArray);
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    mGenderValue = newVal;
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
            builder.setTitle(getString(R.string.user_gender));
            builder.setView(picker);
            builder.setPositiveButton(R.string.button_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if ((0 > mGenderValue) || (mGenderArray.length <= mGenderValue)) {
                                mGenderValue = 0;
                            }
                            mGenderText.setText(mGenderArray[mGenderValue]);
                            mGenderText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_gender) +
                                    mGenderArray[mGenderValue] +
                                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
                            mSaveButton.setEnabled(true);
                            mSaveButton.setTextColor(getResources().getColor(R.color.white));
                        }
                    }).setNegativeButton(R.string.button_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        } catch (Exception ex) {
            Log.e(TAG, "[showGenderPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * The wheel works in the current unit: 50..272 when mUnitValue is 1, and the rounded inch
     * bounds otherwise. A stored value outside that span starts at the midpoint; for example, a
     * height of 0 in centimetre mode opens at (50 + 272) / 2 = 161.
     */
    private void showHeightPickerDialog() {
        try {
            View picker = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
            final NumberPicker valuePicker = picker.findViewById(R.id.number_picker);
            valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            valuePicker.setWrapSelectorWheel(false);

            int minValue = (1 == mUnitValue) ? HEIGHT_MIN_CM : HEIGHT_MIN_INCH;
            int maxValue = (1 == mUnitValue) ? HEIGHT_MAX_CM : HEIGHT_MAX_INCH;
            valuePicker.setMinValue(minValue);
            valuePicker.setMaxValue(maxValue);

            int tmpValue = (int)mHeightValue;
            if ((tmpValue < minValue) || (maxValue < tmpValue)) {
                tmpValue = (minValue + maxValue) / 2;
            }
            valuePicker.setValue(tmpValue);

            AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
            builder.setTitle(getString(R.string.user_height));
            builder.setView(picker);
            builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirm stores the whole-number wheel value, so any fraction left by
                            // a unit conversion is dropped.
                            mHeightValue = valuePicker.getValue();
                            mHeightText.setText(((int) mHeightValue) + " " + mHeightUnitArray[(1 == mUnitValue) ? 0 : 1] );
                            mHeightText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_height) +
                                    ((int) mHeightValue) + " " + mHeightUnitArray[(1 == mUnitValue) ? 0 : 1] +
                                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
                            mSaveButton.setEnabled(true);
                            mSaveButton.setTextColor(getResources().getColor(R.color.white));
                        }
                    }).setNegativeButton(R.string.button_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        } catch (Exception ex) {
            Log.e(TAG, "[showHeightPickerDialog] ex: " + ex.toString());
        }
    }

    private void showWeightPickerDialog() {
        try {
            View picker = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
            final NumberPicker valuePicker = picker.findViewById(R.id.number_picker);
            valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            valuePicker.setWrapSelectorWheel(false);

            // Same midpoint rule as for height: a weight of 0 in kilogram mode opens at (10 + 300)
            // / 2 = 155.
            int minValue = (1 == mUnitValue) ? WEIGHT_MIN_KG : WEIGHT_MIN_LBS;
            int maxValue = (1 == mUnitValue) ? WEIGHT_MAX_KG : WEIGHT_MAX_LBS;
            valuePicker.setMinValue(minValue);
            valuePicker.setMaxValue(maxValue);

            int tmpValue = (int)mWeightValue;
            if ((tmpValue < minValue) || (maxValue < tmpValue)) {
                tmpValue = (minValue + maxValue) / 2;
            }
            valuePicker.setValue(tmpValue);

            AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
            builder.setTitle(getString(R.string.user_weight));
            builder.setView(picker);
            builder.setPositiveButton(R.string.button_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mWeightValue = valuePicker.getValue();
                            mWeightText.setText(((int) mWeightValue) + " " + mWeightUnitArray[(1 == mUnitValue) ? 0 : 1]);
                            mWeightText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_weight) +
                                    ((int) mWeightValue) + " " + mWeightUnitArray[(1 == mUnitValue) ? 0 : 1] +
                                    MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
                            mSaveButton.setEnabled(true);
                            mSaveButton.setTextColor(getResources().getColor(R.color.white));
                        }
                    }).setNegativeButton(R.string.button_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        } catch (Exception ex) {
            Log.e(TAG, "[showWeightPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * A plain list with no confirm step. Tapping an entry applies it at once and enables saving.
     */
    private void showWearingHandPickerDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
            builder.setItems(mWearingHandArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mWearingHandValue = i;
                    if ((0 > mWearingHandValue) || (mWearingHandArray.length <= mWearingHandValue)) {
                        mWearingHandValue = 0;
                    }
                    mWearingHandText.setText(mWearingHandArray[mWearingHandValue]);
                    mWearingHandText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_wearing_hand) +
                            mWearingHandArray[mWearingHandValue] +
                            MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
                    mSaveButton.setEnabled(true);
                    mSaveButton.setTextColor(getResources().getColor(R.color.white));
                }
            }).setNegativeButton(R.string.button_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        } catch (Exception ex) {
            Log.e(TAG, "[showWearingHandPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * While the dialog is open, every wheel change converts height and weight between the two unit
     * systems and redraws them. The form therefore previews the new unit before Confirm is
     * pressed.
     */
    private void showUnitPickerDialog() {
        try {
            View picker = LayoutInflater.from(this).inflate(R.layout.user_picker_01, null);
            NumberPicker numberPicker = picker.findViewById(R.id.number_picker);
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(mUnitArray.length - 1);
            numberPicker.setValue(
                    (0 <= mUnitValue && mUnitArray.length > mUnitValue) ? (mUnitValue) : 0);

            // Captured before any conversion, so Cancel returns to these exact values and texts
            // rather than converting back.
            final int origUnit = mUnitValue;
            final float origHeight = mHeightValue;
            final float origWeight = mWeightValue;
            final CharSequence origHeightText = mHeightText.getText(), origHeightDesc = mHeightText.getContentDescription();
            final CharSequence origWeightText = mWeightText.getText(), origWeightDesc = mWeightText.getContentDescription();
            numberPicker.setDisplayedValues(mUnitArray);
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    mUnitValue = newVal;
                    // With two entries and wrapping off, each change flips the unit, so the
                    // direction follows newVal: 1 converts to metric and 0 to imperial. The values
                    // keep their fractions until a height or weight picker confirms.
                    if (1 == newVal) {
                        mHeightValue = CommonFunction.convertInchToCm(mHeightValue);
                        mWeightValue = CommonFunction.convertLbsToKg(mWeightValue);
                    } else {
                        mHeightValue = CommonFunction.convertCmToInch(mHeightValue);
                        mWeightValue = CommonFunction.convertKgToLbs(mWeightValue);
                    }
                    mHeightText.setText(((int) mHeightValue) + " " + mHeightUnitArray[(1 == mUnitValue) ? 0 : 1] );
                    mHeightText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_height) +
                            ((int) mHeightValue) + " " + mHeightUnitArray[(1 == mUnitValue) ? 0 : 1] +
                            MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
                    mWeightText.setText(((int) mWeightValue) + " " + mWeightUnitArray[(1 == mUnitValue) ? 0 : 1] );
                    mWeightText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.user_weight) +
                            ((int) mWeightValue) + " " + mWeightUnitArray[(1 == mUnitValue) ? 0 : 1] +
                            MainApplication.Companion.applicationContext().getResources().getString(R.string.input_frame_description));
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
            builder.setTitle(getString(R.string.user_unit_of_measure));
            builder.setView(picker);
            builder.setPositiveButton(R.string.button_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirm only re-checks the index and updates the unit label. Height
                            // and weight were already converted by the change listener.
                            if ((0 > mUnitValue) || (mUnitArray.length <= mUnitValue)) {
                                mUnitValue = 0;
                            }
                            mUnitText.setText(mUnitArray[mUnitValue]);
                            mUnitText.setContentDescription(MainApplication.Companion.applicationContext().getResources().getString(R.string.toolbar_title_setting_unit_metric) +
                                    mUnitArray[mUnitValue] +
                                    MainApplication.Companion.applicationContext().getResources().getString(R.string.button_description));
                            mSaveButton.setEnabled(true);
                            mSaveButton.setTextColor(getResources().getColor(R.color.white));
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel restores the unit, values and texts shown before the dialog opened.
                            mUnitValue = origUnit;
                            mHeightValue = origHeight;
                            mWeightValue = origWeight;
                            mHeightText.setText(origHeightText);
                            mHeightText.setContentDescription(origHeightDesc);
                            mWeightText.setText(origWeightText);
                            mWeightText.setContentDescription(origWeightDesc);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xff009688);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xff009688);
        } catch (Exception ex) {
            Log.e(TAG, "[showUnitPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * Age in whole years: the year difference, less one when today's month and day come before
     * the birthday's. Example: year difference 30, born 20 July, today 10 April gives 29.
     */
    private String newAgeText(Calendar cal) {
        // Counts from the device's current date on each call. Birthdays chosen in the date picker
        // cannot lie in the future, because of its maximum date.
        Calendar today = Calendar.getInstance();// Today
        int iYear = (today.get(Calendar.YEAR) - cal.get(Calendar.YEAR));
        if (today.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH))) {
            iYear--;
        }
        return iYear + "";
    }

    /**
     * Permission chain for the photo menu: camera first, then storage, then showChoosePhotoDialog.
     * On API 23 and later a missing permission starts a request and returns, and
     * onRequestPermissionsResult continues the chain. Below API 23 permissions are granted at
     * install, so the menu opens at once.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 permission pop up
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = { Manifest.permission.CAMERA };// Requesting permission
                ActivityCompat.requestPermissions(
                        this, perms, REQUEST_PERMISSION_CAMERA);
                return;
            }
            checkStoragePermission();
        } else {
            // No permission - pop up is not needed
            showChoosePhotoDialog();
        }
    }

    /**
     * Both read and write storage must already be granted to skip the request, and both are
     * requested together.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE };

                ActivityCompat.requestPermissions(
                        this, perms, REQUEST_PERMISSION_STORAGE);
                return;
            }
            showChoosePhotoDialog();
        } else {
            // No permission - pop up is not needed
            showChoosePhotoDialog();
        }
    }


    /**
     * Continues the chain from checkCameraPermission: a granted camera moves on to storage, and
     * granted storage opens the menu. Each case checks only the first result, which for storage is
     * the read permission. A denial where no rationale should be shown leads to showDialog, and a
     * result array of unexpected length does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA: {
                if (1 == grantResults.length) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkStoragePermission();
                    } else {
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            showDialog("DIALOG_TYPE_REMINDER_CAMERA_PERMISSION");
                        }
                    }
                }
                break;
            }
            case REQUEST_PERMISSION_STORAGE: {
                if (2 == grantResults.length) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showChoosePhotoDialog();
                    } else {
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            showDialog("DIALOG_TYPE_REMINDER_STORAGE_PERMISSION");
                        }
                    }
                }
                break;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Builds a PermissionMessageDialog for the given type and attaches a callback that only logs
     * which reminder was confirmed.
     */
    private void showDialog(String dialogType) {
        PermissionMessageDialog dialog = new PermissionMessageDialog(this, dialogType);

        dialog.setCallback(
                new PermissionMessageDialog.MessageDialogListener() {
                    @Override
                    public void onConfirm(String mDialogType) {
                        switch (mDialogType) {
                            case "DIALOG_TYPE_REMINDER_CAMERA_PERMISSION": {
                                Log.d(TAG, "DIALOG_TYPE_REMINDER_CAMERA_PERMISSION confirm");
                                break;
                            }
                            case "DIALOG_TYPE_REMINDER_STORAGE_PERMISSION": {
                                Log.d(TAG, "DIALOG_TYPE_REMINDER_STORAGE_PERMISSION confirm");
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Two linked wheels for the systolic warning range, both 0..300. Moving min above max raises
     * the max wheel's lower bound to min and sets it there; moving max below min lowers the min
     * wheel's upper bound the same way. Example: with max at 110, turning min to 120 moves max to
     * 120.
     */
    private void showWarningBloodPressureSysPickerDialog() {
        try {
            View picker = LayoutInflater.from(this).inflate(R.layout.user_picker_03, null);
            final NumberPicker minValuePicker = picker.findViewById(R.id.min_value_picker);
            final NumberPicker maxValuePicker = picker.findViewById(R.id.max_value_picker);
            minValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            maxValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            minValuePicker.setWrapSelectorWheel(false);
            maxValuePicker.setWrapSelectorWheel(false);

            int bloodPressureSysMinPickerMin = BP_SYS_MIN_PICKER_MIN;
            int bloodPressureSysMinPickerMax = BP_SYS_MIN_PICKER_MAX;
            int bloodPressureSysMaxPickerMin = BP_SYS_MAX_PICKER_MIN;
            int bloodPressureSysMaxPickerMax = BP_SYS_MAX_PICKER_MAX;

            minValuePicker.setMinValue(bloodPressureSysMinPickerMin);
            minValuePicker.setMaxValue(bloodPressureSysMinPickerMax);
            maxValuePicker.setMinValue(bloodPressureSysMaxPickerMin);
            maxValuePicker.setMaxValue(bloodPressureSysMaxPickerMax);

            int bloodPressureSysMinValue = mBpSysMinValue;
            int bloodPressureSysMaxValue = mBpSysMaxValue;

            // Stored values outside the wheel bounds start at the midpoint, (0 + 300) / 2 = 150.
            if ((bloodPressureSysMaxValue < bloodPressureSysMaxPickerMin) || (bloodPressureSysMaxPickerMax < bloodPressureSysMaxValue)) {
                bloodPressureSysMaxValue = (bloodPressureSysMaxPickerMin + bloodPressureSysMaxPickerMax) / 2;
            }

            if ((bloodPressureSysMinValue < bloodPressureSysMinPickerMin) || (bloodPressureSysMinPickerMax < bloodPressureSysMinValue)) {
                bloodPressureSysMinValue = (bloodPressureSysMinPickerMin + bloodPressureSysMinPickerMax) / 2;
            }

            minValuePicker.setValue(bloodPressureSysMinValue);
            maxValuePicker.setValue(bloodPressureSysMaxValue);

            minValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int j) {
                    int minValue = j;
                    int maxValue = maxValuePicker.getValue();
                    if (minValue > maxValue) {
                        maxValuePicker.setMinValue(minValue);
                        maxValuePicker.setValue(minValue);
                    } else {
                        maxValuePicker.setMinValue(BP_SYS_MIN_PICKER_MIN);
                        maxValuePicker.setMaxValue(BP_SYS_MIN_PICKER_MAX);
                    }
                }
            });

            maxValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int j) {
                    int minValue = minValuePicker.getValue();
                    int maxValue = j;
                    if (maxValue < minValue) {
                        minValuePicker.setMaxValue(maxValue);
                        minValuePicker.setValue(maxValue);
                    } else {
                        minValuePicker.setMinValue(BP_SYS_MAX_PICKER_MIN);
                        minValuePicker.setMaxValue(BP_SYS_MAX_PICKER_MAX);
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
            builder.setTitle(R.string.user_warn_bp_sys);
            builder.setView(picker);
            builder.setPositiveButton(R.string.button_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirm stores both wheel values and shows them as min -
                                    // max, for example 90 - 140. Cancel leaves the fields
                                    // untouched.
                                    mBpSysMinValue = minValuePicker.getValue();
                                    mBpSysMaxValue = maxValuePicker.getValue();
                                    String displayText = mBpSysMinValue + " - " + mBpSysMaxValue;
                                    mWarningBpSysRangeText.setText(displayText);
                                    mSaveButton.setEnabled(true);
                                    mSaveButton.setTextColor(getResources().getColor(R.color.white));
                                }
                            }).setNegativeButton(R.string.button_cancel, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        } catch (Exception ex) {
            Log.e(TAG, "[showWarningBpDiaPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * Uses the same linked-wheel logic as the systolic dialog, for the diastolic warning range.
     */
    private void showWarningBloodPressureDiaPickerDialog() {
        try {
            View picker = LayoutInflater.from(this).inflate(R.layout.user_picker_03, null);
            final NumberPicker minValuePicker = picker.findViewById(R.id.min_value_picker);
            final NumberPicker maxValuePicker = picker.findViewById(R.id.max_value_picker);
            minValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            maxValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            minValuePicker.setWrapSelectorWheel(false);
            maxValuePicker.setWrapSelectorWheel(false);

            int bloodPressureDiaMinPickerMin = BP_DIA_MIN_PICKER_MIN;
            int bloodPressureDiaMinPickerMax = BP_DIA_MIN_PICKER_MAX;
            int bloodPressureDiaMaxPickerMin = BP_DIA_MAX_PICKER_MIN;
            int bloodPressureDiaMaxPickerMax = BP_DIA_MAX_PICKER_MAX;

            minValuePicker.setMinValue(bloodPressureDiaMinPickerMin);
            minValuePicker.setMaxValue(bloodPressureDiaMinPickerMax);
            maxValuePicker.setMinValue(bloodPressureDiaMaxPickerMin);
            maxValuePicker.setMaxValue(bloodPressureDiaMaxPickerMax);

            int bloodPressureDiaMinValue = mBpDiaMinValue;
            int bloodPressureDiaMaxValue = mBpDiaMaxValue;

            if ((bloodPressureDiaMaxValue < bloodPressureDiaMaxPickerMin) || (bloodPressureDiaMaxPickerMax < bloodPressureDiaMaxValue)) {
                bloodPressureDiaMaxValue = (bloodPressureDiaMaxPickerMin + bloodPressureDiaMaxPickerMax) / 2;
            }

            if ((bloodPressureDiaMinValue < bloodPressureDiaMinPickerMin) || (bloodPressureDiaMinPickerMax < bloodPressureDiaMinValue)) {
                bloodPressureDiaMinValue = (bloodPressureDiaMinPickerMin + bloodPressureDiaMinPickerMax) / 2;
            }

            minValuePicker.setValue(bloodPressureDiaMinValue);
            maxValuePicker.setValue(bloodPressureDiaMaxValue);

            minValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int j) {
                    int minValue = j;
                    int maxValue = maxValuePicker.getValue();
                    if (minValue > maxValue) {
                        maxValuePicker.setMinValue(minValue);
                        maxValuePicker.setValue(minValue);
                    } else {
                        maxValuePicker.setMinValue(BP_DIA_MAX_PICKER_MIN);
                        maxValuePicker.setMaxValue(BP_DIA_MAX_PICKER_MAX);
                    }
                }
            });

            maxValuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int j) {
                    int minValue = minValuePicker.getValue();
                    int maxValue = j;
                    if (maxValue < minValue) {
                        minValuePicker.setMaxValue(maxValue);
                        minValuePicker.setValue(maxValue);
                    } else {
                        minValuePicker.setMinValue(BP_DIA_MIN_PICKER_MIN);
                        minValuePicker.setMaxValue(BP_DIA_MIN_PICKER_MAX);
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(SetProfileActivity.this);
            builder.setTitle(R.string.user_warn_bp_dia);
            builder.setView(picker);
            builder.setPositiveButton(R.string.button_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mBpDiaMinValue = minValuePicker.getValue();
                            mBpDiaMaxValue = maxValuePicker.getValue();
                            String displayText = mBpDiaMinValue + " - " + mBpDiaMaxValue;
                            mWarningBpDiaRangeText.setText(displayText);
                            mSaveButton.setEnabled(true);
                            mSaveButton.setTextColor(getResources().getColor(R.color.white));
                        }
                    }).setNegativeButton(R.string.button_cancel, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.calendar_color));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.calendar_color));
        } catch (Exception ex) {
            Log.e(TAG, "[showWarningBpDiaPickerDialog] ex: " + ex.toString());
        }
    }

    /**
     * Builds one UserProfileData from the values in UserConfigs rather than from the form. It
     * carries one BodyMeasurementData stamped with the current time and the stored height and
     * weight, and is posted together with the picture bytes and the user ticket. Gender is sent as
     * one of two fixed literals, chosen by whether the stored code is 0. The response is only
     * logged.
     */
    private void uploadUserProfile(String mPic, byte[] imageByteArray) {
        Log.d(TAG, "uploadUserProfile pic = " + mPic + " imageByteArray = " + imageByteArray);
        String gender;
        if (mUserConfigs.getUserProfileGender() == 0) {
            gender = "女性";
        } else {
            gender = "男性";
        }
        // Both timestamps come from the same Calendar, formatted as yyyy/MM/dd HH:mm:ss in the
        // device's default locale.
        DateFormat sdFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        BodyMeasurementData bodyMeasurementData = new BodyMeasurementData(
                sdFormatter.format(cal.getTime()),
                String.valueOf(mUserConfigs.getUserProfileHeight()),
                String.valueOf(mUserConfigs.getUserProfileWeight()),
                "",
                "20",
                "17",
                "",
                "");
        ArrayList<BodyMeasurementData> bodyMeasurementDataArrayList = new ArrayList<>();
        bodyMeasurementDataArrayList.add(bodyMeasurementData);
        UserProfileData userProfileData = new UserProfileData(
                "com.teltario.user.profile",
                mUserConfigs.getUserCudId(),
                mUserConfigs.getUserProfileName(),
                sdFormatter.format(cal.getTime()),
                gender,
                mUserConfigs.getUserProfileBirthday(),
                mPic,
                "1",
                bodyMeasurementDataArrayList
        );
        CloudApiConnector cloudApiConnector = new CloudApiConnector();
        // The callback returns Unit.INSTANCE because the connector takes a Kotlin function type.
        cloudApiConnector.postUserProfileDataToCloud(userProfileData, imageByteArray, mUserConfigs.getUserTicket(), (httpStatus, response) -> {
            try {
                Log.d(TAG, "uploadUserProfile httpStatus = " + httpStatus + " onResponse = " + response);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.d(TAG, "uploadUserProfile onResponse: e = " + e);
            }
            return Unit.INSTANCE;
        });

    }

    /**
     * Reads the saved picture into mByteArray. When logged in and a network is available, it
     * fetches the cloud profile, whose callback uploads the profile with these bytes. Without a
     * network a toast reports the failure, and when logged out nothing is sent.
     */
    private void fileToByteArrayAndUpload(){
        Log.d(TAG, "bitmapToByteArrayAndUpload");

        mByteArray = loadImageInputStream(USER_IMAGE_FILE_NAME);
        if(mUserConfigs.getAppIsLogin()) {
            if (CommonFunction.checkNetwork(mActivity.getApplicationContext())) {
                getCloudUserProfile();
            } else {
                Toast.makeText(mActivity, getString(R.string.wifi_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the cloud profile for the stored user id and ticket, and takes the Pic string of the
     * first element of records to pass to uploadUserProfile. A response that is not JSON, lacks
     * records or Pic, or has an empty records array throws; the exception is logged and no upload
     * follows.
     */
    private void getCloudUserProfile(){
        Log.d(TAG, "getCloudUserProfile");
        CloudApiConnector cloudApiConnector = new CloudApiConnector();
        cloudApiConnector.getUserProfile(mUserConfigs.getUserCudId(), mUserConfigs.getUserTicket(), (httpStatus, response) -> {
            try {
                Log.d(TAG, "getCloudUserProfile httpStatus = " + httpStatus + " onResponse = " + response);

                JSONObject fullJSONObject = new JSONObject(response);
                JSONArray jsonArray = fullJSONObject.getJSONArray("records");
                JSONObject singleObject = jsonArray.getJSONObject(0);
                String Pic = singleObject.getString("Pic");
                uploadUserProfile(Pic, mByteArray);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                Log.d(TAG, "getCloudUserProfile onResponse: e = " + e);
            }
            return Unit.INSTANCE;
        });
    }
    /**
     * Sizes the buffer from the file length and fills it with a single read call. If the file does
     * not exist, FileInputStream throws FileNotFoundException, which is logged, so null comes back
     * both for an absent file and on any read error.
     */
    private byte[] loadImageInputStream(String fileName) {
        Log.d(TAG, "loadImageInputStream: ");
        try {
            String mFilePath = getImageFolderPath() + fileName;
            Log.v(TAG, String.format("[loadImageInputStream] FilePath = %s.", mFilePath));
            File f = new File(mFilePath);

            byte[] byteArray = new byte[(int) f.length()];
            try (FileInputStream fis = new FileInputStream(mFilePath)) {
                fis.read(byteArray);
            }

            if (f.exists()) {
                return byteArray;
            } else {
                Log.d(TAG, "[loadImageInputStream] Image doesn't exist.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "[loadImageInputStream] ex: " + ex.toString());
        }
        return null;
    }

    /**
     * Draws a filled circle centred in the image with a radius of half the width, then draws the
     * bitmap over it with SRC_IN. This keeps image pixels only where the circle was drawn and
     * leaves the corners transparent. A square crop gives a circle touching all four edges; the
     * uncropped fallback pick gets a width-based circle. The result is saved before both bitmaps
     * are recycled.
     */
    private void cropRoundImage(Uri cropImageUri) {
        Bitmap bmp = null;
        Bitmap output = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cropImageUri);
            Log.d(TAG, "[cropRoundImage] "+ String.valueOf(bmp.getWidth()+String.valueOf(bmp.getHeight())) );
            // ARGB_8888 keeps an alpha channel, which the transparent corners need.
            output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // The circle's colour never shows: with SRC_IN only the circle's coverage decides
            // which image pixels stay.
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmp, rect, rect, paint);
            saveImage(output);
        } catch (Exception ex) {
            Log.e(TAG, "[cropRoundImage] ex: " + ex.toString());
        } finally {
            try {
                if (null != bmp) {
                    bmp.recycle();
                    bmp = null;
                }
                if (null != output) {
                    output.recycle();
                    output = null;
                }
            } catch (Exception ex) {
                Log.e(TAG, "[cropRoundImage] ex: " + ex.toString());
            }
        }
    }

    /**
     * Writes the bitmap as PNG to the saved-picture path, replacing any earlier file. PNG is
     * lossless, so the quality argument has no effect. The content is PNG even though the file
     * name ends in .jpg; BitmapFactory decodes by content, so loadImage reads it either way. The
     * stream is closed in finally.
     */
    private void saveImage(Bitmap output) {
        final int QUALITY = 100;
        FileOutputStream fileOutStream = null;
        try {
            String mFilePath = getImageFolderPath() + USER_IMAGE_FILE_NAME;
            File saveFilePath = new File(mFilePath);

            fileOutStream = new FileOutputStream(saveFilePath);
            output.compress(Bitmap.CompressFormat.PNG, QUALITY, fileOutStream);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "[saveImage] ex: " + ex.toString());
        } finally {
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                    fileOutStream = null;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    Log.e(TAG, "[saveImage] IOEx.");
                } catch (Exception ex) {
                    Log.e(TAG, "[saveImage] ex: " + ex.toString());
                }
            }
        }
    }

    /**
     * Serial task that runs cropRoundImage on one URI, then calls updateImages in onPostExecute.
     * cropRoundImage catches its own exceptions, so doInBackground returns true even when nothing
     * was saved, and updateImages then shows whatever file exists.
     */
    private static class CropRoundImageWork extends NormalWork {
        private final SetProfileActivity mSetProfileActivity;
        private final GetPhoto mGetPhoto;
        private final Uri mImageUri;

        public CropRoundImageWork(SetProfileActivity setProfileActivity, GetPhoto getPhoto, Uri imageUri) {
            super(setProfileActivity);
            mSetProfileActivity = setProfileActivity;
            mGetPhoto = getPhoto;
            mImageUri = imageUri;
        }

        @Override
        public Object doInBackground() {
            try {
                mSetProfileActivity.cropRoundImage(mImageUri);

                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // A null or non-Boolean result throws inside this try and is ignored, so no
                // refresh happens.
                if (true == (Boolean)result) {
                    mSetProfileActivity.updateImages();
                }
            } catch (Exception ex) {

            }
        }
    }
    /**
     * Both constants are final with constant initializers, so they are compile-time constants and
     * can serve as case labels in onRequestPermissionsResult. Their values only need to differ
     * from each other.
     */
    private final int REQUEST_PERMISSION_CAMERA = 0x10;
    private final int REQUEST_PERMISSION_STORAGE = 0x20;
}
