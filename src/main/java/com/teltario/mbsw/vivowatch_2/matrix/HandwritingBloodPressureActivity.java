/*
 * Builds the handwritten blood pressure screen. onCreate inflates the layout, sets up a black
 * toolbar with a back arrow and a white title, then installs a tab host fragment with daily and
 * weekly record tabs. The toolbar's add button opens the HandwritingBloodPressure entry screen.
 * The filter button is wired to a DataFilterDialog but is set invisible. The add button is kept in
 * a field so other code can reach it through getReportImageView.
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
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyRecordContentHandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentHandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterDialog;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class HandwritingBloodPressureActivity extends AppCompatActivity {
    /**
     * Tab descriptors handed to TabHostBase; initialTabHost clears the list before refilling it,
     * so calling it again rebuilds the two tabs instead of appending duplicates.
     */
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();
    /**
     * Assigned in initialToolBar, so it stays null until onCreate has run.
     */
    ImageView ReportBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwriting_blood_pressure);
        // Both helpers look up views by id, so they only work after setContentView has inflated
        // the layout.
        initialToolBar();
        initialTabHost();
    }

    private void initialToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.blood_pressure_toolbar);
        //set background color
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        //set back key
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        // Must run before getSupportActionBar below, so the action bar configured there is this
        // toolbar.
        setSupportActionBar(toolbar);
        ReportBtn = (ImageView)toolbar.findViewById(R.id.toolbar_btn);
        ImageView ReportBtn2 = (ImageView)toolbar.findViewById(R.id.toolbar_btn2);
        TextView Title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        Title.setTextColor(Color.WHITE);
        Title.setText(getString(R.string.hand_bp_title));
        ReportBtn.setImageResource(R.drawable.component_ico_add);
        ReportBtn2.setImageResource(R.drawable.component_ico_filiter);
        // INVISIBLE hides the filter button but keeps its space in the toolbar; its click listener
        // below stays attached but cannot be reached by a tap.
        ReportBtn2.setVisibility(View.INVISIBLE);
        ReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //fill out manually button
                Intent intent = new Intent();
                intent.setClass(HandwritingBloodPressureActivity.this, HandwritingBloodPressure.class);
                startActivity(intent);
            }
        });

        ReportBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //filter button
                DataFilterDialog mFilter = new DataFilterDialog(HandwritingBloodPressureActivity.this,"filter_category_blood_pressure");
                mFilter.showFilterDialog();
            }
        });

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
        actionbar.setHomeButtonEnabled(true); // make the icon clickable
        actionbar.setDisplayHomeAsUpEnabled(true); //show a < sign in the left
    }
    private void initialTabHost() {
        TabInfoList.clear();
        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_daily), DailyRecordContentHandwritingBloodPressure.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_weekly), WeeklyRecordContentHandwritingBloodPressure.class));

        // TabHostBase builds its tabs from this list; each TabInfo carries a tag, a translated
        // label and the content class for that tab, in display order.
        TabHostBase mTabHostBase = new TabHostBase(TabInfoList);

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        // The tab host replaces whatever tab_container holds, under the tag "fragmentDiary".
        fragTransaction.replace(R.id.tab_container, mTabHostBase, "fragmentDiary");
        // commit schedules the transaction rather than running it at once, so the tab host is
        // attached after onCreate returns.
        fragTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in initialToolBar. The super call's result is still
        // returned for every item, including home.
        if (item.getItemId() == android.R.id.home) {
            finish();//the back key function
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the add button stored by initialToolBar, or null if it is called before onCreate.
     */
    public ImageView getReportImageView(){
        return this.ReportBtn;
    }

}
