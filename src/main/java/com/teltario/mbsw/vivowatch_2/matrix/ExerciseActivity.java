/*
 * Shows exercise records in daily and weekly tabs under a black toolbar used as the action bar.
 * onCreate inflates the layout, then sets up the toolbar and then the tab host. The toolbar's
 * location button gets a handler that opens GoogleMapRoute and is then hidden, so taps on it do
 * nothing while it stays invisible. The navigation icon reports android.R.id.home, which closes
 * the activity.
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
import com.teltario.mbsw.vivowatch_2.matrix.record.content.DailyRecordContentExercise;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.WeeklyRecordContentExercise;
import com.teltario.mbsw.vivowatch_2.matrix.record.content.gps.GoogleMapRoute;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class ExerciseActivity extends AppCompatActivity {
    ArrayList<TabInfo> TabInfoList = new ArrayList<TabInfo>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        //Set Toolbar
        initialToolBar();
        //Set TabHost
        initialTabHost();
    }

    private void initialToolBar(){
        // In this layout the toolbar's id is exercise_toolbar, not the toolbar id used by the
        // other record screens.
        Toolbar toolbar = (Toolbar) findViewById(R.id.exercise_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.component_ico_back);
        // This must precede getSupportActionBar below, so that call returns an action bar backed
        // by this toolbar.
        setSupportActionBar(toolbar);

        ImageView mToolbarBtn = (ImageView)toolbar.findViewById(R.id.toolbar_btn);
        TextView mToolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setTextColor(Color.WHITE);
        mToolbarTitle.setText(getString(R.string.toolbar_title_exercise));
        mToolbarBtn.setImageResource(R.drawable.ico_24_location);

        mToolbarBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                // Both extras are the same literal string, not timestamps.
                intent.putExtra("BeginTime", "Route");
                intent.putExtra("EndTime", "Route");
                intent.setClass(ExerciseActivity.this, GoogleMapRoute.class);
                startActivity(intent);
            }
        });
        // Hidden after the listener is attached; INVISIBLE keeps its space, and an invisible view
        // gets no taps, so the handler stays inert until something makes the button visible.
        mToolbarBtn.setVisibility(View.INVISIBLE);


        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }
    private void initialTabHost(){
        // Cleared first so a second call rebuilds the two tabs instead of appending duplicates.
        TabInfoList.clear();
        TabInfoList.add(new TabInfo("tab1", getString(R.string.tab_host_daily), DailyRecordContentExercise.class));
        TabInfoList.add(new TabInfo("tab2", getString(R.string.tab_host_weekly), WeeklyRecordContentExercise.class));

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
        // The up arrow enabled in initialToolBar arrives here as android.R.id.home; super still
        // runs and its result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
