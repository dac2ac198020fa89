/*
 * Gathers the paired watch's step samples for the local calendar day that contains a query time.
 * The constructor fetches STEPS_RECORD diary rows between that day's start and end, and the base
 * decoder parses each one. dealFormatStep appends each record's step array, so the list holds one
 * array per record in query order.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02_24hr;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_Steps;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;

public class DbData02ToUI_24hr_Steps extends DbData02ToUI_24hr_Base {

    ArrayList<int[]> mStepsArrayList = new ArrayList<int[]>();

    int   mPage = 0;
    /**
     * Handed to CommonFunction.calculateAvg as its second argument, and fixed at 0.
     */
    int   IGNORE_VALUE = 0;

    private long m_QueryTime;
    private long m_DBTime;
    UserConfigs mUserConfig;

    public DbData02ToUI_24hr_Steps() {
        super();
    }

    public DbData02ToUI_24hr_Steps(Context _context, long queryTime, boolean bUploadFilter) {
        super(_context);

        mUserConfig = UserConfigs.getInstance();

        m_QueryTime = queryTime;

        mStepsArrayList.clear();

        long startTime = getStartTimeOfInputTime( queryTime );
        long endTime = getEndTimeOfInputTime( queryTime );
        DiaryData[] StepsDataAry = DataCenter.getInstance().getDiaryDbDataByTypeUpload( _context, mUserConfig.getPairedWatchSerialNumber(), HealthDataType.STEPS_RECORD.ordinal(), startTime, endTime , bUploadFilter);

        if (StepsDataAry != null) {
            for ( DiaryData stepData : StepsDataAry ) {
                this.sampleWithDataFromDB(stepData.getData() );
            }
        }
    }

    @Override
    public void dealFormatStep( EraFormat02_24hr_Steps fmtStep ) {
        // The page comes from the last record decoded. It stays 0 if the day had no step rows.
        mPage = fmtStep.Page();
        int[] arrStep = fmtStep.Steps();
        mStepsArrayList.add( arrStep );
    }

    public int getPage() {
        return mPage;
    }

    public int[] get24hrStepArray() {
        // count total length
        int dataLength = 0;
        // Works in two passes: it totals the lengths, then copies each record's array in list
        // order. For example, records [10, 0] and [5] give [10, 0, 5], and no records give an
        // empty array.
        for ( int[] state : mStepsArrayList ) {
            dataLength += state.length;
        }

        int j = 0;
        int total24hrStepArray[] = new int[dataLength];
        for ( int[] arrStep : mStepsArrayList ) {
            for ( int i = 0; i < arrStep.length ; i ++) {
                total24hrStepArray[j++] = arrStep[i];
            }
        }
        return total24hrStepArray;
    }

    public int get24StepAvg() {
        // Joins the arrays again on each call, so the cost grows with the number of samples. The
        // average itself comes from CommonFunction.calculateAvg.
        int[] arrHeartRate = this.get24hrStepArray();
        return CommonFunction.calculateAvg( arrHeartRate , IGNORE_VALUE );
    }

}
