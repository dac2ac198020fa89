/*
 * Turns a device's stored exercise records into per-session display records for the day that ends
 * at a query time. The constructor reads summary records from the preceding 24 hours and decodes
 * each one's hex data into session summaries. For each session, arrangePeriodExercise reads the
 * detail records that fall within that session. It collects their 2-second samples into parallel
 * arrays on a DbDataInfo_Exercise and appends the result to mDayExerciseList. The public getters
 * then total duration, steps and calories over that list. Session start times are offsets from
 * mQueryTime, which is reset to each summary record's time before that record's sessions are
 * processed.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable.ParcelableGps;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.AEROBATIC_TYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_Base;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat.EraFormat02_ExerciseSummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.ExerciseType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.ExerciseType_Aerobic;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DbData02ToUI_Base_HistoryExercise extends DbData02ToUI_Base{
    private final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base_HistoryExercise.class.getSimpleName();
    //ExerciseData
    ArrayList<DbDataInfo_Exercise> mDayExerciseList = null;

    //ExerciseSummary
    long mQueryTime;

    private Context mContext = null;

    /**
     * All querying and decoding happens here, so the getters only read the finished
     * mDayExerciseList; TargetMac selects the device's records and queryTime is the end of the
     * window.
     */
    public DbData02ToUI_Base_HistoryExercise(Context context, String TargetMac, long queryTime) {
        super(context);
        mContext = context;

        mQueryTime = queryTime;
        mDayExerciseList = new ArrayList<>();

        // The summary window is queryTime minus 86,400,000 ms (24*60*60*1000) up to queryTime.
        DailyDataRepository mDailyDataRepository = new DailyDataRepository(mContext);

        //get records of summary within the day before queryTime
        ExerciseData[] summary_d1 = mDailyDataRepository.queryExerciseDataByType(TargetMac, ExerciseType.EXERCISE_SUMMARY.ordinal(), queryTime - 24 * 60 * 60 * 1000 , mQueryTime);

        //deal summary
        if (summary_d1 != null ){
            // An exception in any record stops the remaining summary records, but sessions already
            // added to mDayExerciseList are kept.
            try{
                for(ExerciseData s : summary_d1){
                    // After the constructor, mQueryTime holds the last summary record's time
                    // rather than the original query time.
                    mQueryTime = s.getTime();
                    //change string data to eraformat
                    List<EraFormat02_ExerciseSummary> mExerciseSummaryList = EraFormat02_ExerciseSummary
                            .getExerciseSummaryRecords(
                                    EraFormat02Helper
                                            .getInstance()
                                            .hexStringToByteArray(s.getData()));


                    //generate "period exercise info"(summary)
                    if (mExerciseSummaryList != null) {
                        // Each decoded summary entry describes one exercise session and yields at
                        // most one DbDataInfo_Exercise.
                        for (EraFormat02_ExerciseSummary periodExercise : mExerciseSummaryList) {
                            //deal each set of exercise
                            arrangePeriodExercise(periodExercise, TargetMac);

                        }
                    }



                }

            }catch (Exception e){
                Log.e(TAG, "[DbData01ToUI_Exercise] error +" + e.toString());

            }
        }


    }

    /**
     * The session start is this summary's Hour, Minute and Second added to mQueryTime, minus one
     * second. For example, mQueryTime T with 01:30:00 gives T + 5,399,000 ms. Detail records are
     * fetched from that start for NumberOfRecord samples of 2 s each.
     */
    private void arrangePeriodExercise(EraFormat02_ExerciseSummary periodExercise, String TargetMac){

        Calendar calendarStart= Calendar.getInstance();
        calendarStart.clear();
        calendarStart.setTimeInMillis(mQueryTime);
        calendarStart.add(Calendar.HOUR_OF_DAY, periodExercise.Hour());
        calendarStart.add(Calendar.MINUTE, periodExercise.Minute());
        calendarStart.add(Calendar.SECOND, periodExercise.Second() - 1);//start one second before the summary time

        // period counts 2-second samples, so 900 records span 1,800 s.
        int period = periodExercise.NumberOfRecord();

        DailyDataRepository mDailyDataRepository = new DailyDataRepository(mContext);
        // Window is calendarStart to calendarStart + period*2000 ms; for period 900 that is
        // 1,800,000 ms.
        ExerciseData[] detail = mDailyDataRepository.queryExerciseDataByType(TargetMac, ExerciseType.EXERCISE_DETAIL.ordinal(),
                calendarStart.getTimeInMillis(), calendarStart.getTimeInMillis() + period * 2 * 1000);
        // When the query returns null, no entry is added for this session.
        if (detail != null ){
            DbDataInfo_Exercise mExercise = new DbDataInfo_Exercise();


            // These lists stay index-aligned, with one entry per kept sample, so the arrays built
            // from them line up by index.
            ArrayList<Long> mTimeList = new ArrayList<>();

            ArrayList<Integer> mHeartRateList = new ArrayList<>();
            ArrayList<Integer> mAerobicList = new ArrayList<>();
            ArrayList<Double> mDistanceList = new ArrayList<>();
            ArrayList<Integer> mStepList = new ArrayList<>();
            ArrayList<Integer> mCalorieList = new ArrayList<>();
            ArrayList<ParcelableGps> mParcelableGpsListActual = new ArrayList<>();
            ArrayList<ParcelableGps> mParcelableGpsList = new ArrayList<>();

            for(int i = 0; i < detail.length; i++){
                //get detail exercise records (each 2 seconds)
                List<EraFormat02_Exercise> mExerciseList = EraFormat02_Exercise
                        .getExercisePeriodRecords(
                                EraFormat02Helper
                                        .getInstance()
                                        .hexStringToByteArray(detail[i].getData()));
                //bypass the first detail(short of first summary)
                if( mExerciseList==null || mExerciseList.size()==0 || ((detail[i].getTime()-calendarStart.getTimeInMillis())/1000)%8 != 1){
                    // A record is skipped if it decodes to nothing or if its offset from
                    // calendarStart, in whole seconds, is not 1 modulo 8. For example, offsets of
                    // 1 s and 9 s are kept, while 5 s is skipped.
                    continue;
                }

                //put details of single exercise to appropriate lists
                for (int j = 0; j < mExerciseList.size(); ++j) {

                    // Sample j is stamped at record time + j*2000 ms, so j = 3 is 6 s after the
                    // record.
                    long lTimeIndex = detail[i].getTime() + j * 2 * 1000;
                    //catch gps(try)
                    double fTryLongitude = mExerciseList.get(j).Longitude();
                    double fTryLatitude = mExerciseList.get(j).Latitude();


                    double fTrySpeed = mExerciseList.get(j).Speed();
                    double fTryAltitude =mExerciseList.get(j).Altitude();
                    double fTryDistance = mExerciseList.get(j).Distance() ;

                    // A point is valid only if longitude is strictly within (-180, 180), latitude
                    // is strictly within (-90, 90), and neither is exactly 0. A fix at longitude 0
                    // therefore reaches only the full list.
                    ParcelableGps mParcelableGps = new ParcelableGps(lTimeIndex, fTryLongitude,fTryLatitude,fTrySpeed,fTryAltitude,fTryDistance);

                    //put valid gps only; the full list keeps invalid ones too
                    if (fTryLongitude < 180 && fTryLongitude > -180
                            && fTryLatitude < 90 && fTryLatitude > -90
                            && fTryLongitude != 0 && fTryLatitude != 0){
                        //put one object of parceable type
                        mParcelableGpsList.add(mParcelableGps);

                    }
                    // Every sample goes into the full list, so it stays the same length as
                    // mTimeList; the filtered list can be shorter.
                    mParcelableGpsListActual.add(mParcelableGps);


                    //put details of exercise
                    mTimeList.add(detail[i].getTime() + j * 2 * 1000);

                    mHeartRateList.add(mExerciseList.get(j).HeartRate());

                    mAerobicList.add(mExerciseList.get(j).Aerobic());

                    mDistanceList.add(mExerciseList.get(j).Distance());

                    mStepList.add(mExerciseList.get(j).Step());

                    mCalorieList.add(mExerciseList.get(j).Calorie());


                }




            }

            //put parceableGps lists
            mExercise.parcelableContainErrorGpsArray = ListToParceGpsArray(mParcelableGpsListActual);
            mExercise.parcelableGpsArray = ListToParceGpsArray(mParcelableGpsList);

            mExercise.TimeArray = ListToLongArray(mTimeList);

            mExercise.HeartRateArray = ListToIntArray(mHeartRateList);
            mExercise.AerobicArray = ListToIntArray(mAerobicList);
            mExercise.DistanceArray = ListToDoubleArray(mDistanceList);
            mExercise.StepArray = ListToIntArray(mStepList);
            mExercise.CalorieArray = ListToIntArray(mCalorieList);


            // getAerobaticStatus never returns null; an empty sample array leaves every time and
            // percent at 0.
            AerobicData mAerobicData = getAerobaticStatus(mExercise.AerobicArray);
            if(mAerobicData!=null) {
                mExercise.PeriodAerobicTime = mAerobicData.aerobicTime;
                mExercise.PeriodAnaerobicTime = mAerobicData.anaerobicTime;
                mExercise.periodNormalTime = mAerobicData.normalTime;
                mExercise.PeriodAerobicPercent = mAerobicData.aerobicPercent;
                mExercise.PeriodAnaerobicPercent = mAerobicData.anaerobicPercent;
                mExercise.periodNormalPercent = mAerobicData.normalPercent;

            }
            // Minutes are truncated: period 100 gives 200 s, which is 3 minutes, while
            // PeriodExerciseTimeSecond keeps 200.
            mExercise.PeriodExerciseTime = period * 2 / 60;
            mExercise.PeriodExerciseTimeSecond = period * 2;

            int nStartHour = calendarStart.get(Calendar.HOUR_OF_DAY);
            int nStartMinutes = calendarStart.get(Calendar.MINUTE);
            // Times are in minutes of the day. For example, a start of 600 with 3 minutes gives an
            // end of 603 and a middle of 601.
            int nStartTimeMinu = nStartHour * 60 + nStartMinutes;
            int nEndTimeMinu = nStartTimeMinu + mExercise.PeriodExerciseTime;
            int nMiddleTimeMinu = nStartTimeMinu + (nEndTimeMinu - nStartTimeMinu) / 2;

            // Adding 1000 cancels the one second subtracted earlier, so the start equals the
            // summary time. The end is calendarStart + period*2000. For period 100, the start is
            // S+1000, the end is S+200000 and the middle is S+100500.
            mExercise.PeriodStartTimeMillion = calendarStart.getTimeInMillis() + 1000;
            mExercise.PeriodEndTimeMillion = calendarStart.getTimeInMillis() + period * 2 * 1000;
            mExercise.PeriodMiddleTimeMillion = mExercise.PeriodStartTimeMillion + (mExercise.PeriodEndTimeMillion - mExercise.PeriodStartTimeMillion) / 2;

            mExercise.strPeriodStartTime = formatMinToAmPm(nStartTimeMinu);
            mExercise.strPeriodMiddleTime = formatMinToAmPm(nMiddleTimeMinu);
            mExercise.strPeriodEndTime = formatMinToAmPm(nEndTimeMinu);

            // Aerobic and anaerobic times are whole minutes, so ×60 yields seconds whose MM:SS
            // form always ends in :00.
            mExercise.strPeriodExerciseTime = IntExerciseTimeToString(mExercise.PeriodExerciseTimeSecond);
            mExercise.strPeriodAerobicTime = IntAerobaticTimeToString(mExercise.PeriodAerobicTime * 60);
            mExercise.strPeriodAnaerobicTime = IntAerobaticTimeToString(mExercise.PeriodAnaerobicTime * 60);

            mDayExerciseList.add(mExercise);

        }



    }



    /**
     * get aerobatic status
     * @return
     */
    private AerobicData getAerobaticStatus(int[] aerobicArray){
        // Each sample stands for 2 s and is counted as ANAEROBIC, AEROBIC or otherwise normal by
        // ordinal. Time is count*2/60 and percent is count*100/length, both truncated. For
        // example, 45 aerobic samples out of 90 give 1 minute and 50%.
        AerobicData mAerobicData = new AerobicData();
        if(aerobicArray==null  || aerobicArray.length == 0) return mAerobicData;

        int anaerobicNumer = 0;
        int aerobicNumer = 0;
        int normalNumer = 0;

        for(int i=0; i<aerobicArray.length; i++){
            if(aerobicArray[i]==ExerciseType_Aerobic.ANAEROBIC.ordinal()) anaerobicNumer++;
            else if(aerobicArray[i]==ExerciseType_Aerobic.AEROBIC.ordinal()) aerobicNumer++;
            else normalNumer++;
        }
        if(anaerobicNumer!=0){
            mAerobicData.anaerobicTime = anaerobicNumer * 2 / 60;
            mAerobicData.anaerobicPercent = anaerobicNumer * 100 / aerobicArray.length;
        }
        if(aerobicNumer!=0){
            mAerobicData.aerobicTime = aerobicNumer * 2 / 60;
            mAerobicData.aerobicPercent = aerobicNumer * 100 / aerobicArray.length;
        }
        if(normalNumer!=0) {
            mAerobicData.normalTime = normalNumer * 2 / 60;
            mAerobicData.normalPercent = normalNumer * 100 / aerobicArray.length;
        }
        return mAerobicData;
    }

    /**
     * Times are whole minutes and percents are truncated integers, so with three samples of one
     * kind each, every percent is 33 and they sum to 99.
     */
    class AerobicData{
        public int aerobicTime = 0;
        public int anaerobicTime = 0;
        public int normalTime =0;
        public int aerobicPercent =0;
        public int anaerobicPercent =0;
        public int normalPercent =0;

    }

    /**
     * The base is 205 − age/2, and heart rates above 80% of it count as AEROBATIC_NO, above 60% as
     * AEROBATIC_YES, otherwise normal. At age 40, the base is 185, so the thresholds are 148 and
     * 111. A rate of 150 gives NO, 120 gives YES and 100 gives normal.
     */
    private AEROBATIC_TYPE02 getAerobicWithHr(int m_integerHeartRate) {
        AEROBATIC_TYPE02 etAerobaticType = AEROBATIC_TYPE02.AEROBATIC_NORMAL;


        float m_AerobaticBase = 205.0f - UserConfigs.getInstance().getUserProfileAge() / 2.0f;

        if (m_integerHeartRate > m_AerobaticBase * 0.8) {
            etAerobaticType = AEROBATIC_TYPE02.AEROBATIC_NO;
        } else if (m_integerHeartRate > m_AerobaticBase * 0.6) {
            etAerobaticType = AEROBATIC_TYPE02.AEROBATIC_YES;
        }

        return etAerobaticType;
    }

    /**
     * Translates a second time to "00:00:00" format. (24 hour format)
     * @ param time
     * @ return
     */
    private String IntExerciseTimeToString(int time) {
        int hour = 0;
        int min = 0;
        int sec = 0;

        // Hours are not wrapped at 24, so 3725 s gives 01:02:05 and 90000 s gives 25:00:00. Zero
        // seconds shows "--:--:--".
        min = time / 60;
        hour = min / 60;

        min = min % 60;
        sec = (time % 60) % 60;

        return (hour == 0) && (min == 0) && (sec == 0) ? "--:--:--" : String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Translate seconds to format 00:00
     * @ param time
     * @ return
     */
    String IntAerobaticTimeToString(int time) {
        // Minutes are not split into hours, so 90 s shows 01:30 and 3600 s shows 60:00.
        int min = time / 60;
        int sec = time % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    /**
     * get day exercise list
     *
     * @return
     */
    public ArrayList getDayExerciseList() {
        // Returns the internal list itself, so changes a caller makes to it alter this object's
        // data.
        ArrayList mExerciseList = new ArrayList();
        if (mDayExerciseList != null)
            mExerciseList = mDayExerciseList;
        return mExerciseList;
    }

    /**
     * Get Day Exercise total exercise time, in seconds
     * @ return
     */
    public int getDayTotalExerciseTime() {
        // Sums the second-precision durations, so sessions of 200 s and 130 s total 330.
        int totalTime = 0;
        if (mDayExerciseList != null && mDayExerciseList.size() != 0) {
            for (DbDataInfo_Exercise dayExercise : mDayExerciseList) {
                totalTime +=    dayExercise.PeriodExerciseTimeSecond ;
            }
        }

        return totalTime;
    }

    /**
     * Get Day Exercise total exercise time
     * @ return
     */
    public String getStrDayTotalExerciseTime() {
        return IntExerciseTimeToString(getDayTotalExerciseTime());
    }

    /**
     * Get Day Exercise total exercise steps
     * @ return
     */
    public int getDayTotalExerciseStep() {
        // Only the last StepArray value of each session is added, so the array is read as a
        // running count; [10, 25, 40] contributes 40.
        int nDayExerciseStep = 0;
        if (mDayExerciseList != null && mDayExerciseList.size() != 0) {
            for (DbDataInfo_Exercise dayExercise : mDayExerciseList) {
                if (dayExercise.StepArray != null && dayExercise.StepArray.length != 0) {
                    nDayExerciseStep += dayExercise.StepArray[dayExercise.StepArray.length - 1];
                }
            }
        }

        return nDayExerciseStep;
    }

    /**
     * Get Day Exercise total Calorie consumption
     * @ return
     */
    public int getDayTotalExerciseCalorie() {
        int nDayExerciseCalorie = 0;
        if (mDayExerciseList != null && mDayExerciseList.size() != 0) {
            for (DbDataInfo_Exercise dayExercise : mDayExerciseList) {
                // Unlike steps, every element of each CalorieArray is summed, so [1, 2, 3]
                // contributes 6.
                if (dayExercise.CalorieArray != null & dayExercise.CalorieArray.length != 0) {

                    for(int i: dayExercise.CalorieArray){
                        nDayExerciseCalorie+=i;
                    }
                }
            }
        }

        return nDayExerciseCalorie;
    }

    /**
     * list	<Integer>	change to int array
     */
    protected <T> int[] ListToIntArray (List<T> list) {
        // Returns null for a null list. Each element is cast to int, so every element must be an
        // Integer.
        if (list == null) return null;
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++)
            result[i] = (int) list.get(i);
        return result;
    }


    /**
     * list	<Double>	change to double array
     */
    protected <T> double[] ListToDoubleArray(List<T> list) {
        // Each element is cast to double, so every element must be a Double.
        if (list == null) return null;
        double[] result = new double[list.size()];
        for (int i = 0; i < list.size(); i++)
            result[i] = (double) list.get(i);
        return result;
    }

    /**
     * list	<Long>	change to long array
     */
    protected long[] ListToLongArray(List<Long> list) {
        if (list == null) return null;
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++)
            result[i] = list.get(i);
        return result;
    }

    /**
     * list	<Float>	change to float array
     */
    protected float[] ListToFloatArray(List<Float> list) {
        if (list == null) return null;
        float[] result = new float[list.size()];
        for (int i = 0; i < list.size(); i++)
            result[i] = list.get(i);
        return result;
    }

    /**
     * list	<ParcelableGps>	change to ParcelableGps array
     */
    protected ParcelableGps[] ListToParceGpsArray(List<ParcelableGps> list) {
        // Copies element references into a new array, so both the array and the list point to the
        // same ParcelableGps objects.
        if (list == null) return null;
        ParcelableGps[] listParcelableGps = new ParcelableGps[list.size()];
        for (int i = 0; i < list.size(); i++)
            listParcelableGps[i] = list.get(i);
        return listParcelableGps;
    }


}
