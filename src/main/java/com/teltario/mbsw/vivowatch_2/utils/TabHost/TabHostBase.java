/*
 * Builds a fragment whose view is a FragmentTabHost with one tab per TabInfo in the list passed to
 * the constructor, and nests each tab's fragment under this fragment's child fragment manager.
 * onCreateView hands off to initView, which inflates the host, adds the tabs through
 * getTabHosContent and getTabIndicator, and styles their labels. It then installs a listener that
 * recolours the tabs and rewrites their accessibility descriptions on each change. mSelectTabColor
 * is read on every tab change, including the first paint during initView, so it must be set before
 * the view is created for the first tab to get it.
 */
package com.teltario.mbsw.vivowatch_2.utils.TabHost;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;

public class TabHostBase extends Fragment
{
    private final String TAG = Tag.Companion.getHEADER() + TabHostBase.class.getSimpleName();
    private static final String ARG_PARAM_TITLE = "paramTitle";
    private static TabHostBase mInstance = null;
    private FragmentTabHost mTabHost;
    private FragmentManager mFragmentManager;
    private final String TAB_ID_DAIRY_RECORD = "Tab Id - Daily Record";
    private final String TAB_ID_WEEKLY_RECORD = "Tab Id - Weekly Record";
    private ArrayList<TabInfo> mTabInfoList = null;
    /**
     * True only when built with the no-argument constructor; initView then returns a bare tab host
     * with no tabs or listener.
     */
    private boolean mIsEmpty = false;
    /** Background of the selected tab indicator as a colour string; null leaves the tabs unpainted. */
    public String mSelectTabColor = null;
    
    public TabHostBase()
    {
        mIsEmpty = true;
    }
    
    /**
     * Keeps the list by reference; tabs are built from it each time the view is created, in list
     * order.
     */
    public TabHostBase(ArrayList<TabInfo> tabInfoList)
    {
        mTabInfoList = tabInfoList;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Without an attached activity there is no context to inflate with, so the fragment
        // returns a null view and shows nothing.
        FragmentActivity context = getActivity();
        if (context == null)
        {
            Log.e(TAG, " context is null");
            return null;
        } else
        {
            return initView(context);
        }
    }

    /**
     * getChildFragmentManager requires this fragment to be attached, so the fragment must be
     * attached even when another context is passed in.
     */
    public FragmentTabHost initView(Context context)
    {
        if(mIsEmpty)
        {
            return new FragmentTabHost(context);
        }
        
        mTabHost = (FragmentTabHost) LayoutInflater.from(context).inflate(R.layout.tab_host_base, null);
        
        mFragmentManager = getChildFragmentManager();
        
        // Setup has to come before addTab, which builds each tab's content from the context given
        // here; tab fragments are placed in the R.id.realtabcontent container.
        mTabHost.setup(context, getChildFragmentManager(), R.id.realtabcontent);
        mTabHost = getTabHosContent(context, mTabHost, mTabInfoList);
        TabWidget tabWidget = mTabHost.getTabWidget();
        // Every indicator comes from getTabIndicator, so each one holds an R.id.tab_text TextView;
        // labels keep their given case at 13sp.
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(R.id.tab_text);
            tv.setAllCaps(false);
            tv.setTextSize(13);
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                TabWidget tabWidget = mTabHost.getTabWidget();
                // First resets every tab to the unselected look: white text, a transparent
                // background when a selection colour is set, and an unselected description. The
                // current tab is restyled below, so this reset must stay first.
                for (int i = 0; i < tabWidget.getChildCount(); i++)
                {
                    LinearLayout layoutLinear = (LinearLayout) tabWidget.getChildAt(i).findViewById(R.id.tab_linearlayout);
                    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(R.id.tab_text);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    if (mSelectTabColor != null) layoutLinear.setBackgroundColor(Color.TRANSPARENT);
                    // The description joins the tab title, the unselected phrase, a comma and the
                    // button phrase, for screen readers.
                    layoutLinear.setContentDescription(tv.getText().toString() + getString(R.string.unselected_description) + ", " + getString(R.string.button_description));
                }
                // highlight the selected tab
                LinearLayout layoutLinear = (LinearLayout) mTabHost.getCurrentTabView().findViewById(R.id.tab_linearlayout);
                TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_text);
                tv.setTextColor(getResources().getColor(R.color.black));
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse; a
                // value such as "#FF8800" is accepted.
                if (mSelectTabColor != null) layoutLinear.setBackgroundColor(Color.parseColor(mSelectTabColor));
                layoutLinear.setContentDescription(tv.getText().toString() + getString(R.string.selected_description) + ", " + getString(R.string.button_description));
            }
        });
        // Runs the listener once so the initial tab gets its colours and descriptions before any
        // tap. The listener ignores the id it receives and styles whichever tab is current.
        mTabHost.onTabChanged(TAB_ID_DAIRY_RECORD);
        
        
        UserConfigs uc = UserConfigs.getInstance();
        Log.d(TAG, "initView: Watch02BleAPI.getInstance().flagIsFamilyShare = "+Watch02BleAPI.getInstance().flagIsFamilyShare+" uc.getAppIsLogin() = "+uc.getAppIsLogin());
        // For a family-share session without an app login, every tab indicator and its label are
        // disabled, after the first tab's styling has been applied.
        if (Watch02BleAPI.getInstance().flagIsFamilyShare && !uc.getAppIsLogin()) {
            TabWidget tabWidget2 = mTabHost.getTabWidget();
            for (int i = 0; i < tabWidget2.getChildCount(); i++) {
                LinearLayout layoutLinear = (LinearLayout) tabWidget2.getChildAt(i).findViewById(R.id.tab_linearlayout);
                TextView tv = (TextView) tabWidget2.getChildAt(i).findViewById(R.id.tab_text);

                layoutLinear.setEnabled(false);
                tv.setEnabled(false);
            }
        }
        
        return mTabHost;
    }
    
    /**
     * Adds one tab per entry in list order, using mTabSpec as the tab id, TabTitle as the label,
     * and mClss with mArgs as the fragment to show. A null list adds nothing and returns the host
     * unchanged.
     */
    private FragmentTabHost getTabHosContent(Context context, FragmentTabHost tabHost, ArrayList<TabInfo> tabInfoList)
    {
        if (tabInfoList != null)
        {
            for (TabInfo tabInfo : tabInfoList)
            {
                tabHost.addTab(tabHost.newTabSpec(tabInfo.mTabSpec).setIndicator(getTabIndicator(context, tabInfo.TabTitle)), tabInfo.mClss, tabInfo.mArgs);
            }
        }
        
        return tabHost;
    }
    
    private View getTabIndicator(Context context, String clabelString)
    {
        // Inflates a fresh feature_tab view with no parent for each tab, since each indicator
        // needs its own view instance.
        View view = LayoutInflater.from(context).inflate(R.layout.feature_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_text);
        tv.setText(clabelString);
        return view;
    }
    
    /**
     * Drops the view references once the view is destroyed.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        mTabHost = null;
        mFragmentManager = null;
    }
    
    /**
     * Drops the list reference once the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        mTabInfoList = null;
    }
}
