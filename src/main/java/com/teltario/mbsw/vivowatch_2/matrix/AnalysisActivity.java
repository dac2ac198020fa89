/*
 * Shows an analysis screen with a hidden action bar, a black status bar on Android 5.0 and later,
 * a back button that closes the activity, and a tab host built from a single tab. onCreate
 * inflates the layout before looking up views, then builds the tab host. That tab's TabInfo
 * carries a bundle selecting the blood-pressure type for TabContentFragment.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.analysis.TabContentFragment;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class AnalysisActivity extends AppCompatActivity {

    private static final String TAG = "AnalyAct";

    private ImageView mBackBtn = null;
    private ArrayList<TabInfo> mTabInfoList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme supplies no action bar, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
           actionBar.hide();
        }
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimaryDark = Color.BLACK;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getWindow().setStatusBarColor(colorPrimaryDark);
            }
        }

        setContentView(R.layout.activity_analysis);

        // The lookup must follow setContentView; the cast assumes back_button is an ImageView in
        // activity_analysis.
        mBackBtn = (ImageView) findViewById(R.id.back_button);

        initTabHost();


        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTabHost(){
        Bundle b1 = new Bundle();
        // b1 travels with the tab's TabInfo and carries TabContentFragment.TYPE_BLOOD_PRESSURE
        // under KEY_TYPE.
        b1.putInt(TabContentFragment.KEY_TYPE, TabContentFragment.TYPE_BLOOD_PRESSURE);

        Bundle b2 = new Bundle();
        b2.putInt(TabContentFragment.KEY_TYPE, TabContentFragment.TYPE_BLOOD_GLUCOSE);

        mTabInfoList = new ArrayList<>();
        mTabInfoList.clear();
        // This is the only tab added, and its label is empty.
        mTabInfoList.add(new TabInfo("tab1", "", TabContentFragment.class, b1));

        TabHostBase myTabHost = new TabHostBase(mTabInfoList);
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        // The tab host fragment is placed in tab_container under TAG, in place of one restored
        // there (a restored one is rebuilt empty, without its tab list).
        fragTransaction.replace(R.id.tab_container, myTabHost, TAG);
        // commit only schedules the transaction, so the tab host is attached on a later pass of
        // the main thread, not before this method returns.
        fragTransaction.commit();
    }



}
