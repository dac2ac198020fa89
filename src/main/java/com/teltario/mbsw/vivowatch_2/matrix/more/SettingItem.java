/*
 * Immutable row description for the settings list: a view type, an icon resource id and a title,
 * which SettingListViewAdapter reads to pick a layout and bind it.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

public class SettingItem {
    public static final int CATEGORY_ITEM = 0;            //Listview category item
    public static final int COMMON_ITEM = 1;    //Common listview item
    public static final int SWITCH_ITEM = 2;     //Common listview item followed by switch
    public static final int SWITCH_HINT_ITEM = 5;
    /**
     * Returned as the adapter's view type count, so only types 0 to 2 fit that range.
     */
    public static final int CATEGORY_COUNT = 3;
    public static final int HEALTH_ITEM = 4;

    public final int mItemType;
    public final int mItemIcon;
    public final String mItemTitle;

    public SettingItem(int itemType, int icon, String itemTitle) {
        mItemType = itemType;
        mItemIcon = icon;
        mItemTitle = itemTitle;
    }
}
