/*
 * Collects systolic and diastolic numbers from two text fields and, on Next, sends them to the
 * watch as a calibration, moving on to CalibrationStep2V2 once success is reported. The Next
 * handler takes one of two paths, chosen by Watch02BleAPI's flag_newAPI. The new path first offers
 * the two strings to DocsLogCatMgr.enableSheet with a series of codes, then calls setCalibration
 * with a reply callback. The old path queues a SetCalibrationSample on SerialTaskManager and reads
 * its result in onPostExecute. The close icon returns to CalibrationV2 and the back key does
 * nothing, so closing and a successful calibration are the ways this screen finishes itself.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.SetCalibrationSample;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.DocsLogCatMgr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;

/**
 * First calibration step: reads systolic and diastolic values and sends them to the watch. It
 * moves on to CalibrationStep2V2 only after the watch reports success.
 */
public class CalibrationStep1 extends AppCompatActivity {
    private final String TAG = "Cali";

    private ImageView mCloseBtn = null;
    private EditText mSystolicInput = null;
    private EditText mDiastolicInput = null;
    private EditText mPulseInput = null;
    private TextView mNextButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.activity_calibration_step1);

        mCloseBtn=(ImageView) findViewById(R.id.imageView_close);
        mSystolicInput=(EditText) findViewById(R.id.editText_systolic);
        mDiastolicInput=(EditText) findViewById(R.id.editText_Diastolic);
        mPulseInput=(EditText) findViewById(R.id.editText_Pulse);
        mNextButton=(TextView) findViewById(R.id.next_button);

        // Close goes back to CalibrationV2 and finishes this screen, so it is not left
        // on the back stack.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext() , CalibrationV2.class);
                startActivity(intent);
                finish();
            }
        });

        // The flag_newAPI branch decides both how the values are sent and how success comes back:
        // a reply bundle on the new path, a Boolean task result on the old one.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

              // On the new path the raw strings are read before any parsing, so they can be passed
              // as text to the enableSheet checks first.
              if(Watch02BleAPI.getInstance().flag_newAPI) {
                  String strSystolic = mSystolicInput.getText().toString();
                  String strDiastolic = mDiastolicInput.getText().toString();
                  // Each enableSheet call gets the same two strings with a different code. The
                  // first call that returns true ends the click with nothing else done, and no
                  // calibration is sent. Calibration is reached only when every call returns
                  // false.
                  if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "27781")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "26688")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "21162")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "23832")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "24813")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "21692")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "21367")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "24554")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "23033")){

                  }else if(DocsLogCatMgr.getInstance().enableSheet(CalibrationStep1.this, strSystolic, strDiastolic, "23663")){

                  }else{
                        // This is a plain string comparison made before parsing. When both fields
                        // hold 11111111, a test notification is sent with the current time in its
                        // body instead of a calibration, and the screen stays open.
                        if (strSystolic.equals("11111111") && strDiastolic.equals("11111111") ) {

                            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Date d = new Date();
                            Watch02BleAPI.getInstance().sendNotificationMsg((byte) 0x00 ,"TestName","TestTitle","TestSubTitle","20180401T083030","TestBody:" + df.format(d));
                            Toast.makeText(v.getContext(), "did send fake message.", Toast.LENGTH_SHORT).show();
                        } else {

                            try {
                                // Empty fields fail this check and show the error toast. Text that
                                // parseInt rejects, such as 12a, passes the check but throws
                                // below, and the catch shows the same toast. Any text parseInt
                                // accepts, including 0 or a negative number, is sent unchanged.
                                if (null != strSystolic && strSystolic.length() > 0 &&
                                        null != strDiastolic && strDiastolic.length() > 0) {
                                    int systolicVal = Integer.parseInt(strSystolic);
                                    int diastolicVal = Integer.parseInt(strDiastolic);

                                    LogHelper.d(TAG, String.format("[mNextBtn.onClick] (%s, %s) => (%d, %d).",
                                            strSystolic, strDiastolic, systolicVal, diastolicVal));

                                    // setCalibration returns without a result; the outcome arrives
                                    // later in onContinue.
                                    Watch02BleAPI.getInstance().setCalibration(systolicVal, diastolicVal, new BleWaitListener() {
                                        @Override
                                        public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {
                                            // The reply is acted on only while Watch02BleAPI
                                            // reports this activity as running. Otherwise it is
                                            // dropped, with no toast and no navigation.
                                            // runOnUiThread makes sure the screen change and toast
                                            // run on the main thread, whichever thread delivers
                                            // the callback.
                                            if (Watch02BleAPI.getInstance().isRunning(CalibrationStep1.this))
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Success is read from the reply
                                                        // bundle handed to the callback.
                                                        if ((bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal())) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(CalibrationStep1.this, CalibrationStep2V2.class);
                                                            startActivity(intent);
                                                            // The slide animation is set right after
                                                            // startActivity so it applies to this transition.
                                                            // finish() then removes this step, so pressing back
                                                            // on step 2 does not come back here.
                                                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                                            finish();
                                                        } else {
                                                            // A null bundle or any result other than SUCCESS
                                                            // counts as failure. The user stays on this screen
                                                            // with the values still in the fields and can press
                                                            // Next again.
                                                            Toast.makeText(CalibrationStep1.this, R.string.general_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                        }
                                    });

                                } else {
                                    Toast.makeText(v.getContext(), "Wrong input...", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                LogHelper.e(TAG, "[mNextBtn.onClick] ex: " + ex.toString());
                                Toast.makeText(v.getContext(), "Wrong input...", Toast.LENGTH_SHORT).show();
                            }
                        }
                  }
              }else{
                // On the old path the task is built before the inputs are read. Its onPostExecute
                // advances only when the result is Boolean true. A false result leaves the screen
                // unchanged with no message. A null or non-Boolean result throws in the cast and
                // is only logged.
                SetCalibrationSample work = new SetCalibrationSample(v.getContext()){
                    @MainThread
                    @Override
                    public void onPostExecute(Object obj) {
                        super.onPostExecute(obj);
                        try
                        {
                            if (true == (Boolean) obj) {

                                Intent intent = new Intent();
                                intent.setClass(getContext(), CalibrationStep2V2.class);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                                finish();
                            }
                        }
                        catch (Exception ex)
                        {
                            com.teltario.mbsw.vivowatch_2.libs.log.LogHelper.e(TAG, "[SetCali.onPostExe] ex: " + ex.toString());
                        }
                    }
                };

                String strSystolic = mSystolicInput.getText().toString();
                String strDiastolic = mDiastolicInput.getText().toString();
                mPulseInput.getText().toString();
                try {
                    if (null != strSystolic && strSystolic.length() > 0 &&
                            null != strDiastolic && strDiastolic.length() > 0) {

                        int systolicVal = Integer.parseInt(strSystolic);
                        int diastolicVal = Integer.parseInt(strDiastolic);

                        LogHelper.d(TAG, String.format("[mNextBtn.onClick] (%s, %s) => (%d, %d).",
                                strSystolic, strDiastolic, systolicVal, diastolicVal));

                        // setParam is called before the task is handed to SerialTaskManager, so
                        // the task already holds the parsed pair when it runs. The click handler
                        // returns before any result is known.
                        work.setParam(systolicVal, diastolicVal);
                        SerialTaskManager.getInstance().execute(work);
                    } else {
                        Toast.makeText(v.getContext(), "Wrong input...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    LogHelper.e(TAG, "[mNextBtn.onClick] ex: " + ex.toString());
                    Toast.makeText(v.getContext(), "Wrong input...", Toast.LENGTH_SHORT).show();
                }
              }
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

    /**
     * Not calling super is what blocks back here; the close icon is the way out.
     */
    @Override
    public void onBackPressed()
    {
        // Back is ignored on this screen.
    }
}
