/*
 * Hosts a tabbed screen: onCreate sets a layout that holds a tab container, and a subclass then
 * calls setTabHost with its tabs to place a TabHostBase fragment in that container. Selecting the
 * home item closes the activity, and the event still reaches the superclass.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabHostBase;
import com.teltario.mbsw.vivowatch_2.utils.TabHost.TabInfo;

import java.util.ArrayList;

public class FeatureBaseActivity extends BaseActivity {

    private ArrayList<TabInfo> tabInfoList = new ArrayList<>();

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_base);
    }

    /**
     * Call only after onCreate, because R.id.tab_container exists only once the layout is set.
     * clear() empties the list held so far, and the field then takes the caller's list itself,
     * which is what the fragment receives. Each call adds another fragment and leaves any earlier
     * one in place.
     */
    protected void setTabHost(ArrayList<TabInfo> tabInfoList, String tag) {
        this.tabInfoList.clear();
        this.tabInfoList = tabInfoList;
        TabHostBase fragment = new TabHostBase(this.tabInfoList);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.tab_container, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) item finishes the activity; the break then falls through to the
            // superclass call.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
