/*
 * Shows the result of the calibration sent from step 1 and, on newer watch firmware, waits for the
 * watch to finish calibrating. onCreate reads the boolean result extra to pick the status,
 * description and button texts. If the firmware check passes, it also shows a progress dialog and
 * starts a background thread that polls getCalibrationReady once a second. The dialog, the
 * calibrationDone flag and onDestroy work together. The flag lets only one reply report a final
 * outcome, and onDestroy sets it and dismisses the dialog so that polling stops and late replies
 * stay silent.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleWaitListener;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.matrix.CustomProgressDialog;
import com.teltario.mbsw.vivowatch_2.matrix.more.tutorial.TutorialActivity;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class CalibrationStep2V2 extends AppCompatActivity {

    private final String TAG = Tag.Companion.getHEADER() + CalibrationStep2V2.class.getSimpleName();

    /**
     * Kept as a field so onDestroy can dismiss the dialog made in onCreate; it stays null when the
     * firmware check fails.
     */
    private CustomProgressDialog waitDialog;
    /**
     * Set by the first reply that reports a final state, or by onDestroy. compareAndSet on it
     * keeps a second toast from showing when several poll replies arrive.
     */
    private final AtomicBoolean calibrationDone = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "calibrationStep2V2, create");
        //hide tool bar
        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null){
            supportBar.hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFF000000);
        }

        setContentView(R.layout.activity_calibration_step2_v2);

        setContentDescription();

        TextView againButton = findViewById(R.id.again_button);
        againButton.setContentDescription(getResources().getString(R.string.calibration_step2_again)
                + getResources().getString(R.string.button_description));
        // On first app use this opens the tutorial before leaving; in every case it finishes this
        // screen.
        againButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(UserConfigs.getInstance().getAppFirstUse()){
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), TutorialActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        Intent intent = getIntent();
        // A missing extra defaults to true, so opening this page without the flag shows the pass
        // text.
        boolean result = intent.getBooleanExtra("result", true);

        TextView status = findViewById(R.id.txt_status);
        TextView desc = findViewById(R.id.txt_desc);
        // Three outcomes: a pass on first use shows the next label, a pass at other times shows
        // OK, and a failure fills the status line with the fail text and shows OK.
        if (result && UserConfigs.getInstance().getAppFirstUse()) {
            status.setText("");
            desc.setText(R.string.calibration_step2_v2_illustrate_pass);
            againButton.setText(R.string.calibration_step2_v2_button_next);
        } else if(result) {
            status.setText("");
            desc.setText(R.string.calibration_step2_v2_illustrate_pass);
            againButton.setText(R.string.calibration_step2_v2_button_ok);
        } else{
            status.setText(R.string.calibration_step2_v2_fail);
            desc.setText(R.string.calibration_step2_v2_illustrate_fail);
            againButton.setText(R.string.calibration_step2_v2_button_ok);
        }

        //wait for calibration on firmware ver >= 9.99
        if (Watch02BleAPI.getInstance().isHighAndEqualCurMcuFwVer("9.99")) {

            // The polling thread and the callbacks use this local reference; the field copy exists
            // for onDestroy.
            CustomProgressDialog dialog = new CustomProgressDialog(this);
            waitDialog = dialog;
            dialog.setMessage(getString(R.string.progress_wait));
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Gives the watch ten seconds before the first poll; an interrupt only
                        // cuts that wait short.
                        Thread.sleep(10 * 1000);   //10 s
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The two-minute window starts after the initial delay, so the whole wait can
                    // run to about 130 seconds.
                    long end = System.currentTimeMillis() + 120 *1000;//two minute

                    while (end > System.currentTimeMillis()){

                        // Once the dialog is dismissed, by a final reply or by onDestroy, the loop
                        // ends at the next one-second tick.
                        if (!dialog.isShowing()) {
                            break;
                        }

                        Watch02BleAPI.getInstance().getCalibrationReady(new BleWaitListener() {
                            @Override
                            public void onContinue(CommandMessage.ActionId actionId, Bundle bundle) {

                                // A null bundle leaves cnt at -1, which the branches below treat
                                // as a failure.
                                int cnt = -1;
                                if (bundle != null) {
                                    cnt = bundle.getInt("calibration_ready");
                                }
                                Log.d(TAG, "Calibr status: " + cnt);
                                // 0 means done, 1 means still running, and any other value, -1
                                // included, means failure. Example: replies 1, 1, 0 give one
                                // success toast, and the loop ends on its next check.
                                if (cnt == 0 && calibrationDone.compareAndSet(false, true)) {
                                    Log.v(TAG, "Calibration ready");
                                    dialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CalibrationStep2V2.this, R.string.general_success, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (cnt == 1) {
                                    // calibration still in progress, keep polling
                                } else if (cnt != 0 && calibrationDone.compareAndSet(false, true)) {
                                    dialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CalibrationStep2V2.this, R.string.general_failed, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                        });

                        try {
                            // Spaces the ready queries one second apart.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Dismisses the dialog when two minutes pass without a final reply; it also
                    // runs after an early break.
                    dialog.dismiss();
                    Log.v(TAG, "end wait Calibration");
                }
            }).start();
        }
    }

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
        // Setting the flag first stops any late poll reply from showing a toast after the activity
        // is gone. Dismissing the dialog ends the polling loop.
        calibrationDone.set(true);
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Gives TalkBack labels to the image and the description; the description label is built from
     * the pass text.
     */
    private void setContentDescription() {

        ImageView draw = findViewById(R.id.pair_image);
        draw.setContentDescription(getResources().getString(R.string.toolbar_title_pair_device)
                + getResources().getString(R.string.image_description));

        TextView desc = findViewById(R.id.txt_desc);
        desc.setContentDescription(getResources().getString(R.string.calibration_step2_v2_illustrate_pass)
                + getResources().getString(R.string.content_description));
    }
}
