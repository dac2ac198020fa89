/*
 * Shows heart-rate-variability records in daily and weekly tabs under a black toolbar used as the
 * action bar. onCreate inflates the layout, then sets up the toolbar and then the tab host. Both
 * toolbar buttons get handlers but are left invisible, so neither responds to taps while hidden.
 * The add handler would open HandwritingBloodPressure, and the filter handler would open a
 * DataFilterDialog. The navigation icon reports android.R.id.home, which closes the activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyRecordContentHRV;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentHRV;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterDialog;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class HRVActivity extends AppCompatActivity {
    /**
     * Kept per activity instance; initialTabHost clears it first, so running it again rebuilds the
     * two tabs instead of adding duplicates.
     */
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrv);
        //Set Toolbar
        initialToolBar();
        //Set TabHost
        initialTabHost();
    }

    private void initialToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        // This must precede getSupportActionBar below, so that call returns an action bar backed
        // by this toolbar.
        setSupportActionBar(toolbar);

        ImageView mToolbarBtn = (ImageView)toolbar.findViewById(R.id.toolbar_btn);
        ImageView mToolbarBtn2 = (ImageView)toolbar.findViewById(R.id.toolbar_btn2);
        TextView mToolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setTextColor(Color.WHITE);
        mToolbarTitle.setText(getString(R.string.toolbar_title_hrv));
        mToolbarBtn.setImageResource(R.drawable.component_ico_add);
        mToolbarBtn2.setImageResource(R.drawable.component_ico_filiter);
        // INVISIBLE keeps each button's space in the toolbar while blocking taps, so the listeners
        // set just below stay inert until the buttons are made visible.
        mToolbarBtn.setVisibility(View.INVISIBLE);
        mToolbarBtn2.setVisibility(View.INVISIBLE);
        mToolbarBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                // This targets the blood-pressure handwriting screen, not a heart-rate one.
                intent.setClass(HRVActivity.this, HandwritingBloodPressure.class);
                startActivity(intent);
            }
        });


        mToolbarBtn2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category key passed here is filter_category_heart_rate; BloodGlucoseActivity
                // passes its own key.
                DataFilterDialog mFilter= new DataFilterDialog(HRVActivity.this, "filter_category_heart_rate");
                mFilter.showFilterDialog();
            }
        });

        ActionBar actionbar = getSupportActionBar();
        // The up arrow is turned on so the navigation icon reports android.R.id.home to
        // onOptionsItemSelected.
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }
    private void initialTabHost(){
        // Cleared first so a second call rebuilds the two tabs instead of appending duplicates.
        TabInfoList.clear();
        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_daily), DailyRecordContentHRV.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_weekly), WeeklyRecordContentHRV.class));

        TabHostBase mTabHostBase = new TabHostBase(TabInfoList);
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        // The tab host fragment replaces whatever tab_container holds, under the tag "fragmentDiary".
        fragTransaction.replace(R.id.tab_container, mTabHostBase, "fragmentDiary");
        // commit only schedules the transaction; the fragment attaches on a later pass of the main
        // thread.
        fragTransaction.commit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // The up arrow enabled in initialToolBar arrives here as android.R.id.home; super
            // still runs and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
