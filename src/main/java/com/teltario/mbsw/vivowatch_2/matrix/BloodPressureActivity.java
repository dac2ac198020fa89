/*
 * Shows blood-pressure records in daily and weekly tabs beneath a header made of plain views
 * instead of a toolbar. onCreate inflates the layout, then wires the header and then the tab host.
 * The back image closes the activity. The report image only gets its icon here, and
 * getReportImageView hands it out so other code can attach behaviour to it.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyRecordContentBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentBloodPressure;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class BloodPressureActivity extends AppCompatActivity {
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();
    /**
     * Null until initialToolBar runs from onCreate; it is set there from report_button.
     */
    ImageView ReportBtn= null ;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        //Set Toolbar
        initialToolBar();
        //Set TabHost
        initialTabHost();
    }

    private void initialToolBar(){
        ImageView BackBtn = (ImageView)findViewById(R.id.back_button);
        TextView mToolbarTitle = (TextView)findViewById(R.id.title_text);
        ReportBtn = (ImageView) findViewById(R.id.report_button);
        mToolbarTitle.setTextColor(Color.WHITE);
        mToolbarTitle.setText(getString(R.string.toolbar_title_blood_pressure));
        ReportBtn.setImageResource(R.drawable.ico_24_report);

        // The header's back image closes the activity through this listener, since this screen
        // sets no toolbar as its action bar.
        BackBtn.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initialTabHost(){
        // Cleared first so a second call rebuilds the two tabs instead of appending duplicates.
        TabInfoList.clear();
        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_daily), DailyRecordContentBloodPressure.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_weekly), WeeklyRecordContentBloodPressure.class));

        TabHostBase mTabHostBase = new TabHostBase(TabInfoList);
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        // Tagged "fragmentDiary", the same tag the other record screens use for their tab host.
        fragTransaction.replace(R.id.tab_container, mTabHostBase, "fragmentDiary");
        fragTransaction.commit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Returns null if called before onCreate has run, and the same view on every call after that.
     */
    public ImageView getReportImageView(){
        return ReportBtn;
    }
}
