/*
 * Collects a systolic and diastolic reading typed by the user, checks it, and sends it to the
 * watch as a calibration through the Watch02BleAPI singleton. The next button parses both fields
 * and checks them against the range constants and against each other, then calls setCalibration.
 * The BLE callback posts back to the UI thread to open CalibrationStep2V2 with a boolean result
 * extra, and then finishes this page. Back and close both start CalibrationV2 and finish this
 * page.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.kotlin.CommonConstants;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.utils.ADAUtlisKt;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * calibration first page, user have to input current systolic, diastolic with their self. And click press next button .
 */
public class CalibrationStep1V2 extends AppCompatActivity {


    private final String TAG = Tag.Companion.getHEADER() + CalibrationStep1V2.class.getSimpleName();
    private ImageView mCloseBtn = null;
    private EditText mSystolicInput = null;
    private EditText mDiastolicInput = null;
    private EditText mPulseInput = null;
    private TextView mNextButton = null;
    /**
     * Inclusive bounds checked by the next button: systolic must lie in 60..240 and diastolic in
     * 30..150, in the units the user types.
     */
    private final int SYSTOLICMAX = 240;
    private final int SYSTOLICMIN = 60;
    private final int DIASTOLICMAX = 150;
    private final int DIASTOLICMIN = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "calibrationStep1V2, create");
        //hide tool bar
        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null){
            supportBar.hide();
        }

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFF000000);
        }
        setContentView(R.layout.activity_calibration_step1_v2);

        // Must run after setContentView, because setContentDescription looks up views in the
        // inflated layout.
        setContentDescription();

        mCloseBtn = findViewById(R.id.imageView_close);
        mSystolicInput = findViewById(R.id.editText_systolic);
        // The accessibility label joins the field name with a generic input-frame suffix; the
        // pulse field gets no such label, and the next button never reads its value.
        mSystolicInput.setAccessibilityDelegate(
                ADAUtlisKt.accessibilityDelegate(
                        getResources().getString(R.string.handwriting_item_systolic)
                        + getResources().getString(R.string.input_frame_description)
                ));
        mDiastolicInput = findViewById(R.id.editText_Diastolic);
        mDiastolicInput.setAccessibilityDelegate(
                ADAUtlisKt.accessibilityDelegate(
                        getResources().getString(R.string.handwriting_item_diastolic)
                        + getResources().getString(R.string.input_frame_description)
                ));
        mPulseInput = findViewById(R.id.editText_Pulse);
        mNextButton = findViewById(R.id.next_button);
        mNextButton.setContentDescription(getResources().getString(R.string.calibration_step1_v2_next)
                + getResources().getString(R.string.button_description));

        //set back button
        ImageView backImageView = findViewById(R.id.back_button);
        backImageView.setContentDescription(getResources().getString(R.string.return_description));
        // The back arrow does not just pop the stack: it starts CalibrationV2 and finishes this
        // page, the same as the close icon below.
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), CalibrationV2.class);
                startActivity(intent);
                finish();
            }
        });

        //close button goes back to the calibration page
        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), CalibrationV2.class);
                startActivity(intent);
                finish();
            }
        });

        mNextButton.setOnClickListener((View view) -> {
            String mSystolic = mSystolicInput.getText().toString();
            String diastolic = mDiastolicInput.getText().toString();
            // When both fields hold 11111111, a test notification with the current local time is
            // pushed to the watch, and the handler returns without calibrating.
            if (mSystolic.equals("11111111") && diastolic.equals("11111111")) {
                DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                Date currentTime = new Date();
                Watch02BleAPI.getInstance().sendNotificationMsg((byte)0x00, "TestName", "TestTitle", "TestSubTitle", "20180401T083030", "TestBody:" + sdf.format(currentTime));
                Toast.makeText(view.getContext(), "did send fake message.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Integer.parseInt throws NumberFormatException for empty or non-numeric text. That
            // lands in the catch below, which shows the fixed wrong-input toast instead of the
            // localized one.
            try {
                int sys = Integer.parseInt(mSystolic);
                int dia = Integer.parseInt(diastolic);

                // Example: 120 over 80 passes; 80 over 120 and 90 over 90 fail on sys > dia; 250
                // over 80 fails the systolic ceiling. Every failure here shows the localized
                // wrong-input toast.
                if (mSystolic != null && mSystolic.length() > 0 &&
                    diastolic != null && diastolic.length() > 0 &&
                    (sys >= SYSTOLICMIN && sys <= SYSTOLICMAX) &&
                    (dia >= DIASTOLICMIN && dia <= DIASTOLICMAX) &&
                    sys > dia
                    ) {

                    // send a set calibration message.
                    Log.d(TAG, String.format("[mNextBtn.onClick] (%s, %s) => (%d, %d).",
                            mSystolic, diastolic, sys, dia));

                    // Navigation inside the callback is posted with runOnUiThread, so the next
                    // activity is always started on the main thread, whatever thread the BLE layer
                    // calls back on.
                    Watch02BleAPI.getInstance().setCalibration(sys, dia, new BleWaitListener() {
                        @Override
                        public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {

                            // Moves on only when isRunning reports true for this activity;
                            // otherwise the reply is dropped and the user stays on this page.
                            if(Watch02BleAPI.getInstance().isRunning(CalibrationStep1V2.this)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setClass(CalibrationStep1V2.this, CalibrationStep2V2.class);
                                        // Step 2 reads this flag: true only when the watch
                                        // answered with success, so a failed calibration shows
                                        // the fail text.
                                        intent.putExtra("result", bundle != null && bundle.getInt("ble_response_result") == CommonConstants.BleResponseResult.SUCCESS.ordinal());
                                        startActivity(intent);
                                        // The slide animation has to be set right after
                                        // startActivity so that it applies to this transition.
                                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Toast.makeText(view.getContext(), getString(R.string.calibration_step1_wrong_input), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Catches any exception from parsing or from the setCalibration call, logs it and
                // shows a fixed English toast.
                Log.e(TAG, "[mNextBtn.onClick] ex: " + ex.toString());
                Toast.makeText(view.getContext(), "Wrong input...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The lifecycle overrides here only call the superclass and add no behaviour.
     */
    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Gives TalkBack labels to the title, image and instructions by adding a role suffix to each
     * localized text. onCreate calls it once, after the layout is inflated.
     */
    private void setContentDescription() {

        TextView title = findViewById(R.id.page_title);
        title.setContentDescription(getResources().getString(R.string.toolbar_title_calibration)
                + getResources().getString(R.string.title_description));

        ImageView draw = findViewById(R.id.pair_image);
        draw.setContentDescription(getResources().getString(R.string.calibration_introduction_title)
                + getResources().getString(R.string.image_description));

        TextView textView3 = findViewById(R.id.textView3);
        textView3.setContentDescription(getResources().getString(R.string.calibration_step1_v2_illustrate)
                + getResources().getString(R.string.content_description));
    }
}
