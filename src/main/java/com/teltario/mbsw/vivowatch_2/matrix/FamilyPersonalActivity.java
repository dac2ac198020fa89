/*
 * Shows one shared family contact's health records and lets the user delete that contact. onCreate
 * reads the contact's id, account, nickname and avatar source from the launch extras and takes a
 * one-time connectivity snapshot. initView then loads the UserConfigs id and ticket, shows the
 * avatar, and requests health data through CloudApiConnector. The response callback turns each
 * record into a FamilyPersonal row, prepends one seven-day average row per device, and copies the
 * shared mFamilyPersonalList into the adapter. Confirming the delete dialog starts a remote delete
 * and a local FamilyShareViewModel delete, then closes the screen.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.healthConnect.dataParser.CloudApiConnector;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.adapter.FamilyPersonalAdapter;
import com.teltario.mbsw.vivowatch_2.libs.database.FamilyPersonal;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.healthData.FamilyShareEntity;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.viewModel.FamilyShareViewModel;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.ImageUtils;
import com.teltario.mbsw.vivowatch_2.utils.LogUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the "cusid", "account", "nickname", "image_url" and optional "image_path" extras. The
 * request and delete code depends on them and on the UserConfigs values read in initView.
 */
public class FamilyPersonalActivity extends BaseActivity {

    private static final String TAG = Tag.Companion.getHEADER() + FamilyPersonalActivity.class.getSimpleName();

    private View mContentView;
    private PopupWindow mPopupWindow;
    private String mPersonalAccount;
    private ConstraintLayout mConstraintLayoutContactAccount;
    private ImageView mPersonalImage;
    private ImageView mEditImageView;
    private ListView mPersonalListView;
    private FamilyPersonalAdapter mFamilyPersonalAdapter;
    private TextView mPersonalAccountTextView;
    private TextView mNoPersonalDataTextView;
    private String mCusId;
    private String mUserCusId;
    private String mTicket;
    private String mPersonalNickName;
    private String mImageUrl;
    private String mImagePath;
    private final int recordCounts = 6;
    private int mSequenceId = 1;
    /**
     * Rows built by the response callback: one per record in response order, with the per-device
     * average rows inserted at index 0. It is cleared in initView before the fetch and copied into
     * the adapter by notifyDataSetChanged.
     */
    private ArrayList<FamilyPersonal> mFamilyPersonalList = new ArrayList<>();
    /**
     * Captured once in onCreate. Both connectivity checks (the fetch in initView and the delete
     * confirmation) read this snapshot, so a network change after creation is not seen.
     */
    private NetworkInfo mNetworkInfo = null;
    /**
     * Only used by deleteFamilyData to remove the local record for this contact.
     */
    private FamilyShareViewModel mFamilyShareViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_personal);
        // Only image_path has a default, "", so initView can compare it with equals. Any other
        // missing key is left null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            Log.d(TAG, "bundle != null");
            mUserCusId = bundle.getString("cusid");
            mPersonalAccount = bundle.getString("account");
            mPersonalNickName = bundle.getString("nickname");
            mImageUrl = bundle.getString("image_url");
            mImagePath = bundle.getString("image_path", "");
        }
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = connManager.getActiveNetworkInfo();
        mFamilyShareViewModel = new ViewModelProvider(this).get(FamilyShareViewModel.class);
        // The nickname is used both as the title and inside the formatted accessibility
        // description.
        setTitle(mPersonalNickName, String.format(getString(R.string.family_share_contact_title_description), mPersonalNickName));
        // initView must run before initListener, because the listeners attach to views that
        // initView looks up.
        initView();
        initListener();
    }

    private void initView() {
        mConstraintLayoutContactAccount = findViewById(R.id.constraint_layout_contact_account);
        mPersonalImage = findViewById(R.id.personal_image);
        mPersonalAccountTextView = findViewById(R.id.personal_name);
        mEditImageView = findViewById(R.id.edit_imageview);
        mNoPersonalDataTextView = findViewById(R.id.no_personal_data_textview);

        mPersonalListView = findViewById(R.id.personal_listview);
        mFamilyPersonalAdapter = new FamilyPersonalAdapter(this);
        mPersonalListView.setAdapter(mFamilyPersonalAdapter);

        mPersonalAccountTextView.setText(mPersonalAccount);
        mConstraintLayoutContactAccount.setContentDescription(String.format(getString(R.string.family_share_contact_account_description), mPersonalAccount));
        // The delete button's description is the format string filled with an empty string.
        mEditImageView.setContentDescription(String.format(getString(R.string.delete_button_description), ""));
        // mCusId and mTicket must be set here, before getHealthData below sends them with
        // mUserCusId.
        UserConfigs userConfigs = UserConfigs.getInstance();
        mCusId = userConfigs.getUserCudId();
        mTicket = userConfigs.getUserTicket();

        // A local image path takes precedence over the URL. The URL is downloaded off the main
        // thread by SyncImageAsyncTask, which applies the same rounding when it finishes.
        if (!mImagePath.equals("")) {
            Bitmap originalBitmap = loadImage(mImagePath);
            Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(originalBitmap, 300);
            mPersonalImage.setImageBitmap(roundedBitmap);
        }else if (!mImageUrl.equals("")) {
            new SyncImageAsyncTask(this).execute(mImageUrl);
        }

        // Starts from an empty list so that rows from the response are the only content.
        mFamilyPersonalList.clear();
        if(mNetworkInfo != null && mNetworkInfo.isConnected()) {
            Log.d(TAG, "initView: mSequenceId = " + mSequenceId);
            getHealthData(mSequenceId);
        }else {
            Toast.makeText(FamilyPersonalActivity.this, getString(R.string.wifi_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void initListener() {
        mEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // The base activity's function button gets the connect icon, and its click sends an
        // ACTION_SEND intent with plain-text type.
        setFunctionButtonEnable(View.VISIBLE, R.drawable.asus_vivowatch_famiyshare_ic_connect, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String AppPackageName = "";

                // implicitly, choose an app to share information
                Intent intent = new Intent(Intent.ACTION_SEND);

                // using putExtra() to pass information
                intent.putExtra(Intent.EXTRA_TEXT, AppPackageName);
                intent.setType("text/plain");

                // pop up a share dialog
                startActivity(intent);
            }
        });

        mPersonalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the adapter contents with the whole mFamilyPersonalList rather than appending to
     * them, so repeated calls do not duplicate rows in the adapter.
     */
    private void notifyDataSetChanged() {
        mFamilyPersonalAdapter.clear();
        mFamilyPersonalAdapter.addList(mFamilyPersonalList);
        mFamilyPersonalAdapter.notifyDataSetChanged();
    }

    /**
     * Confirming with a connected snapshot starts both deletes and calls finish right away without
     * waiting for either result. Without a connection it only shows a toast. The cancel button has
     * no listener, so it just dismisses the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(FamilyPersonalActivity.this)
                .setMessage(getString(R.string.is_delete_contact))
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                            Log.d(TAG, "initView: mSequenceId = " + mSequenceId);
                            deleteSphereContact();
                            deleteFamilyData();
                            finish();
                        } else {
                            Toast.makeText(FamilyPersonalActivity.this, getString(R.string.wifi_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), null)
                .create();

        dialog.show();
        // Looks up the platform's standard message view inside the shown dialog to recolor its
        // text.
        TextView messageTextView = dialog.getWindow().findViewById(android.R.id.message);
        messageTextView.setTextColor(getResources().getColor(R.color.dailyAvgTitle));
    }

    /**
     * Reads server timestamps of the form yyyy-MM-dd HH:mm:ss as UTC. A string that does not match
     * throws ParseException, which reaches the catch in getHealthData.
     */
    public Date convertStringToDate(String dateString) throws ParseException{
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(dateString);
    }

    /**
     * The returned Calendar uses the device's default zone, but its instant is still the UTC time
     * that was parsed.
     */
    public Calendar convertStringToCalendar(String dateString) throws ParseException{
        Date date = convertStringToDate(dateString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * No time zone is set, so the output is in the device's zone. For example, 23:30:00 UTC parsed
     * by convertStringToDate prints as the next day's 07:30:00 on a UTC+8 device, which moves the
     * displayed date forward.
     */
    String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return format.format(date);
    }

    /**
     * The progress mask is shown before the request and hidden in the callback's finally block, so
     * it is cleared on success, on a non-OK response and after a caught exception.
     */
    public void getHealthData(int sequenceId) {
        Log.d(TAG, "getHealthData: ");
        BasicTaskManager.ProgressMask mProgressMask = new BasicTaskManager.DefaultProgressMask(FamilyPersonalActivity.this, SerialTaskManager.getInstance(), null);
        mProgressMask.showProgressMask();
        CloudApiConnector sphereApiConnector = new CloudApiConnector();
        Log.d(TAG, "getHealthData: mCusId = " + mCusId + " mUserCusId = " + mUserCusId);
        // The callback's result is parsed here. A JSONException or ParseException stops parsing
        // partway. Rows already added stay in mFamilyPersonalList, the adapter is not refreshed,
        // and the no-data text is shown instead.
        sphereApiConnector.hcGetHealthData(mCusId, mTicket, mUserCusId, sequenceId, recordCounts,
                (httpStatus, response) -> {
                    try {
                        LogUtils.INSTANCE.showLog(TAG, response);
                        // A null or empty response, or a status_code other than "OK" (compared
                        // without regard to case), shows the no-data text. An OK response with an
                        // empty health_data_list instead pushes an empty list to the adapter.
                        if (response != null && !response.equals("")) {
                            JSONObject jsonObject = new JSONObject(response);
                            if ("OK".equalsIgnoreCase(jsonObject.getString("status_code"))) {
                                JSONArray healthDataList = jsonObject.getJSONArray("health_data_list");
                                ArrayList<String> deviceList;
                                // The device list is built first so that, after every per-record
                                // row is added, the averages can be grouped per device_id.
                                deviceList = getDeviceList(healthDataList);
                                for (int i = 0; i < healthDataList.length(); i++) {
                                    addPersonalItemToList(healthDataList.getJSONObject(i));
                                }
                                // Runs after the per-record rows, because it inserts its rows at
                                // index 0 and so places them above all daily entries.
                                addSevenDayAvgItemToList(healthDataList, deviceList);
                                notifyDataSetChanged();
                            }else {
                                mNoPersonalDataTextView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            mNoPersonalDataTextView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "getHealthData JSONException: e = " + e);
                        mNoPersonalDataTextView.setVisibility(View.VISIBLE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d(TAG, "getHealthData ParseException: e = " + e);
                        mNoPersonalDataTextView.setVisibility(View.VISIBLE);
                    } finally {
                        mProgressMask.hideProgressMask();
                    }
                    return Unit.INSTANCE;
                });
    }

    /**
     * Builds one display row from a single record. The date is the local date part of start_time
     * with dashes turned into slashes, for example "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd".
     * Missing keys throw JSONException.
     */
    private void addPersonalItemToList(JSONObject jsonObject) throws JSONException, ParseException {
        Calendar startCalendarTime = convertStringToCalendar(jsonObject.getString("start_time"));
        Date startDateTime = startCalendarTime.getTime();
        String[] startTime = formatDate(startDateTime).split(" ");

        String modelId = jsonObject.getString("model_id");
        JSONArray sleepDataArray = jsonObject.getJSONArray("sleep_data");
        // historic is read as a string and parsed again below. A JSON null is read as the text
        // "null", which skips all historic-based fields for this row.
        String historic = jsonObject.getString("historic");
        FamilyPersonal familyPersonal = new FamilyPersonal();
        familyPersonal.mTime = startTime[0].replace("-", "/");
        familyPersonal.mWatchModel = getString(modelId.equals("HC-A04") ? R.string.device_details_name : R.string.device_details_name_sp);
        if (!historic.equals("null")) {
            JSONObject historicObject = new JSONObject(historic);
            familyPersonal.mStep = getStep(historicObject);
            setHeartRate(familyPersonal, historicObject);
            setBloodPressure(familyPersonal, historicObject);
            // The "HC-A04" model takes its HRV values from hrvData. Any other model takes them
            // from the DeStressIndex keys in bloodPressureData.
            if (modelId.equals("HC-A04")) {
                setBPHrvData(familyPersonal, historicObject);
            } else {
                setSPHrvData(familyPersonal, historicObject);
            }
        }
        // Sleep is set even when historic is "null", since it comes from the separate sleep_data
        // array.
        setSleepTime(familyPersonal, sleepDataArray);
        mFamilyPersonalList.add(familyPersonal);
    }

    /**
     * For each device it averages that device's records whose local start date is later than today
     * minus seven days. Each metric counts only the days whose value is above zero, and uses
     * integer division. For example, heart rates 70, 0 and 75 give (70+75)/2 = 72.
     */
    private void addSevenDayAvgItemToList(JSONArray healthDataList, ArrayList<String> deviceList) throws JSONException, ParseException {
        FamilyPersonal familyPersonal;
        boolean isAddedDeviceAvg = false;

        for (int j = 0; j < deviceList.size(); j++) {
            familyPersonal = new FamilyPersonal();
            // Declared inside the device loop, so every device starts from zero sums and counts.
            int daySteps = 0, stepSum = 0, dayHeartRate = 0, heartRateSum = 0,
                dayHrvScore = 0, hrvScoreSum = 0, daySystolic = 0,
                systolicSum = 0, dayDiastolic = 0, diastolicSum = 0, heartRateCount = 0,
                stepCount = 0, hrvCount = 0, spSleepTotal = 0,
                bpSysCount = 0, bpDiaCount = 0, spSleepCount = 0;

            for (int i = 0; i < healthDataList.length(); i++) {
                JSONObject jsonObject = healthDataList.getJSONObject(i);
                // Scans the whole array for each device, so records are matched by device_id
                // wherever they appear.
                if (jsonObject.getString("device_id").equals(deviceList.get(j))) {
                    Calendar startCalendarTime = convertStringToCalendar(jsonObject.getString("start_time"));
                    Date startDateTime = startCalendarTime.getTime();
                    String[] startTime = formatDate(startDateTime).split(" ");

                    Calendar familyPersonalTime = FormTransformation.splitDateStringToCalendar(startTime[0], "-");
                    // Both calendars are built the same way from date-only strings. With the
                    // strict greater-than below, a record dated exactly seven days before today is
                    // excluded, while today and the six days before it are included.
                    Calendar sevenDaysTime = FormTransformation.splitDateStringToCalendar(formatDate(new Date()).split(" ")[0], "-");
                    sevenDaysTime.add(Calendar.DAY_OF_MONTH, -7);

                    String modelId = jsonObject.getString("model_id");
                    // Set before the window check, so the model label comes from the last matching
                    // record, even if that record falls outside the window.
                    familyPersonal.mWatchModel = getString(modelId.equals("HC-A04") ? R.string.device_details_name : R.string.device_details_name_sp);

                    if (familyPersonalTime.getTimeInMillis() > sevenDaysTime.getTimeInMillis()) {
                        String historic = jsonObject.getString("historic");
                        JSONArray sleepDataArray = jsonObject.getJSONArray("sleep_data");
                        if (!historic.equals("null")) {
                            JSONObject historicObject = new JSONObject(historic);
                            dayHeartRate = getHeartRateAvg(historicObject);
                            daySteps = getStep(historicObject);
                            dayHrvScore = getHrvAverageScore(historicObject);
                            daySystolic = getBloodPressureAvgSYS(historicObject);
                            dayDiastolic = getBloodPressureAvgDIA(historicObject);

                            if (dayHeartRate > 0) {
                                heartRateSum += dayHeartRate;
                                ++heartRateCount;
                            }
                            if (daySteps > 0) {
                                stepSum += daySteps;
                                ++stepCount;
                            }
                            if (daySystolic > 0) {
                                systolicSum += daySystolic;
                                ++bpSysCount;
                            }
                            if (dayDiastolic > 0) {
                                diastolicSum += dayDiastolic;
                                ++bpDiaCount;
                            }

                            if (modelId.equals("HC-A04")) {
                                if (dayHrvScore > 0) {
                                    hrvScoreSum += dayHrvScore;
                                    ++hrvCount;
                                }
                            } else {
                                // For models other than "HC-A04", the HRV score is replaced by the
                                // average DeStressIndex, which is 0 when absent and so is skipped
                                // by the check below.
                                dayHrvScore = getBloodPressureAvgDeStressIndex(historicObject);
                                if (dayHrvScore > 0) {
                                    hrvScoreSum += dayHrvScore;
                                    ++hrvCount;
                                }
                            }
                        }
                        // Sleep counts one day per in-window record that has any sleep entries,
                        // whether or not historic is "null". The total adds the positive
                        // ComfortCount and LightCount values.
                        if (sleepDataArray.length() > 0) {
                            ++spSleepCount;
                        }
                        for (int k = 0; k < sleepDataArray.length(); k++) {
                            JSONObject sleepData = sleepDataArray.getJSONObject(k);
                            if (Integer.parseInt(sleepData.getString("ComfortCount")) > 0) {
                                spSleepTotal += Integer.parseInt(sleepData.getString("ComfortCount"));
                            }
                            if (Integer.parseInt(sleepData.getString("LightCount")) > 0) {
                                spSleepTotal += Integer.parseInt(sleepData.getString("LightCount"));
                            }
                        }
                        // Marks that this device had at least one in-window record. A device with
                        // none gets no average row, and the flag is reset after each insert.
                        isAddedDeviceAvg = true;
                    }
                }
            }
            familyPersonal.mTime = getString(R.string.past_seven_days_average);

            if (heartRateCount > 0) {
                familyPersonal.mHeartRateAvg = heartRateSum / heartRateCount;
            }
            if (stepCount > 0) {
                familyPersonal.mStep = stepSum / stepCount;
            }
            if (hrvCount > 0) {
                familyPersonal.mHrvAvg = hrvScoreSum / hrvCount;
            }
            if (bpSysCount > 0) {
                familyPersonal.mSystolicAvg = systolicSum / bpSysCount;
            }
            if (bpDiaCount > 0) {
                familyPersonal.mDiastolicAvg = diastolicSum / bpDiaCount;
            }
            calculateAvgSleepTime(familyPersonal, spSleepTotal, spSleepCount);
            if (isAddedDeviceAvg) {
                // Each device's row goes to index 0, so the average rows end up in reverse device
                // order. For a device list [A, B], the result is [avgB, avgA, daily rows...].
                mFamilyPersonalList.add(0, familyPersonal);
                isAddedDeviceAvg = false;
            }
        }
    }

    /**
     * heartRateData is a nested JSON value whose fields are strings parsed with Integer.parseInt.
     * A missing key throws JSONException.
     */
    private void setHeartRate(FamilyPersonal familyPersonal, JSONObject historicObject) throws JSONException {
        String heartRateData = historicObject.getString("heartRateData");
        JSONObject heartRateObject = new JSONObject(heartRateData);
        familyPersonal.mHeartRateAvg = Integer.parseInt(heartRateObject.getString("AverageHeartRate"));
        familyPersonal.mHeartRateMax = Integer.parseInt(heartRateObject.getString("MaxHeartRate"));
        familyPersonal.mHeartRateMin = Integer.parseInt(heartRateObject.getString("MinHeartRate"));
    }

    private void setBloodPressure(FamilyPersonal familyPersonal, JSONObject historicObject) throws JSONException {
        String bloodPressureData = historicObject.getString("bloodPressureData");
        JSONObject bloodPressureObject = new JSONObject(bloodPressureData);
        familyPersonal.mSystolicMax = Integer.parseInt(bloodPressureObject.getString("MaxSYS"));
        familyPersonal.mSystolicAvg = Integer.parseInt(bloodPressureObject.getString("AverageSYS"));
        // The row's diastolic-at-max field is filled from the MaxDIA key.
        familyPersonal.mDiastolicWhenSystolicMax = Integer.parseInt(bloodPressureObject.getString("MaxDIA"));
        familyPersonal.mDiastolicAvg = Integer.parseInt(bloodPressureObject.getString("AverageDIA"));
    }

    private void setBPHrvData(FamilyPersonal familyPersonal, JSONObject historicObject) throws JSONException {
        String hrvData = historicObject.getString("hrvData");
        JSONObject hrvObject = new JSONObject(hrvData);
        familyPersonal.mHrvAvg = Integer.parseInt(hrvObject.getString("AverageScore"));
        familyPersonal.mHrvMax = Integer.parseInt(hrvObject.getString("MaxScore"));
        familyPersonal.mHrvMin = Integer.parseInt(hrvObject.getString("MinScore"));
    }

    /**
     * Unlike the other setters, absent DeStressIndex keys become 0 instead of throwing, so a
     * record without them still produces a row.
     */
    private void setSPHrvData(FamilyPersonal familyPersonal, JSONObject historicObject) throws JSONException {
        String bloodPressureData = historicObject.getString("bloodPressureData");
        JSONObject bloodPressureObject = new JSONObject(bloodPressureData);
        if (bloodPressureObject.has("AverageDeStressIndex")) {
            familyPersonal.mHrvAvg = Integer.parseInt(bloodPressureObject.getString("AverageDeStressIndex"));
        } else {
            familyPersonal.mHrvAvg = 0;
        }
        if (bloodPressureObject.has("MaxDeStressIndex")) {
            familyPersonal.mHrvMax = Integer.parseInt(bloodPressureObject.getString("MaxDeStressIndex"));
        } else {
            familyPersonal.mHrvMax = 0;
        }
        if (bloodPressureObject.has("MinDeStressIndex")) {
            familyPersonal.mHrvMin = Integer.parseInt(bloodPressureObject.getString("MinDeStressIndex"));
        } else {
            familyPersonal.mHrvMin = 0;
        }
    }

    private int getHeartRateAvg(JSONObject historicObject) throws JSONException {
        String heartRateData = historicObject.getString("heartRateData");
        JSONObject heartRateObject = new JSONObject(heartRateData);
        return Integer.parseInt(heartRateObject.getString("AverageHeartRate"));
    }

    /**
     * Steps come from TotalSteps in the nested stepData JSON. The seven-day average ignores a
     * value of 0.
     */
    private int getStep(JSONObject historicObject) throws JSONException {
        String stepData = historicObject.getString("stepData");
        JSONObject stepObject = new JSONObject(stepData);
        return Integer.parseInt(stepObject.getString("TotalSteps"));
    }

    private int getHrvAverageScore(JSONObject historicObject) throws JSONException {
        String hrvData = historicObject.getString("hrvData");
        JSONObject hrvObject = new JSONObject(hrvData);
        return Integer.parseInt(hrvObject.getString("AverageScore"));
    }

    private int getBloodPressureAvgSYS(JSONObject historicObject) throws JSONException {
        String bloodPressureData = historicObject.getString("bloodPressureData");
        JSONObject bloodPressureObject = new JSONObject(bloodPressureData);
        return Integer.parseInt(bloodPressureObject.getString("AverageSYS"));
    }

    private int getBloodPressureAvgDIA(JSONObject historicObject) throws JSONException {
        String bloodPressureData = historicObject.getString("bloodPressureData");
        JSONObject bloodPressureObject = new JSONObject(bloodPressureData);
        return Integer.parseInt(bloodPressureObject.getString("AverageDIA"));
    }

    /**
     * Returns 0 when the key is absent, which the averaging loop treats as "no value".
     */
    private int getBloodPressureAvgDeStressIndex(JSONObject historicObject) throws JSONException {
        String bloodPressureData = historicObject.getString("bloodPressureData");
        JSONObject bloodPressureObject = new JSONObject(bloodPressureData);
        if (bloodPressureObject.has("AverageDeStressIndex")) {
            return Integer.parseInt(bloodPressureObject.getString("AverageDeStressIndex"));
        } else {
            return 0;
        }
    }

    /**
     * Runs without a progress mask. The result is only logged, and a JSON parse error is logged
     * rather than shown to the user.
     */
    public void deleteSphereContact() {
        Log.d(TAG, "deleteSphereContact: ");
        CloudApiConnector sphereApiConnector = new CloudApiConnector();
        sphereApiConnector.hcDeleteSphereContact(mCusId, mTicket, mUserCusId, (httpStatus, response) -> {
            try {
                Log.d(TAG, "deleteSphereContact httpStatus = " + httpStatus + " onResponse = " + response);
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("OK".equalsIgnoreCase(jsonObject.getString("status_code"))) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "deleteSphereContact onResponse: e = " + e);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Runs the local delete on a new thread, separate from the remote request. The entity is built
     * from the two ids and its cusId and userCusId fields are passed on.
     */
    private void deleteFamilyData(){
        new Thread(new Runnable() {
            @Override
            public void run(){
                List<FamilyShareEntity> familyShareDataList = new ArrayList<>();

                familyShareDataList.add(new FamilyShareEntity(mCusId, mUserCusId));
                mFamilyShareViewModel.deleteFamilyShareEntity(familyShareDataList.get(0).cusId, familyShareDataList.get(0).userCusId);
            }
        }).start();
    }

    /**
     * Returns null when the file is missing or BitmapFactory cannot decode it.
     */
    private Bitmap loadImage(String filePath) {
        Log.v(TAG, String.format("[loadImage] FilePath = %s.", filePath));

        Bitmap bitmap = null;

        File imgFile = new  File(filePath);
        if (imgFile.exists()) {
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        else {
            Log.d(TAG, "[loadImage] Image doesn't exist.");
        }

        return bitmap;
    }

    /**
     * Counts are turned into time text by dividing by 60, so they are handled as minutes. The
     * total is Comfort plus Light, while the deep-sleep field gets Comfort alone. Non-positive
     * counts are skipped.
     */
    private void setSleepTime(FamilyPersonal familyPersonal, JSONArray sleepDataArray) throws JSONException {
        int spSleepTotal = 0, spComfortSleepTotal = 0;
        for (int i = 0; i < sleepDataArray.length(); i++) {
            JSONObject jsonObject = sleepDataArray.getJSONObject(i);
            if (Integer.parseInt(jsonObject.getString("ComfortCount")) > 0) {
                spSleepTotal += Integer.parseInt(jsonObject.getString("ComfortCount"));
                spComfortSleepTotal += Integer.parseInt(jsonObject.getString("ComfortCount"));
            }
            if (Integer.parseInt(jsonObject.getString("LightCount")) > 0) {
                spSleepTotal += Integer.parseInt(jsonObject.getString("LightCount"));
            }
        }
        setSleepTotalTime(familyPersonal, spSleepTotal);
        setComfortSleepTime(familyPersonal, spComfortSleepTotal);
    }

    /**
     * A total of 425 gives 7 hours and 5 minutes, "07:05". A total of zero leaves the field
     * unchanged.
     */
    private void setSleepTotalTime(FamilyPersonal familyPersonal, int sleepTotal) {
        if (sleepTotal > 0) {
            int hours = sleepTotal / 60;
            int mins = sleepTotal % 60;
            String sleepTime = String.format(Locale.getDefault(), "%02d:%02d", hours, mins);
            Log.d(TAG, "setSleepTime: spSleepTotal = " + sleepTotal);

            familyPersonal.mSleepTime = sleepTime;
        }
    }

    /**
     * Same formatting as the total, applied to the comfort-only sum and stored as the deep-sleep
     * text.
     */
    private void setComfortSleepTime(FamilyPersonal familyPersonal, int comFortSleepTotal) {
        if (comFortSleepTotal > 0) {
            int hours = comFortSleepTotal / 60;
            int mins = comFortSleepTotal % 60;
            String sleepTime = String.format(Locale.getDefault(), "%02d:%02d", hours, mins);
            Log.d(TAG, "setComfortSleepTime: spComfortSleepTotal = " + comFortSleepTotal);

            familyPersonal.mDeepSleepTime = sleepTime;
        }
    }

    /**
     * Averages over the days that had sleep entries before formatting. For example, 300+120 and
     * 400 minutes over 2 days give 820/2 = 410, which is "06:50".
     */
    private void calculateAvgSleepTime(FamilyPersonal familyPersonal, int sleepTotal, int sleepCount) {
        if (sleepCount > 0) {
            int sleepAvg = sleepTotal / sleepCount;
            int hours = sleepAvg / 60;
            int mins = sleepAvg % 60;
            String sleepTime = String.format(Locale.getDefault(), "%02d:%02d", hours, mins);
            Log.d(TAG, "calculateSleepTime: spSleepAvg = " + sleepAvg + " spSleepTotal = " + sleepTotal + " spSleepCount = " + sleepCount);

            familyPersonal.mSleepTime = sleepTime;
        }
    }

    /**
     * Returns the distinct device_ids in the array. Later "HC-A04" devices are put at the front
     * and others at the end, while the first device seen is added first regardless of model. For
     * records X (other model), Y ("HC-A04"), X, the list goes [X] to [Y, X]. A record missing
     * either key is logged and skipped.
     */
    private ArrayList<String> getDeviceList(JSONArray healthDataList) {
        ArrayList<String> deviceList = new ArrayList<>();
        String device;
        boolean isAdded = false;
        for (int i = 0; i < healthDataList.length(); i++) {
            try {
                JSONObject jsonObject = healthDataList.getJSONObject(i);
                device = jsonObject.getString("device_id");
                String modelId = jsonObject.getString("model_id");
                // Seeds the list with the first device. The duplicate check below then finds it,
                // so it is not added twice.
                if (deviceList.size() == 0) {
                    deviceList.add(device);
                }
                for (int j = 0; j < deviceList.size(); j++) {
                    if (device.equals(deviceList.get(j))) {
                        isAdded = true;
                        break;
                    }
                }
                // HC-A04 devices go to the front of the list
                if (!isAdded) {
                    if (modelId.equals("HC-A04")) {
                        deviceList.add(0, device);
                    } else {
                        deviceList.add(device);
                    }
                }
                // Reset for each record, so one duplicate does not hide the devices after it.
                isAdded = false;
            } catch (JSONException e) {
                Log.d(TAG, "getDeviceList: e = " + e);
                e.printStackTrace();
            }
        }
        for (int j = 0; j < deviceList.size(); j++) {
            Log.d(TAG, "getDeviceList: deviceList.size() = " + deviceList.get(j));
        }
        return deviceList;
    }

    /**
     * Holds the activity through a WeakReference so that a pending download does not keep a closed
     * screen alive. onPostExecute returns early when the activity has been collected.
     */
    private static class SyncImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<FamilyPersonalActivity> mActivity;

        public SyncImageAsyncTask(FamilyPersonalActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... image_urls) {
            // Only the first URL passed to execute is downloaded.
            return ImageUtils.getBitmapFromURL(image_urls[0]);
        }
        @Override
        protected void onPostExecute(Bitmap image) {
            final FamilyPersonalActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // A failed download returns null, and the avatar is then left unchanged.
            if (image != null) {
                Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(image, 300);

                activity.mPersonalImage.setImageBitmap(roundedBitmap);
            }
        }
    }
}
