/*
 * Supplies a day's Hi value and its save time to the UI by forwarding both getters to a
 * DbData01ToUI_Base_Hi created in the three-argument constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Hi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Hi;

/**
 * DBDataChanger read Diary(DB) data to UI
 */
public class DbData01ToUI_Hi extends DbDataToUI_Hi {
    private static final String LOG_TAG = DbData01ToUI_Hi.class.getSimpleName();
    private DbData01ToUI_Base_Hi mHiBase;

    /**
     * Leaves mHiBase null. Both getters need the three-argument constructor to have run, or they
     * throw NullPointerException.
     */
    public DbData01ToUI_Hi() {
    }

    public DbData01ToUI_Hi(Context context, long startTime, boolean uploadFilter) {
        mHiBase = new DbData01ToUI_Base_Hi(context, startTime, uploadFilter);
    }

    @Override
    public long getDBSaveTime() {
        return mHiBase.getDBSaveTime();
    }

    @Override
    public int getHi() {
        return mHiBase.getHi();
    }
}
