/*
 * Stores a list of cloud records as daily summary rows. For each record, FormTransformation turns
 * the start time and timezone into epoch millis and passes the value through parseBase64ToRawData;
 * saveDailyDataToDb then stores the result as a PTT row.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.GsonToRawData;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonRawData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;
import java.util.List;

public class GsonToRawDataECGPPG extends GsonToRawDataBase {
    private final String TAG = Tag.Companion.getHEADER() + GsonToRawDataECGPPG.class.getSimpleName();

    /**
     * Synchronized on the instance, so concurrent calls on one converter run one after another. A
     * null list returns false and an empty list returns true; otherwise the result is what the
     * last save call returned.
     */
    public synchronized boolean executeSaveToDb(Context context, List<GsonRawData> gsonRawDataList)
    {
        if(gsonRawDataList == null)
        {
            Log.d(TAG, "[excecuteSaveToDb] gsonRawDataList == null");
            return false;
        }
        else if(gsonRawDataList.size() == 0)
        {
            Log.d(TAG, "[excecuteSaveToDb] gsonRawDataList size = 0");
            return true;
        }

        Log.d(TAG, "[excecuteSaveToDb] gsonRawDataList size = "+gsonRawDataList.size());
        GsonRawData gsonRawData = null;
        boolean bRet = false;

        HealthDataType_HistorySummary summaryType = null;
        // One Calendar is reused for every record; clear() resets it each pass. saveDailyDataToDb
        // copies the millis out at once, so reusing it does not change rows already built.
        Calendar tempStarttime = Calendar.getInstance();
        int size = gsonRawDataList.size();

        for(int count = 0; count < size; count++)
        {
            gsonRawData = gsonRawDataList.get(count);
            tempStarttime.clear();
            tempStarttime.setTimeInMillis(FormTransformation.getMillisTime(gsonRawData.getStartTime(), gsonRawData.getTimezone()));
            summaryType = HealthDataType_HistorySummary.PTT;
            // Each record is stored as type PTT, with the first upload flag true and the other two
            // false.
            bRet = saveDailyDataToDb(context, gsonRawData.getDeviceId(), tempStarttime, summaryType, FormTransformation.parseBase64ToRawData(gsonRawData.getValue()), true, false, false);
        }

        return bRet;
    }
}
