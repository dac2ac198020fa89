/*
 * Loads one day of activity-state data for a device address and decodes it into an array of
 * integer state codes. The constructor asks the daily repository for rows of the ACTIVITY_STATUS
 * type between queryTime and queryTime + 86400000 ms (24 hours). It keeps the data string of the
 * last row returned and passes it to the parser. getArrayState then hands out the decoded codes.
 * Failures are logged rather than thrown, so a missing or undecodable record simply yields an
 * empty result.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DbData02ToUI_Base_HistoryActivityState extends DbData02ToUI_HistoryBase
{
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryActivityState.class.getSimpleName();
    private long m_QueryTime;
    private long m_DBTime;
    UserConfigs mUserConfig = null;
    /**
     * Stays null until parsing succeeds; getArrayState turns that null into an empty array.
     */
    int[] mArrayState = null;


    public DbData02ToUI_Base_HistoryActivityState()
    {
    }

    public DbData02ToUI_Base_HistoryActivityState(Context arg, String addr, long queryTime)
    {
        mUserConfig = UserConfigs.getInstance();
        m_QueryTime     = queryTime;
        String arrayBoss = null;
        DailyDataRepository mRepository = new DailyDataRepository(arg);
        DiaryData02[] activityDataAry = mRepository.queryDailyDataByType(
                addr,
                HealthDataType_HistorySummary.ACTIVITY_STATUS.ordinal(),
                m_QueryTime,
                m_QueryTime + 86400000L
        );

        // A null or empty result leaves arrayBoss null, so the parser below does nothing and
        // mArrayState stays null.
        if(activityDataAry != null) {
            // The last record of the day is used
            for(int i = 0; i < activityDataAry.length; i++){
                DiaryData02 oneData = activityDataAry[i];
                // Each pass overwrites arrayBoss, so only the final element of the array, in
                // whatever order the repository returns rows, reaches the parser.
                arrayBoss = oneData.getData();
            }
        }else{
            Log.d(TAG, "Db state array is null");
        }

        parsingHistoryToday(arrayBoss);
    }

    /**
     * A null argument is ignored. Any exception from conversion or decoding is caught and logged,
     * which leaves mArrayState unchanged.
     */
    private void parsingHistoryToday(String StepArray)
    {
        if(StepArray != null)
        {
            try
            {
                EraFormat02Helper Helper = EraFormat02Helper.getInstance();
                byte[] arrayBloodBossByte = Helper.hexStringToByteArray(StepArray);
                EraFormat02_ActivityState StateAry = new EraFormat02_ActivityState(arrayBloodBossByte);
                int[] StateArrayCode =    StateAry.State();
                mArrayState = StateArrayCode;

            }
            catch(Exception e)
            {
                Log.d(TAG, "[parsingHistoryActivitySummary] error =" + e.toString());
            }
        }
    }



    /**
     * Returns the stored array itself rather than a copy, so changes made by a caller are seen by
     * later calls. Returns a fresh zero-length array when no state was decoded.
     */
    public int[] getArrayState()
    {
        int[] mArrayStateTmp = new int[0];
        if(mArrayState != null)
        {
            mArrayStateTmp =  mArrayState;
        }
        return mArrayStateTmp;
    }

}
