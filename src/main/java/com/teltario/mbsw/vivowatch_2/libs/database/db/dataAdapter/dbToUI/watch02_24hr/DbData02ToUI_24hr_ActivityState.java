/*
 * Loads the paired watch's activity-state records for the local calendar day that contains a query
 * time, and joins them into one series. The constructor asks DataCenter for ACTIVITY_RECORD diary
 * rows between that day's start and end. It passes each row's data to the base decoder, which
 * calls back dealFormatActivity. That method stores each record's state array in the order the
 * rows arrive.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02_24hr;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;

public class DbData02ToUI_24hr_ActivityState extends DbData02ToUI_24hr_Base {
    /**
     * Holds one int array per decoded record, in the order the query returned the rows.
     */
    ArrayList<int[]> mStateArrayList = new ArrayList<int[]>();
    int   mPage = 0;

    private long m_QueryTime;
    private long m_DBTime;

    UserConfigs mUserConfig;

    public DbData02ToUI_24hr_ActivityState() {
        super();
    }

    public DbData02ToUI_24hr_ActivityState(Context _context, long queryTime, boolean bUploadFilter ) {
        super(_context);

        mUserConfig = UserConfigs.getInstance();
        m_QueryTime = queryTime;

        mStateArrayList.clear();

        long startTime = getStartTimeOfInputTime( queryTime );
        long endTime = getEndTimeOfInputTime( queryTime );
        DiaryData[] activityDataAry = DataCenter.getInstance().getDiaryDbDataByTypeUpload( _context, mUserConfig.getPairedWatchSerialNumber(), HealthDataType.ACTIVITY_RECORD.ordinal(), startTime, endTime , bUploadFilter);
        if (activityDataAry != null) {
            for ( DiaryData activityData : activityDataAry ) {
                this.sampleWithDataFromDB(activityData.getData() );
            }
        }
    }

    @Override
    public void dealFormatActivity( EraFormat02_24hr_ActivityState fmtActivity ) {
        // Each record overwrites the page, so getPage reports the page of the last record decoded,
        // or 0 if there were none.
        mPage = fmtActivity.Page();
        int[] state = fmtActivity.State();
        mStateArrayList.add( state );
    }


    public int getPage() {
        return mPage;
    }

    public int[] get24hrState() {
        // count total length
        int dataLength = 0;
        // The first pass sizes the result so the copy needs no resizing. With no records the
        // result is a zero-length array, not null. For example, records [1, 2] and [3] give [1, 2,
        // 3].
        for ( int[] state : mStateArrayList ) {
            dataLength += state.length;
        }

        int j = 0;
        int total24hrStateArray[] = new int[dataLength];
        for ( int[] arrState : mStateArrayList ) {
            for ( int i = 0; i < arrState.length ; i ++) {
                total24hrStateArray[j++] = arrState[i];
            }
        }
        return total24hrStateArray;
    }
}
