/*
 * Collects the paired watch's heart-rate samples for the local calendar day that contains a query
 * time, both as one series and as an average. The constructor queries that day's HEART_RATE_RECORD
 * diary rows and sends each one to the base decoder. dealFormatHeartRate then appends each
 * record's heart-rate array to a list, in query order.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02_24hr;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.ArrayList;

public class DbData02ToUI_24hr_HeartRate extends DbData02ToUI_24hr_Base {

    ArrayList<int[]> mHeartRateArrayList = new ArrayList<int[]>();

    int   mPage = 0;
    /**
     * Passed as the second argument to CommonFunction.calculateAvg. It is 0 and is never changed
     * here.
     */
    int   IGNORE_VALUE = 0;

    private long m_QueryTime;
    private long m_DBTime;
    UserConfigs mUserConfig;

    public DbData02ToUI_24hr_HeartRate() {
        super();
    }

    public DbData02ToUI_24hr_HeartRate(Context _context, long queryTime, boolean bUploadFilter) {
        super(_context);

        mUserConfig = UserConfigs.getInstance();

        m_QueryTime = queryTime;

        mHeartRateArrayList.clear();

        long startTime = getStartTimeOfInputTime( queryTime );
        long endTime = getEndTimeOfInputTime( queryTime );
        DiaryData[] HeartRateDataAry = DataCenter.getInstance().getDiaryDbDataByTypeUpload( _context, mUserConfig.getPairedWatchSerialNumber(), HealthDataType.HEART_RATE_RECORD.ordinal(), startTime, endTime ,bUploadFilter);
        if (HeartRateDataAry != null) {
            for ( DiaryData heartRateData : HeartRateDataAry ) {
                this.sampleWithDataFromDB(heartRateData.getData() );
            }
        }
    }

    @Override
    public void dealFormatHeartRate( EraFormat02_24hr_HeartRate fmtHeartRate ) {
        // Each record replaces the page, so getPage reports the last record's page, or 0 when
        // there are no records.
        mPage = fmtHeartRate.Page();
        int[] arrHeartRate = fmtHeartRate.HeartRate();
        mHeartRateArrayList.add( arrHeartRate );
    }

    public int getPage() {
        return mPage;
    }

    public int[] get24hrHeartRateArray() {
        // count total length
        int dataLength = 0;
        // Sizes the joined array first, then copies the records end to end. For example, [70, 72]
        // and [0, 75] give [70, 72, 0, 75]. With no records the result is a zero-length array.
        for ( int[] heartRate : mHeartRateArrayList ) {
            dataLength += heartRate.length;
        }

        int j = 0;
        int total24hrHeartRateArray[] = new int[dataLength];
        for ( int[] arrHeartRate : mHeartRateArrayList ) {
            for ( int i = 0; i < arrHeartRate.length ; i ++) {
                total24hrHeartRateArray[j++] = arrHeartRate[i];
            }
        }
        return total24hrHeartRateArray;
    }

    public int get24HeartRateAvg() {
        // Rebuilds the joined array on every call, then hands it with IGNORE_VALUE to
        // CommonFunction.calculateAvg for the result.
        int[] arrHeartRate = this.get24hrHeartRateArray();
        return CommonFunction.calculateAvg( arrHeartRate , IGNORE_VALUE );
    }


}
