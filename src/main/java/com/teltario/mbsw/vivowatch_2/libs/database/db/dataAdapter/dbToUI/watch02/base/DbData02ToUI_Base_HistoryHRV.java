/*
 * Loads one day's HRV summary record for an account, decodes its hex payload into per-measurement
 * entries and serves filtered views of them to the UI. The constructor does all the work: it
 * queries the repository, parses the first record found, and fills the full array, the parallel
 * HRV and score arrays, and the list of entries whose HRV and score are both non-zero. The getters
 * only read that state afterward, and the no-argument constructor leaves it null or empty. Views
 * trimmed by mode or by the current clock go through filterFutureTime.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbData02ToUI_Base_HistoryHRV extends DbData02ToUI_HistoryBase
{
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryHRV.class.getSimpleName();
    private long m_DBTime;
    private long m_QueryTime;
    /**
     * Parallel to AllHrvDataArray by index; slots whose record has zero HRV or zero score hold 0
     * rather than being removed, so the length always equals the record count.
     */
    int[] mArrayHRV = null;
    int[] mArrayScore = null;
    DbDataInfo_HRV[] AllHrvDataArray = null;
    /**
     * Holds only records with both HRV and score non-zero, in record order; it is created here so
     * it is never null even when nothing was parsed.
     */
    List<DbDataInfo_HRV> hrvDataNonZeroList = new ArrayList<>();
    UserConfigs mUserConfig;

    public DbData02ToUI_Base_HistoryHRV()
    {
    }

    public DbData02ToUI_Base_HistoryHRV(Context context, String accountId, long queryTime)
    {
        mUserConfig = UserConfigs.getInstance();
        m_QueryTime = queryTime;
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);

        // First tries a one-millisecond window starting exactly at queryTime; if that finds
        // nothing, the fallback widens to queryTime plus 86400000 ms, a whole day.
        DiaryData02[] diaryData02AryForOneDay = dailyDataRepository.queryDailyDataByType(accountId, HealthDataType_HistorySummary.HRV.ordinal(), queryTime, queryTime + 1);
        if (diaryData02AryForOneDay == null || diaryData02AryForOneDay.length == 0)
        {
            Log.d(TAG, "activityDataAry null");
            diaryData02AryForOneDay = dailyDataRepository.queryDailyDataByType(accountId, HealthDataType_HistorySummary.HRV.ordinal(), queryTime, queryTime + Long.valueOf("86400000"));
        }

        if (diaryData02AryForOneDay != null && diaryData02AryForOneDay.length > 0)
        {
            // Only the first returned record is parsed; any others in the range are ignored.
            parsingHistoryHrv(diaryData02AryForOneDay[0].getData());
        } else
        {
            Log.d(TAG, "Db hrv array is null");
        }
    }

    /**
     * Null input leaves every field untouched; an exception is logged and swallowed, so a bad
     * payload gives the same empty getters as a missing one, though a failure partway through the
     * loop leaves the arrays partly filled.
     */
    private void parsingHistoryHrv(String hrvData)
    {
        if (null != hrvData)
        {
            try
            {
                EraFormat02_HRV[] mHRVArray = EraFormat02_HRV.getHRVRecords(
                        EraFormat02Helper.getInstance().hexStringToByteArray(hrvData));
                if (null != mHRVArray && mHRVArray.length > 0)
                {
                    AllHrvDataArray = new DbDataInfo_HRV[mHRVArray.length];
                    mArrayHRV = new int[mHRVArray.length];
                    mArrayScore = new int[mHRVArray.length];
                    for (int i = 0; i < mHRVArray.length; i++)
                    {
                        DbDataInfo_HRV mHrvDataInfo = new DbDataInfo_HRV();

                        mHrvDataInfo.Mode = mHRVArray[i].Mode();
                        // Record minutes are an offset from m_QueryTime, so the constructor must
                        // set that field before parsing; minute 90 on a midnight query becomes
                        // 01:30.
                        mHrvDataInfo.TimeLong = getMillisTimeByCurrentDayMin(mHRVArray[i].Minute());
                        mHrvDataInfo.HRV = mHRVArray[i].HRV();
                        mHrvDataInfo.Score = mHRVArray[i].Score();

                        // A record with either value zero still goes into AllHrvDataArray, and so
                        // into the mode views, but stays out of the non-zero list.
                        if ((mHRVArray[i].HRV() != 0) && (mHRVArray[i].Score()) != 0)
                        {
                            mArrayHRV[i] = mHRVArray[i].HRV();
                            mArrayScore[i] = mHRVArray[i].Score();
                            hrvDataNonZeroList.add(mHrvDataInfo);
                        } else
                        {
                            mArrayHRV[i] = 0;
                            mArrayScore[i] = 0;
                        }
                        AllHrvDataArray[i] = mHrvDataInfo;
                    }
                }
            } catch (Exception e)
            {
                Log.d(TAG, "[parsingHistoryHRV] error =" + e.toString());
            }

        }
    }

    public DbDataInfo_HRV[] getHrvDataArray()
    {
        return AllHrvDataArray;
    }

    /**
     * Never returns null: with no non-zero records it gives an empty array, otherwise it copies
     * the list and cuts it at the current time.
     */
    public DbDataInfo_HRV[] getHrvDataArrayNonZero()
    {
        if (null == hrvDataNonZeroList || (hrvDataNonZeroList.size() == 0))
        {
            return new DbDataInfo_HRV[0];
        } else
        {
            DbDataInfo_HRV[] tmp = new DbDataInfo_HRV[hrvDataNonZeroList.size()];
            for (int i = 0; i < hrvDataNonZeroList.size(); i++)
            {
                tmp[i] = hrvDataNonZeroList.get(i);
            }
            return filterFutureTime(tmp);
        }
    }

    /**
     * Returns a freshly built DbDataInfo_HRV rather than null when nothing remains after
     * filtering.
     */
    public DbDataInfo_HRV getLastHRV()
    {
        DbDataInfo_HRV tmp;
        tmp = new DbDataInfo_HRV();
        DbDataInfo_HRV[] arrHRVNonZero = getHrvDataArrayNonZero();
        if (arrHRVNonZero == null || arrHRVNonZero.length == 0)
        {
            return tmp;
        } else
        {
            tmp = arrHRVNonZero[arrHRVNonZero.length - 1];
        }
        return tmp;
    }

    /**
     * Returns null for null input. The loop stops at the first entry later than now instead of
     * skipping it, so it relies on ascending time order: with now at 09:30 and entries at 09:00,
     * 10:00 and 09:15, only 09:00 is kept.
     */
    private DbDataInfo_HRV[] filterFutureTime(DbDataInfo_HRV[] altInput)
    {
        if (altInput == null)
        {
            return null;
        }

        Calendar calendar = Calendar.getInstance();

        List<DbDataInfo_HRV> tmp = new ArrayList<>();
        for (DbDataInfo_HRV dbDataInfo_hrv : altInput)
        {
            if (dbDataInfo_hrv.TimeLong > calendar.getTimeInMillis())
            {
                break;
            }
            tmp.add(dbDataInfo_hrv);
        }

        DbDataInfo_HRV[] result = new DbDataInfo_HRV[tmp.size()];
        for (int i = 0; i < tmp.size(); i++)
        {
            result[i] = tmp.get(i);
        }
        return result;
    }

    public DbDataInfo_HRV[] getBackgroundHrvDataArray()
    {
        // mode 1: background measurement
        DbDataInfo_HRV[] result = getHrvDataArrayByType(false, 1);
        return filterFutureTime(result);
    }

    public DbDataInfo_HRV[] getManualHrvDataArray()
    {
        // mode 0: manual measurement
        DbDataInfo_HRV[] result = getHrvDataArrayByType(false, 0);
        return filterFutureTime(result);
    }

    /**
     * Returns null, not an empty array, when there is no data or no entry has the given Mode;
     * filterFutureTime passes that null through, so the background and manual getters can return
     * null.
     */
    private DbDataInfo_HRV[] getHrvDataArrayByType(boolean isNoneZero, int type)
    {
        List<DbDataInfo_HRV> tmp = new ArrayList<>();
        DbDataInfo_HRV[] altInput;
        if (isNoneZero)
        {
            altInput = getHrvDataArrayNonZero();
        } else
        {
            altInput = getHrvDataArray();
        }

        if (altInput != null && (altInput.length != 0))
        {
            for (DbDataInfo_HRV dbDataInfo_hrv : altInput)
            {
                if (dbDataInfo_hrv.Mode == type)
                {
                    tmp.add(dbDataInfo_hrv);
                }
            }

            if (tmp.size() != 0)
            {
                DbDataInfo_HRV[] result = new DbDataInfo_HRV[tmp.size()];
                for (int i = 0; i < tmp.size(); i++)
                {
                    result[i] = tmp.get(i);
                }
                return result;
            }

        }
        return null;
    }

    public double getAvgHRV()
    {
        return CommonFunction.calculateAvg(mArrayHRV, 0);
    }

    public double getAvgScore()
    {
        return CommonFunction.calculateAvg(mArrayScore, 0);
    }

    /**
     * Works in the default time zone, so a minute count past 1440 rolls into the next day; returns
     * 0 if anything throws.
     */
    private long getMillisTimeByCurrentDayMin(int minutes)
    {
        long retValue = 0;
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(m_QueryTime);
            calendar.add(Calendar.MINUTE, minutes);
            retValue = calendar.getTimeInMillis();
        } catch (Exception e)
        {
            Log.e(TAG, "[] error = " + e.toString());
        }
        return retValue;
    }
}
