/*
 * Shows the calibration introduction with the action bar hidden and a black status bar, and labels
 * its title and buttons for screen readers. It wires two exits: back only closes the screen, while
 * next opens CalibrationStep1V2 with a slide-from-right transition and then closes this screen.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.R;

/**
 * Calibration introduction: tells how to calibrate the blood pressure reading and starts the
 * first calibration step.
 */
public class CalibrationV2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null) {
            supportBar.hide();
        }
        // Window.setStatusBarColor exists only from API 21, so older devices keep their theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFF000000);
        }
        setContentView(R.layout.activity_calibration_v2);

        TextView title = findViewById(R.id.page_title);
        // The spoken label joins the calibration title with a suffix string, and accessibility
        // services read the two together.
        title.setContentDescription(getResources().getString(R.string.toolbar_title_calibration)
                + getResources().getString(R.string.title_description));

        ImageView backImageView = findViewById(R.id.back_button);
        backImageView.setContentDescription(getResources().getString(R.string.return_description));
        backImageView.setOnClickListener(view -> finish());

        TextView nextButton = findViewById(R.id.next_button);
        nextButton.setContentDescription(getResources().getString(R.string.calibration_v2_start)
                + getResources().getString(R.string.button_description));
        nextButton.setOnClickListener((View view) -> {
            Intent intent = new Intent();
            intent.setClass(view.getContext(), CalibrationStep1V2.class);
            startActivity(intent);
            // Called right after startActivity so that the slide animations replace the default
            // transition for this launch.
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            // Finishing here keeps this screen off the back stack, so Back from step 1 does not
            // return to it.
            finish();
        });
    }
}
