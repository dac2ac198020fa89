/*
 * Shows sleep records in two tabs, daily and weekly, under a black toolbar whose back icon closes
 * the activity. onCreate sets the layout and calls initialToolBar, which installs the toolbar as
 * the action bar and hides its action button. It then calls initialTabHost, which places a
 * TabHostBase fragment built from TabInfoList into tab_container.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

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
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyRecordContentSleep;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentSleep;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class SleepActivity extends AppCompatActivity{

    /**
     * Holds one TabInfo per tab in display order. It is cleared before refilling, so a repeated
     * initialTabHost does not duplicate tabs.
     */
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);

        initialToolBar();
        initialTabHost();
    }

    private void initialToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.sleep_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        // This must come before getSupportActionBar below, which then returns the bar backed by
        // this toolbar.
        setSupportActionBar(toolbar);

        ImageView toolbarBtn = (ImageView) toolbar.findViewById(R.id.toolbar_btn);
        TextView toolbarTittle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTittle.setTextColor(Color.WHITE);
        toolbarTittle.setText(getString(R.string.toolbar_title_sleep));
        // GONE removes the unused action button from the layout entirely, so it takes no space,
        // unlike INVISIBLE.
        toolbarBtn.setVisibility(View.GONE);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    private void initialTabHost() {

        TabInfoList.clear();
        // These entries carry no Bundle, so the tab fragments get no arguments from the launching
        // intent.
        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_daily), DailyRecordContentSleep.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_weekly), WeeklyRecordContentSleep.class));

        TabHostBase mTabHostBase = new TabHostBase(TabInfoList);

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();

        // replace removes any fragment already in tab_container. commit schedules the transaction
        // to run later on the main thread.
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
