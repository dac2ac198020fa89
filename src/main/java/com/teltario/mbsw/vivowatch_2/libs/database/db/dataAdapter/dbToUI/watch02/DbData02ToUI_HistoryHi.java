/*
 * Reports a single stored Hi value and its database save time by forwarding both to a
 * DbData02ToUI_Base_HistoryHi, which is built from a context, a date key and a query time.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistoryHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Hi;

public class DbData02ToUI_HistoryHi extends DbDataToUI_Hi {
    DbData02ToUI_Base_HistoryHi mHiBase;

    /**
     * Leaves mHiBase null, so both getters throw NullPointerException.
     */
    public DbData02ToUI_HistoryHi() {
    }


    public DbData02ToUI_HistoryHi(Context context, String strDateKey, long queryTime) {
        mHiBase = new DbData02ToUI_Base_HistoryHi(context, strDateKey, queryTime);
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
