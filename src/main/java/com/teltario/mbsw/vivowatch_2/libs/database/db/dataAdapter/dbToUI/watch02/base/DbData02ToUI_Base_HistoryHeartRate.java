/*
 * Loads one day's heart-rate summary record for an account, decodes it into a per-sample int array
 * and offers raw, interval-averaged and time-keyed views of it. The constructor queries and
 * parses, and the getters then read mArrayHeartRates or the map built from it with the inherited
 * helpers, which are given 10 and "math_average" for both the grouped array and the map.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DbData02ToUI_Base_HistoryHeartRate extends DbData02ToUI_HistoryBase
{
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryHeartRate.class.getSimpleName();
    private long m_QueryTime;
    int[] mArrayHeartRates = null;
    LinkedHashMap<String, Double> mMapTimeAndHeartRate;

    public DbData02ToUI_Base_HistoryHeartRate()
    {
    }

    public DbData02ToUI_Base_HistoryHeartRate(Context context, String accountId, long queryTime)
    {
        m_QueryTime = queryTime;

        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);

        // Same lookup as the HRV loader: a one-millisecond window at queryTime first, then the
        // whole day from queryTime, and only the first record is used.
        DiaryData02[] diaryData02AryForOneDay = dailyDataRepository.queryDailyDataByType(accountId, HealthDataType_HistorySummary.HEART_RATE.ordinal(), queryTime, queryTime + 1);
        if (diaryData02AryForOneDay == null || diaryData02AryForOneDay.length == 0)
        {
            Log.d(TAG, "DailyHeartRateAry null");
            diaryData02AryForOneDay = dailyDataRepository.queryDailyDataByType(accountId, HealthDataType_HistorySummary.HEART_RATE.ordinal(), queryTime, queryTime + Long.valueOf("86400000"));
        }

        if (diaryData02AryForOneDay != null && diaryData02AryForOneDay.length > 0)
        {
            parsingHistoryHeartRate(diaryData02AryForOneDay[0].getData());
            // The time map is built only when a record was found. Without one,
            // getMapTimeAndHeartRate returns null.
            mMapTimeAndHeartRate = getDetailDataMap(IntArrayToDoubleArray(mArrayHeartRates), 10, "math_average");
        } else
        {
            Log.d(TAG, "Db heart rate array is null");
        }
    }

    /**
     * A parse failure is logged and leaves mArrayHeartRates null, which the total-array getter
     * turns into an empty array.
     */
    private void parsingHistoryHeartRate(String heartRate)
    {
        try
        {
            EraFormat02_HeartRate eraFormat02_heartRate = new EraFormat02_HeartRate(
                    EraFormat02Helper.getInstance().hexStringToByteArray(heartRate));
            mArrayHeartRates = eraFormat02_heartRate.HeartRate();

        } catch (Exception e)
        {
            Log.d(TAG, "[parsingHistoryHeartRate] error =" + e.toString());
        }
    }

    /**
     * Never null; when data exists it returns the stored array itself, so a caller that modifies
     * it changes this object's data.
     */
    public int[] getArrayTotalHeartRate()
    {
        if (null != mArrayHeartRates)
        {
            return mArrayHeartRates;
        } else
        {
            return new int[0];
        }
    }

    public int[] getArrayHeartRate()
    {
        return ArrayToIntArray(getCombineDataIntervalArray(mArrayHeartRates, 10, "math_average"));
    }

    @Deprecated
    public int[] getArrayHeartRateFilter()
    {
        int[] listHeartRate = getArrayHeartRate();
        return fileterIgnoreData(listHeartRate, Float.MIN_VALUE);
    }

    /**
     * Drops zero samples and returns the last one left, or 0 when none remain; for [72, 0, 75, 0]
     * the filtered array is [72, 75] and the result is 75.
     */
    public int getLastHeartRate()
    {
        int heartRate = 0;
        int[] listTotalHeartRate = getArrayTotalHeartRate();
        int[] listHeartRateFilter = fileterIgnoreData(listTotalHeartRate, 0f);
        if (listHeartRateFilter == null || listHeartRateFilter.length == 0)
        {
            return heartRate;
        } else
        {
            return listHeartRateFilter[listHeartRateFilter.length - 1];
        }
    }

    public double getAvgHeartRate()
    {
        return CommonFunction.calculateAvg(mArrayHeartRates, 0);
    }

    public LinkedHashMap<String, Double> getMapTimeAndHeartRate()
    {
        return mMapTimeAndHeartRate;
    }

    /**
     * The time given to the constructor, or 0 after the no-argument one.
     */
    public long getQueryTime()
    {
        return m_QueryTime;
    }

    /**
     * Returns null for null or empty input, otherwise the values unequal to ignoreData in their
     * original order; each int is widened to float for the comparison.
     */
    private int[] fileterIgnoreData(int[] tmp, float ignoreData)
    {
        if (tmp == null || tmp.length == 0)
        {
            return null;
        } else
        {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < tmp.length; i++)
            {
                if (tmp[i] != ignoreData)
                {
                    list.add(tmp[i]);
                }
            }

            return ListToIntArray(list);
        }
    }
}
