/*
 * Builds the step records screen the same way as the calories one: a black toolbar with a back
 * arrow and a white title, then a tab host fragment holding a daily and a weekly step tab. Only
 * the title and the two tab classes differ.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyRecordContentStep;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentStep;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

/**
 * Step records screen, with daily and weekly tabs below a custom toolbar (laid out as the
 * distance screen).
 */
public class StepActivity extends AppCompatActivity {
    /**
     * The tab host reads this list when it is created; the order of entries is the order of the
     * tabs.
     */
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The distance screen's layout provides the toolbar and the tab_container.
        setContentView(R.layout.activity_distance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Black toolbar with a white title; the toolbar's own button stays hidden but keeps its
        // space.
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        setSupportActionBar(toolbar);
        TextView mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setTextColor(Color.WHITE);
        mToolbarTitle.setText(getString(R.string.toolbar_title_Step));
        toolbar.findViewById(R.id.toolbar_btn).setVisibility(View.INVISIBLE);
        // The default title is turned off so only the custom title view shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_daily), DailyRecordContentStep.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_weekly), WeeklyRecordContentStep.class));
        // The host fragment goes into tab_container under the tag "fragmentDiary".
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_container, new TabHostBase(TabInfoList), "fragmentDiary").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the activity, and the call still goes to super.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
