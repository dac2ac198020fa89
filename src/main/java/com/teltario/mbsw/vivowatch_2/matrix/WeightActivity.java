/*
 * Shows weight records in weekly, monthly and yearly tabs under a black toolbar. onCreate sets the
 * layout, then initialToolBar installs the toolbar as the action bar. It wires an add button that
 * opens HandwritingWeight and a hidden filter button. initialTabHost then places a TabHostBase
 * fragment built from TabInfoList into tab_container. The back icon finishes the activity,
 * returning to whatever screen launched it.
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
import com.teltario.mbsw.vivowatch_2.matrix.handwriting.HandwritingWeight;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.MonthlyRecordContentWeight;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentWeight;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.YearlyRecordContentWeight;
import com.teltario.mbsw.vivowatch_2.matrix.record.function.filter.DataFilterDialog;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class WeightActivity extends AppCompatActivity {

    /**
     * Holds one TabInfo per tab in display order. It is cleared before refilling, so a repeated
     * initialTabHost does not duplicate tabs.
     */
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);

        initialToolBar();
        initialTabHost();
    }

    private void initialToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        // This must come before getSupportActionBar below, which then returns the bar backed by
        // this toolbar.
        setSupportActionBar(toolbar);

        ImageView toolbarBtn = (ImageView) toolbar.findViewById(R.id.toolbar_btn);
        ImageView toolbarBtn2 = (ImageView) toolbar.findViewById(R.id.toolbar_btn2);
        TextView toolbarTittle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTittle.setTextColor(Color.WHITE);
        toolbarTittle.setText(getString(R.string.toolbar_title_weight));
        toolbarBtn.setImageResource(R.drawable.component_ico_add);
        toolbarBtn2.setImageResource(R.drawable.component_ico_filiter);
        // INVISIBLE hides the filter button but keeps its place. An invisible view gets no
        // touches, so its listener does not fire while it stays hidden.
        toolbarBtn2.setVisibility(View.INVISIBLE);

        //
        // For Handwriting Activity
        //
        toolbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit intent with no extras. The new screen opens on top and this activity
                // stays underneath, so backing out of it returns here.
                Intent intent = new Intent();
                intent.setClass(WeightActivity.this, HandwritingWeight.class);
                startActivity(intent);
            }
        });


        //
        // For Filter Dialog
        //
        toolbarBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataFilterDialog mFilter = new DataFilterDialog(WeightActivity.this, "filter_category_weight");
                mFilter.showFilterDialog();
            }
        });

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    private void initialTabHost() {

        TabInfoList.clear();
        // Tabs appear in this order: tab1 weekly, tab2 monthly, tab3 yearly. No Bundle is passed,
        // so the fragments get no arguments.
        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_weekly), WeeklyRecordContentWeight.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_monthly), MonthlyRecordContentWeight.class));
        TabInfoList.add(new TabInfo("tab3", getString(R.string.tab_host_yearly), YearlyRecordContentWeight.class));

        TabHostBase mTabHostBase = new TabHostBase(TabInfoList);

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();

        // replace removes any fragment already in tab_container. commit schedules the transaction
        // to run later on the main thread rather than inside this call.
        fragTransaction.replace(R.id.tab_container, mTabHostBase, "fragmentDiary");
        fragTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The back icon arrives as android.R.id.home. finish closes the screen, and super still
        // receives the item.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
