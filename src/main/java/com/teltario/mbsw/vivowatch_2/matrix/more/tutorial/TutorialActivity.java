/*
 * Builds the tutorial's page fragments and hands them to an anonymous TutorialPagerManager, whose
 * setTransferPage override decides where the user goes when the pages end. The Setting flag is
 * read once from the launch intent and captured by that override, so one page set serves both the
 * settings entry and first use.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.tutorial;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the tutorial. Opened from the settings ("Setting" extra) it only closes on
 * finish; at the end of first use it opens the main page.
 */
public class TutorialActivity extends AppCompatActivity {
    /**
     * Upper bound of the naming loop below. With 7, the fragments are named TutorialFragment1
     * through TutorialFragment7, in that order.
     */
    private static final int PAGE_COUNT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null) {
            supportBar.hide();
        }
        setContentView(R.layout.activity_tutorial);
        // A missing extra reads as false, so a plain launch takes the first-use path.
        final boolean fromSetting = getIntent().getBooleanExtra("Setting", false);

        List<Fragment> fragments = new ArrayList<>();
        for (int i = 1; i <= PAGE_COUNT; i++) {
            fragments.add(TutorialPageFragment.newInstance("TutorialFragment" + i));
        }
        new TutorialPagerManager(this) {
            @Override
            public void setTransferPage() {
                if (!fromSetting) {
                    Intent intent = new Intent(TutorialActivity.this, MainPageActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the activities of the current task,
                    // so Back from the main page cannot return to the tutorial.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Runs on both paths. From settings it simply returns to the calling screen.
                finish();
            }
        }.setViewPager(fragments, getSupportFragmentManager());
    }
}
