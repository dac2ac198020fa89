/*
 * Loads one day's blood pressure record for a device and turns it into readings that the UI can
 * show. Each reading carries a mode, an absolute time, systolic, diastolic and heart rate. The
 * constructor finds the record, taking an exact-time match before a whole-day match. It resets the
 * time base to that record's own time and then parses. The parser builds an array of all readings,
 * a list of complete readings, and parallel int arrays for the averages. The getters derive the
 * last reading, high and normal counts, per-mode arrays and averages from that state. Readings are
 * repeatedly cut at the first one whose time lies after the device's current clock.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbData02ToUI_Base_HistoryBloodPressure extends DbData02ToUI_HistoryBase {
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryBloodPressure.class.getSimpleName();

    /**
     * Starts as the requested day and is then replaced by the stored record's time. Every minute
     * offset in the record is added to this base.
     */
    private long m_QueryTime;
    private long m_DBTime;
    UserConfigs mUserConfig = null;
    /**
     * These three arrays are indexed exactly like AllBpDataArray. An entry is 0 wherever any of
     * the reading's three values is zero. All three stay null when nothing was parsed.
     */
    int[] mArraySystolic = null;
    int[] mArrayDiastolic = null;
    int[] mArrayHeartRate = null;

    DbDataInfo_BloodPressure[] AllBpDataArray = null;
    DbDataInfo_BloodPressure[] manualBpDataArray = null;
    DbDataInfo_BloodPressure[] backgroundBpDataArray = null;
    /**
     * Holds only readings whose systolic, diastolic and heart rate are all nonzero, in decoded
     * order.
     */
    List<DbDataInfo_BloodPressure> bpDataNonZeroList = new ArrayList<>();
    List<DbDataInfo_BloodPressure> manualBpDataNonZeroList = new ArrayList<>();
    List<DbDataInfo_BloodPressure> backgroundBpDataNonZeroList = new ArrayList<>();


    public DbData02ToUI_Base_HistoryBloodPressure() {
    }

    public DbData02ToUI_Base_HistoryBloodPressure(Context arg, String addr, long queryTime) {
        mUserConfig = UserConfigs.getInstance();
        m_QueryTime = queryTime;

        DailyDataRepository repository = new DailyDataRepository(arg);
        // Look for a record at the exact query time first, then anywhere in that day
        DiaryData02[] bloodPreAry = repository.queryDailyDataByType(
                addr,
                HealthDataType_HistorySummary.BLOOD_PRESSURE.ordinal(),
                queryTime,
                queryTime + 1L
        );
        if(bloodPreAry == null || bloodPreAry.length == 0)
        {
            Log.d(TAG, "BPDataAry null");
            // The fallback covers queryTime to queryTime + 86400000 ms (24 hours), and only the
            // first row found is used.
            bloodPreAry = repository.queryDailyDataByType(
                    addr,
                    HealthDataType_HistorySummary.BLOOD_PRESSURE.ordinal(),
                    queryTime,
                    queryTime + 86400000L
            );
        }

        if(bloodPreAry != null && bloodPreAry.length != 0){
            DiaryData02 oneData = bloodPreAry[0];

            // Record minutes are offsets from the record's own time
            m_QueryTime = bloodPreAry[0].getTime();
            // This must come after m_QueryTime is reassigned, because the parser converts minute
            // offsets through getMillisTimeByCurrentDayMin, which reads m_QueryTime.
            parsingHistoryBloodPressure(oneData.getData());
        }else{
            Log.d(TAG, "Db blood pressure array is null");
        }
    }

    private void parsingHistoryBloodPressure(String bloodPreArrayBoss) {
        if (bloodPreArrayBoss != null) {
            try {
                EraFormat02Helper Helper = EraFormat02Helper.getInstance();
                byte[] arrayBloodBossByte = Helper.hexStringToByteArray(bloodPreArrayBoss);
                // The raw records are cut at the first one whose computed time is later than now.
                // All derived arrays and lists therefore cover only that leading run of readings.
                EraFormat02_BloodPressure[] bpArray = filterFutureTime(EraFormat02_BloodPressure.getBloodPressureRecords(arrayBloodBossByte));
                if (bpArray != null && bpArray.length > 0) {
                    int bpCount = bpArray.length;
                    AllBpDataArray = new DbDataInfo_BloodPressure[bpArray.length];
                    mArraySystolic = new int[bpCount];
                    mArrayDiastolic = new int[bpCount];
                    mArrayHeartRate = new int[bpCount];
                    for (int j = 0; j < bpCount; j++) {
                        DbDataInfo_BloodPressure bpData = new DbDataInfo_BloodPressure();
                        bpData.Mode = bpArray[j].Mode();
                        // Example: if the record time is T and Minute() is 90, TimeLong becomes T
                        // + 90 minutes, which is T + 5,400,000 ms.
                        bpData.TimeLong = getMillisTimeByCurrentDayMin(bpArray[j].Minute());
                        bpData.Systolic = bpArray[j].SysBP();
                        bpData.Diastolic = bpArray[j].DiaBP();
                        bpData.HeartRate = bpArray[j].HR();
                        // A reading with any zero value is still kept in AllBpDataArray with its
                        // raw values. It is left out of the nonzero list and written as zeros in
                        // the parallel arrays.
                        if (bpArray[j].SysBP() != 0 && bpArray[j].DiaBP() != 0 && bpArray[j].HR() != 0) {
                            mArraySystolic[j] = bpArray[j].SysBP();
                            mArrayDiastolic[j] = bpArray[j].DiaBP();
                            mArrayHeartRate[j] = bpArray[j].HR();
                            bpDataNonZeroList.add(bpData);
                        } else {
                            mArraySystolic[j] = 0;
                            mArrayDiastolic[j] = 0;
                            mArrayHeartRate[j] = 0;
                        }
                        AllBpDataArray[j] = bpData;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "[parsingHistoryBloodPressure] error =" + e.toString());
            }
        }
    }

    /**
     * Returns null when no record was parsed. This array is not filtered against the clock again
     * here.
     */
    public DbDataInfo_BloodPressure[] getBloodPressureDataArray() {
        return AllBpDataArray;
    }

    /**
     * Copies the nonzero list into an array and re-applies the future-time cut using the current
     * clock. Returns an empty array, never null, when no complete reading exists.
     */
    public DbDataInfo_BloodPressure[] getBloodPressureDataArrayNonZero() {
        DbDataInfo_BloodPressure[] BloodPressureTmp = new DbDataInfo_BloodPressure[0];
        if (bpDataNonZeroList != null && bpDataNonZeroList.size() != 0) {
            BloodPressureTmp = new DbDataInfo_BloodPressure[bpDataNonZeroList.size()];
            for (int i = 0; i < bpDataNonZeroList.size(); i++) {
                BloodPressureTmp[i] = bpDataNonZeroList.get(i);
            }
        }
        return filterFutureTime(BloodPressureTmp);
    }

    /**
     * Keeps the leading readings up to the first one that is later than now, then stops. Example:
     * with readings at 08:00, 12:00 and 18:00 and now at 15:00, the first two are kept. A null
     * input returns null, and an empty input returns an empty array.
     */
    private DbDataInfo_BloodPressure[] filterFutureTime(DbDataInfo_BloodPressure[] dataArray) {
        if (dataArray == null) {
            return null;
        }

        Calendar currentTime = Calendar.getInstance();
        List<DbDataInfo_BloodPressure> validList = new ArrayList<>();
        for (DbDataInfo_BloodPressure bp : dataArray) {
            if (bp.TimeLong > currentTime.getTimeInMillis())
                break;

            validList.add(bp);
        }

        DbDataInfo_BloodPressure[] validArray = new DbDataInfo_BloodPressure[validList.size()];
        for (int i = 0; i < validList.size(); i++) {
            validArray[i] = validList.get(i);
        }

        return validArray;
    }

    /**
     * Works the same way as the overload above. The difference is that each reading's time is
     * computed from its minute offset against m_QueryTime, because raw records have no absolute
     * time yet.
     */
    private EraFormat02_BloodPressure[] filterFutureTime(EraFormat02_BloodPressure[] dataArray) {
        if (dataArray == null) {
            return null;
        }

        Calendar currentTime = Calendar.getInstance();
        List<EraFormat02_BloodPressure> validList = new ArrayList<>();
        for (EraFormat02_BloodPressure bp : dataArray) {
            if (getMillisTimeByCurrentDayMin(bp.Minute()) > currentTime.getTimeInMillis())
                break;

            validList.add(bp);
        }

        EraFormat02_BloodPressure[] validArray = new EraFormat02_BloodPressure[validList.size()];
        for (int i = 0; i < validList.size(); i++) {
            validArray[i] = validList.get(i);
        }

        return validArray;
    }

    /**
     * Returns the final complete reading in decoded order. When there is none, it returns a newly
     * constructed DbDataInfo_BloodPressure, so the result is never null.
     */
    public DbDataInfo_BloodPressure getLastBloodPressure() {
        DbDataInfo_BloodPressure blood = new DbDataInfo_BloodPressure();
        DbDataInfo_BloodPressure[] BloodPressureTmp = getBloodPressureDataArrayNonZero();
        if (BloodPressureTmp != null && BloodPressureTmp.length != 0) {
            int length = BloodPressureTmp.length;
            blood = BloodPressureTmp[length - 1];
        }
        return blood;
    }

    /**
     * A reading adds one to the count when RecordParameter.isAbnormal flags either its systolic or
     * its diastolic value, so a reading flagged on both still counts once. If an exception is
     * thrown, it is logged and the count reached so far is returned.
     */
    public int getHyperCount() {
        int count = 0;
        try {
            DbDataInfo_BloodPressure[] BloodPressureTmp = getBloodPressureDataArrayNonZero();
            if (BloodPressureTmp != null) {
                for (DbDataInfo_BloodPressure data : BloodPressureTmp) {
                    // 1: systolic, 2: diastolic
                    if (RecordParameter.isAbnormal(data.Systolic, 1) ||
                        RecordParameter.isAbnormal(data.Diastolic, 2)) {

                            count++;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[getHyperCount] error = " + e.toString());
        }

        return count;
    }

    public int getHypoCount() {
        int count = 0;
        try {
            DbDataInfo_BloodPressure[] BloodPressureTmp = getBloodPressureDataArrayNonZero();
            if (BloodPressureTmp != null) {
                // Every complete reading that getHyperCount does not count is treated as the other
                // kind. Example: 5 complete readings with 2 flagged gives 3.
                count = BloodPressureTmp.length - getHyperCount();
            }
        } catch (Exception e) {
            Log.e(TAG, "[] error = " + e.toString() );
        }
        return count;
    }
    public DbDataInfo_BloodPressure[] getBackgroundBpDataArray() {
        // Selects readings whose Mode is 1 from all parsed readings, including those with zero
        // values. The result is null when none match, because the filter passes null through.
        return filterFutureTime(getBpDataArrayByType(false, 1));
    }

    public DbDataInfo_BloodPressure[] getManualBpDataArray() {
        // Same as the method above, but for Mode 0.
        return filterFutureTime(getBpDataArrayByType(false, 0));
    }

    /**
     * isNonZeroValid picks the complete-only array or the full array as the source. The result is
     * null, not empty, when the source is empty or no reading has the requested mode.
     */
    private DbDataInfo_BloodPressure[] getBpDataArrayByType(boolean isNonZeroValid, int bpType) {
        List<DbDataInfo_BloodPressure> typeFilteredList = new ArrayList<>();
        DbDataInfo_BloodPressure [] oldArray = isNonZeroValid ? getBloodPressureDataArrayNonZero() : getBloodPressureDataArray();
        DbDataInfo_BloodPressure[] typeFilteredArray = null;
        if (oldArray != null && oldArray.length != 0) {
            for (DbDataInfo_BloodPressure bpDataInfo : oldArray) {
                if (bpDataInfo.Mode == bpType) {
                    typeFilteredList.add(bpDataInfo);
                }
            }

            if (typeFilteredList.size() != 0) {
                typeFilteredArray = new DbDataInfo_BloodPressure[typeFilteredList.size()];
                for (int i = 0; i < typeFilteredList.size(); ++i) {
                    typeFilteredArray[i] = typeFilteredList.get(i);
                }
            }
        }

        return typeFilteredArray;
    }

    public double getAvgSystolic() {
        double avg = 0;
        // The parallel array, which includes its zero entries for incomplete readings, goes to
        // CommonFunction.calculateAvg together with 0. The same holds for the diastolic and
        // heart-rate averages below.
        avg = CommonFunction.calculateAvg(mArraySystolic, 0);
        return avg;
    }

    public double getAvgDiastolic() {
        double avg = 0;
        avg = CommonFunction.calculateAvg(mArrayDiastolic, 0);
        return avg;
    }

    public double getAvgHeartRate() {
        double avg = 0;
        avg = CommonFunction.calculateAvg(mArrayHeartRate, 0);
        return avg;
    }

    /**
     * Adds timeMin minutes to m_QueryTime through Calendar and returns the result in milliseconds.
     * If an exception is thrown, it is logged and 0 is returned.
     */
    private long getMillisTimeByCurrentDayMin(int timeMin) {
        long millisTime = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(m_QueryTime);
            calendar.add(Calendar.MINUTE, timeMin);
            millisTime = calendar.getTimeInMillis();
        } catch (Exception e) {
            Log.e(TAG, "[] error = " + e.toString());
        }

        return millisTime;
    }
}
