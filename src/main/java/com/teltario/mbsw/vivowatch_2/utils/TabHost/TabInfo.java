/*
 * Holds the values for one tab that TabHostBase turns into a FragmentTabHost tab: its id, its
 * label, the fragment class shown and optional arguments.
 */
package com.teltario.mbsw.vivowatch_2.utils.TabHost;

import android.os.Bundle;

public class TabInfo
{
    public final String mTabSpec;
    public final String TabTitle;
    public final Class<?> mClss;
    public final Bundle mArgs;
    
    /**
     * Passes null arguments to the tab's fragment.
     */
    public TabInfo(String tabSpec, String tabTitle, Class<?> clss)
    {
        this(tabSpec, tabTitle, clss, null);
    }
    
    public TabInfo(String tabSpec, String tabTitle, Class<?> clss, Bundle args)
    {
        mTabSpec = tabSpec;
        this.TabTitle = tabTitle;
        mClss = clss;
        mArgs = args;
    }
}
