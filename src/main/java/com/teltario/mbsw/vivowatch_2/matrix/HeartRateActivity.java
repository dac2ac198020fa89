/*
 * Builds the heart rate screen. onCreate inflates the layout, configures a black toolbar with a
 * back arrow and a white title, then installs a tab host fragment with daily and weekly heart rate
 * tabs. Both toolbar image buttons get click listeners but are set invisible, so only the title
 * and back arrow are usable. The up arrow finishes the activity.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyRecordContentHeartRate;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentHeartRate;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterDialog;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class HeartRateActivity extends AppCompatActivity {
    /**
     * Refilled from empty by initialTabHost with the daily and weekly tab descriptors, in display
     * order.
     */
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        // Runs after setContentView because it finds the toolbar and its child views by id.
        initialToolBar();
        initialTabHost();
    }

    private void initialToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        // Must precede getSupportActionBar below so the action bar it returns is this toolbar.
        setSupportActionBar(toolbar);
        ImageView ReportBtn = (ImageView)toolbar.findViewById(R.id.toolbar_btn);
        ImageView ReportBtn2 = (ImageView)toolbar.findViewById(R.id.toolbar_btn2);
        TextView Title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        Title.setTextColor(Color.WHITE);
        Title.setText(getString(R.string.toolbar_title_heart_rate));
        ReportBtn.setImageResource(R.drawable.component_ico_add);
        ReportBtn2.setImageResource(R.drawable.component_ico_filiter);
        // INVISIBLE rather than GONE hides both buttons while keeping their space in the toolbar,
        // so their listeners below cannot be reached by a tap.
        ReportBtn.setVisibility(View.INVISIBLE);
        ReportBtn2.setVisibility(View.INVISIBLE);
        ReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add button
                Intent intent = new Intent();
                intent.setClass(HeartRateActivity.this, HandwritingBloodPressure.class);
                startActivity(intent);
            }
        });

        ReportBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //filter button
                DataFilterDialog mFilter = new DataFilterDialog(HeartRateActivity.this,"filter_category_heart_rate");
                mFilter.showFilterDialog();
            }
        });
        //Get window actionbar to set displayShowTitleEnabled
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
        actionbar.setHomeButtonEnabled(true); // make the icon clickable
        actionbar.setDisplayHomeAsUpEnabled(true); //show a < sign in the left
    }
    private void initialTabHost() {
        TabInfoList.clear();
        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_daily), DailyRecordContentHeartRate.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_weekly), WeeklyRecordContentHeartRate.class));

        // TabHostBase receives the list and builds one tab per TabInfo, each pairing a tag and
        // label with its content class.
        TabHostBase mTabHostBase = new TabHostBase(TabInfoList);

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        // The tab host replaces whatever tab_container holds, under the tag "fragmentDiary".
        fragTransaction.replace(R.id.tab_container, mTabHostBase, "fragmentDiary");

        // commit is scheduled on the main thread rather than run immediately, so the tabs appear
        // after onCreate returns.
        fragTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shown by setDisplayHomeAsUpEnabled arrives here as android.R.id.home and
        // closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
