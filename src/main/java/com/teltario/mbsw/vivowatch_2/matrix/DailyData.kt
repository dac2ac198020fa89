/*
 * Reads one day's health data for the UI from a local cache, with daily database tables as a
 * fallback. It can hold rows from several devices, so both entry points pick one device the same
 * way. The paired watch's row wins unless it has zero steps and no latest blood pressure;
 * otherwise the row with the most steps wins. loadDashboardData returns a DashboardData directly.
 * loadDetailData instead fills private fields by page type, which the getters then expose, and the
 * converters rely on the dataStartTime and queryModelId values set during the same call. When no
 * usable row exists, both entry points ask Watch02SyncData to rebuild the day's cache and return
 * without waiting for it.
 */
package com.teltario.mbsw.vivowatch_2.matrix

import android.content.Context
import android.text.format.DateUtils
import android.util.Log

import com.teltario.healthConnect.dataParser.dataFormatter.BloodPressureData
import com.teltario.healthConnect.dataParser.dataFormatter.CaloriesData
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData
import com.teltario.healthConnect.dataParser.dataFormatter.ExerciseDetailData
import com.teltario.healthConnect.dataParser.dataFormatter.HRVData
import com.teltario.healthConnect.dataParser.dataFormatter.HeartRateData
import com.teltario.healthConnect.dataParser.dataFormatter.SleepDetailData
import com.teltario.healthConnect.dataParser.dataFormatter.Spo2Data
import com.teltario.healthConnect.dataParser.dataFormatter.StepData
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_Exercise
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_LFHF
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable.ParcelableGps
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.ExerciseType_Aerobic
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02SyncData
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.model.DeviceModel
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation
import com.teltario.mbsw.vivowatch_2.utils.PageHealthDataType
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds one day's results for one chosen device. A new instance starts with null arrays and zero
 * totals. Each load call overwrites only the fields its page type touches, so values from an
 * earlier call stay readable through the getters.
 */
class DailyData(private val context: Context) {
    private val userConfigs: UserConfigs = UserConfigs.getInstance()
    private val dailyDataRepository: DailyDataRepository = DailyDataRepository(context)
    private val TAG: String = Tag.HEADER + DailyData::class.java.simpleName

    /**
     * The paired watch serial and model are copied once when the instance is built. Cache rows
     * whose deviceId equals this serial count as the primary device in both device-selection
     * loops.
     */
    private val primarySerialNumber = userConfigs.pairedWatchSerialNumber
    private val primaryModelId = userConfigs.pairedWatchModelId
    /**
     * Replaced by the model of the cache row that loadDetailData selects, or by "HC-A04" when the
     * daily tables are used. The record converters and loadHRVData branch on this value.
     */
    private var queryModelId = primaryModelId
    /**
     * Set from the start time of the day's history row. The blood pressure, HRV and LF/HF
     * converters add each record's "Time" minutes to it. It stays 0 until a history row has been
     * read.
     */
    private var dataStartTime: Long = 0

    //Passive Tracker
    private var stepResultArray: IntArray? = null
    private var caloriesResultArray: IntArray? = null
    /**
     * Derived from the step array by calculateDistance, so it is only refreshed when steps are
     * loaded.
     */
    private var distanceResultArray: DoubleArray? = null

    private var heartRateResultArray: IntArray? = null
    private var bloodPressureResultArray: ArrayList<DbDataInfo_BloodPressure>? = null
    private var hrvResultArray: ArrayList<DbDataInfo_HRV>? = null
    private var lfHfResultArray: ArrayList<DbDataInfo_LFHF>? = null
    private var spo2ResultArray: IntArray? = null
    private var altitudeResultArray: IntArray? = null
    private var atmosphericResultArray: IntArray? = null

    private var exerciseResultList: ArrayList<DbDataInfo_Exercise>? = null

    private var sleepList: ArrayList<DbDataInfo_SleepPeriod>? = null

    // Average result
    private var hrvAverageScoreResult: Int = 0
    /**
     * These only change when at least one positive LF or HF entry exists. Otherwise the value from
     * an earlier load remains.
     */
    private var lfAverageResult: Double = 0.0
    private var hfAverageResult: Double = 0.0


    /**
     * Loaders assign these only when their source data is present, so a load that finds nothing
     * keeps the previous numbers.
     */
    private var stepTotalResult: Int = 0
    private var caloriesTotalResult: Int = 0
    private var upStairTotalResult: Int = 0
    private var heartRateAverageResult: Int = 0
    private var spo2AverageResult: Int = 0
    private var spo2MaxResult: Int = 0
    private var spo2MinResult: Int = 0

    private var systolicAverageResult: Int = 0
    private var diastolicAverageResult: Int = 0

    /**
     * Returns the model chosen by the latest loadDetailData call, so it should be read after that
     * call.
     */
    fun getModelId(): String {
        return queryModelId
    }

    fun getHrvArray(): ArrayList<DbDataInfo_HRV>? {
        return hrvResultArray
    }

    fun getLfHfArray(): ArrayList<DbDataInfo_LFHF>? {
        return lfHfResultArray
    }


    /**
     * Like the other array getters, this returns the stored reference itself, not a copy.
     */
    fun getStepArray(): IntArray? {
        return stepResultArray
    }

    fun getCaloriesArray(): IntArray? {
        return caloriesResultArray
    }

    fun getDistanceArray(): DoubleArray? {
        return distanceResultArray
    }

    fun getHeartRateArray(): IntArray? {
        return heartRateResultArray
    }

    fun getSpo2Array(): IntArray? {
        return spo2ResultArray
    }

    fun getAltitudeResultArray(): IntArray? {
        return altitudeResultArray
    }

    fun getAtmosphericResultArray(): IntArray? {
        return atmosphericResultArray
    }

    fun getBloodPressureArray(): ArrayList<DbDataInfo_BloodPressure>? {
        return bloodPressureResultArray
    }

    fun getExerciseList(): ArrayList<DbDataInfo_Exercise>? {
        return exerciseResultList
    }

    fun getSleepList(): ArrayList<DbDataInfo_SleepPeriod>? {
        return sleepList
    }

    fun getHrvAverageScore(): Int {
        return hrvAverageScoreResult
    }

    fun getLfAverage(): Double {
        return lfAverageResult
    }

    fun getHfAverage(): Double {
        return hfAverageResult
    }

    fun getStepTotal(): Int {
        return stepTotalResult
    }

    fun getCaloriesTotal(): Int {
        return caloriesTotalResult
    }

    fun getUpStairTotal(): Int {
        return upStairTotalResult
    }

    fun getHeartRateAverage(): Int {
        return heartRateAverageResult
    }

    fun getSpo2Average(): Int {
        return spo2AverageResult
    }

    fun getSpo2Max(): Int {
        return spo2MaxResult
    }

    fun getSpo2Min(): Int {
        return spo2MinResult
    }

    fun getSystolicAverage(): Int {
        return systolicAverageResult
    }

    fun getDiastolicAverage(): Int {
        return diastolicAverageResult
    }

    /**
     * Queries "dashboard" rows over the same day range that getHistoryCacheData uses, starting one
     * millisecond after midnight. It returns one DashboardData chosen by the device rules in this
     * method. For today, a primary row's step and calorie totals are replaced by the live counters
     * in userConfigs.
     */
    fun loadDashboardData(currentDayMidnightCalendar: Calendar, isToday: Boolean): DashboardData {
        val queryTimeInMillis = currentDayMidnightCalendar.timeInMillis

        var d: DashboardData? = null

        val gson = Gson()
        val cacheDataArray = dailyDataRepository.queryCacheDataByTypeAndTimeRange(
            "dashboard",
            queryTimeInMillis + 1,
            queryTimeInMillis + DateUtils.DAY_IN_MILLIS
        )

        //if there is only one dashboard data, return the one immediately
        if (cacheDataArray != null && cacheDataArray.size == 1) {
            // With a single row there is no choice to make: it is returned even when it is an
            // empty primary row.
            Log.d(TAG, "loadDashboardData type1 deviceId = " + cacheDataArray[0].deviceId)
            d = gson.fromJson(cacheDataArray[0].data, DashboardData::class.java)
            if (cacheDataArray[0].deviceId == primarySerialNumber) {
                if (isToday == true) {
                    d.mTotalSteps = userConfigs.lastDaySteps
                    // A zero calorie counter is shown as "--" rather than "0".
                    d.mTotalCalories = if (userConfigs.lastDayTotalCalories == 0) "--" else userConfigs.lastDayTotalCalories.toString()
                }
            }

            return d
        }

        // Because maxStep starts at 0, a non-primary row needs at least one step to be kept.
        // Zero-step rows from other devices never become the result here.
        var maxStep = 0
        // Remembers a primary row that was skipped as empty. If several are skipped, the last one
        // wins.
        var primaryIdx = -1
        if (cacheDataArray != null) {
            for (i in cacheDataArray.indices) {
                Log.d(TAG, "loadDashboardData type2 deviceId = " + cacheDataArray[i].deviceId)
                val d2 = gson.fromJson(cacheDataArray[i].data, DashboardData::class.java)
                if (cacheDataArray[i].deviceId == primarySerialNumber) {
                    // A primary row with zero steps and no latest systolic or diastolic value is
                    // passed over so another device can supply the day.
                    if (d2.mTotalSteps == 0 && isEmptyPTT(d2)) {
                        primaryIdx = i
                        continue
                    }
                    if (cacheDataArray[i].deviceId == primarySerialNumber) {
                        if (isToday == true) {
                            d2.mTotalSteps = userConfigs.lastDaySteps
                            d2.mTotalCalories =
                                    if (userConfigs.lastDayTotalCalories == 0) "--" else userConfigs.lastDayTotalCalories.toString()
                        }
                    }
                    // The first non-empty primary row returns at once, even if a later device has
                    // more steps.
                    return d2
                }
                // Example: rows A (other device, 500 steps), B (other, 1200 steps), C (primary,
                // empty). d ends as a copy of B, and primaryIdx is 2.
                if (d2.mTotalSteps > maxStep) {
                    maxStep = d2.mTotalSteps
                    d = DashboardData()
                    d.cloneData(d2)
                }
            }
        }

        // d is still null only when there were no rows, or every row was either an empty primary
        // row or another device's zero-step row.
        if (d == null) {
            Log.d(TAG, "loadDashboardData type3 primaryIdx = $primaryIdx")
            if (cacheDataArray == null || cacheDataArray.isEmpty()) {
                d = DashboardData()
                // The blank object is returned straight away; the requested rebuild does not fill
                // it.
                Watch02SyncData.getInstance().runCacheDataIntentService(queryTimeInMillis, "all", false)
            } else {
                // Among rows that all failed, an empty primary row is preferred over whatever row
                // came first.
                if (primaryIdx != -1) {
                    return gson.fromJson(cacheDataArray[primaryIdx].data, DashboardData::class.java)
                }
                return gson.fromJson(cacheDataArray[0].data, DashboardData::class.java)
            }
        }
        return d
    }

    /**
     * Selects a device with the same rules as loadDashboardData, but only records its deviceId and
     * modelId. It then loads the requested page's fields from that device's history row and
     * returns nothing. The today override of steps and calories is not applied here.
     */
    fun loadDetailData(dataType: PageHealthDataType, currentDayMidnightCalendar: Calendar) {
        val queryTimeInMillis = currentDayMidnightCalendar.timeInMillis
        val deviceId: String?
        val gson = Gson()
        var maxStep = 0
        var deviceIdStr: String? = null
        val cacheDataArray = dailyDataRepository.queryCacheDataByTypeAndTimeRange(
            "dashboard",
            queryTimeInMillis + 1,
            queryTimeInMillis + DateUtils.DAY_IN_MILLIS
        )
        // A single row is taken whatever its content, including an empty primary row, and its
        // modelId becomes queryModelId.
        if (cacheDataArray != null && cacheDataArray.size == 1) {
            deviceIdStr = cacheDataArray[0].deviceId
            queryModelId = cacheDataArray[0].modelId
        } else if (cacheDataArray != null) {
            for (i in cacheDataArray.indices) {
                val tempDashboardData = gson.fromJson(cacheDataArray[i].data, DashboardData::class.java)
                // The loop stops at the first non-empty primary row, overwriting any other device
                // picked earlier in the loop.
                if (cacheDataArray[i].deviceId == primarySerialNumber) {
                    if (tempDashboardData.mTotalSteps == 0 && isEmptyPTT(tempDashboardData)) {
                        continue
                    }
                    deviceIdStr = cacheDataArray[i].deviceId
                    queryModelId = cacheDataArray[i].modelId
                    break
                } else if (tempDashboardData.mTotalSteps > maxStep) {
                    maxStep = tempDashboardData.mTotalSteps
                    deviceIdStr = cacheDataArray[i].deviceId
                    queryModelId = cacheDataArray[i].modelId
                }
            }
        }
        // No row qualified, for example when every row was an empty primary row: a rebuild is
        // requested, and all fields, including queryModelId, keep their previous values.
        if (deviceIdStr == null) {
            Watch02SyncData.getInstance().runCacheDataIntentService(queryTimeInMillis, "all", false)
            return
        } else {
            deviceId = deviceIdStr
        }
        // This lookup also sets dataStartTime, which the converters need, so it must run before
        // any loader below.
        val cacheData = getHistoryCacheData(currentDayMidnightCalendar, deviceId)
        if (cacheData == null) {
            // Without a history row, the daily tables are read instead, and loadDailyTableData
            // sets queryModelId itself.
            loadDailyTableData(dataType, currentDayMidnightCalendar, deviceId)
            return
        }
        when (dataType) {
            // Steps and calories come from the same history row, so both pages fill steps,
            // distance, stairs and calories together.
            PageHealthDataType.STEP, PageHealthDataType.CALORIES -> {
                loadStepData(cacheData)
                loadCaloriesData(cacheData)
            }
            PageHealthDataType.HEART_RATE -> loadHeartRateData(cacheData)
            PageHealthDataType.PTT -> {
                // For models other than "HC-A04", loadHRVData also reads the blood pressure
                // records, so this page shares one source for both.
                loadBloodPressureData(cacheData)
                loadHRVData(cacheData)
                loadSPO2Data(cacheData)
                loadHeartRateData(cacheData)
            }

            PageHealthDataType.HRV -> loadHRVData(cacheData)
            PageHealthDataType.LF_HF -> loadLfHfData(cacheData)
            PageHealthDataType.O2 -> {
                loadSPO2Data(cacheData)
                loadAltitudeData(cacheData)
                loadAtmospheric(cacheData)
            }
            PageHealthDataType.EXERCISE -> {
                // Exercise and sleep read their own cache types, yet a history row must still
                // exist for the device and day to reach these branches.
                val exerciseCacheData = getExerciseCacheDataArray(currentDayMidnightCalendar, deviceId)
                loadExerciseData(exerciseCacheData)
            }
            PageHealthDataType.SLEEP -> {
                val sleepCacheData = getSleepCacheDataArray(currentDayMidnightCalendar, deviceId)
                loadSleepData(sleepCacheData)
            }
            else -> {}
        }
    }

    /**
     * Copies one page's data from DataCenter day queries into the fields and sets queryModelId to
     * "HC-A04" whatever device was chosen. LF_HF, O2 and SLEEP load nothing on this path.
     */
    private fun loadDailyTableData(dataType: PageHealthDataType, currentDayMidnightCalendar: Calendar, deviceId: String) {
        queryModelId = "HC-A04"
        when (dataType) {
            PageHealthDataType.STEP -> {
                val dbDataToUITodayData = DataCenter.getInstance().getDayToday(
                    context,
                    deviceId,
                    currentDayMidnightCalendar.timeInMillis
                )
                // Steps and both totals are set here, but the calorie array is not. Distance is
                // derived from the converted step counts.
                if (dbDataToUITodayData != null && dbDataToUITodayData.arraySteps != null) {
                    stepResultArray = IntArray(dbDataToUITodayData.arraySteps.size)
                    for (i in dbDataToUITodayData.arraySteps.indices) {
                        stepResultArray!![i] = dbDataToUITodayData.arraySteps[i].toInt()
                    }
                    stepTotalResult = dbDataToUITodayData.totalSteps
                    caloriesTotalResult = dbDataToUITodayData.totalCalories
                    distanceResultArray = calculateDistance(stepResultArray)
                }

            }
            PageHealthDataType.HEART_RATE -> {
                val heartRateData = DataCenter.getInstance().getDayHeartRate(
                    context,
                    deviceId,
                    currentDayMidnightCalendar.timeInMillis
                )
                val bloodPressureData = DataCenter.getInstance().getDayBloodPressure(
                    context,
                    deviceId,
                    currentDayMidnightCalendar.timeInMillis
                )
                // The heart rate page fills the blood pressure list but not the systolic and
                // diastolic averages; only the PTT branch sets those.
                if (bloodPressureData != null && bloodPressureData.bloodPressureDataArray != null) {
                    bloodPressureResultArray = FormTransformation.arrayToArrayList(bloodPressureData.bloodPressureDataArray)
                }

                if (heartRateData != null && heartRateData.arrayHeartRate != null) {
                    heartRateResultArray = IntArray(heartRateData.arrayHeartRate.size)
                    for (i in heartRateData.arrayHeartRate.indices) {
                        heartRateResultArray!![i] = heartRateData.arrayHeartRate[i]
                    }
                    // toInt drops any fractional part of the stored average.
                    heartRateAverageResult = heartRateData.avgHeartRate.toInt()
                }
            }
            PageHealthDataType.CALORIES -> {
                val dbDataToUITodayData = DataCenter.getInstance().getDayToday(
                    context,
                    deviceId,
                    currentDayMidnightCalendar.timeInMillis
                )
                if (dbDataToUITodayData != null && dbDataToUITodayData.arrayCalorie != null) {
                    caloriesResultArray = IntArray(dbDataToUITodayData.arrayCalorie.size)
                    for (i in dbDataToUITodayData.arrayCalorie.indices) {
                        caloriesResultArray!![i] = dbDataToUITodayData.arrayCalorie[i].toInt()
                    }
                    stepTotalResult = dbDataToUITodayData.totalSteps
                    caloriesTotalResult = dbDataToUITodayData.totalCalories
                }
            }

            PageHealthDataType.PTT -> {
                val heartRateData = DataCenter.getInstance().getDayHeartRate(
                    context,
                    deviceId,
                    currentDayMidnightCalendar.timeInMillis
                )
                if (heartRateData != null && heartRateData.arrayHeartRate != null) {
                    heartRateResultArray = IntArray(heartRateData.arrayHeartRate.size)
                    for (i in heartRateData.arrayHeartRate.indices) {
                        heartRateResultArray!![i] = heartRateData.arrayHeartRate[i]
                    }

                    // On this page, blood pressure is fetched only when heart rate data exists.
                    var bloodPressureData = DataCenter.getInstance().getDayBloodPressure(
                        context,
                        deviceId,
                        currentDayMidnightCalendar.timeInMillis
                    )
                    bloodPressureResultArray = FormTransformation.arrayToArrayList(bloodPressureData.bloodPressureDataArray)
                    systolicAverageResult = bloodPressureData.avgSystolic.toInt()
                    diastolicAverageResult = bloodPressureData.avgDiastolic.toInt()
                }
            }
            PageHealthDataType.HRV -> {
                val dbDataToUIHRVData = DataCenter.getInstance().getDayHRV(
                    context,
                    deviceId, currentDayMidnightCalendar.timeInMillis
                )
                hrvResultArray = FormTransformation.arrayToArrayList(dbDataToUIHRVData.hrvDataArray)
                hrvAverageScoreResult = dbDataToUIHRVData.avgScore.toInt()
            }
            PageHealthDataType.EXERCISE -> {
                val dbData = DataCenter.getInstance().getDayExercise(
                    context,
                    deviceId,
                    currentDayMidnightCalendar.timeInMillis
                )
                // The list is cast, not copied, so exerciseResultList shares the list object
                // returned by DataCenter.
                @Suppress("UNCHECKED_CAST")
                exerciseResultList = dbData.dayExerciseList as ArrayList<DbDataInfo_Exercise>?
            }
            else -> {}
        }
    }

    /**
     * Converts the history step list to an IntArray, derives per-entry distance from it, and takes
     * the stair-floor total from the same history row.
     */
    private fun loadStepData(historicData: DailyHistoricData) {
        val stepData: StepData? = historicData.stepData
        stepResultArray = stepData!!.steps.toIntArray()
        stepTotalResult = stepData.totalSteps
        distanceResultArray = calculateDistance(stepResultArray)
        upStairTotalResult = historicData.upStairFloorData.totalUpStairFloors
    }

    private fun loadHeartRateData(historicData: DailyHistoricData) {
        val heartRateData: HeartRateData? = historicData.heartRateData
        heartRateResultArray = heartRateData!!.heartRate.toIntArray()
        heartRateAverageResult = heartRateData.averageHeartRate
    }

    private fun loadCaloriesData(historicData: DailyHistoricData) {
        // Unlike steps, heart rate and SpO2, the calorie object is typed non-null here.
        val caloriesData: CaloriesData = historicData.caloriesData
        caloriesResultArray = caloriesData.calories.toIntArray()
        caloriesTotalResult = caloriesData.totalCalories
    }

    /**
     * Builds a new list on each call. Each record's time is dataStartTime plus its "Time" minutes,
     * and queryModelId decides which keys name pulse and mode.
     */
    private fun loadBloodPressureData(historicData: DailyHistoricData) {
        val bloodPressureData: BloodPressureData = historicData.bloodPressureData

        bloodPressureResultArray = ArrayList<DbDataInfo_BloodPressure>()
        for (bp in bloodPressureData.bloodPressure) {
            bloodPressureResultArray?.add(bloodPressureDataToDbBloodPressure(dataStartTime, queryModelId, bp))
        }

        diastolicAverageResult = bloodPressureData.averageDIA
        systolicAverageResult = bloodPressureData.averageSYS

    }

    /**
     * For "HC-A04", records and the stored average score come from hrvData. For other models, HRV
     * records are built from the blood pressure records, and the average covers positive scores
     * only. Example: scores 0, 41 and 60 give (41 + 60) / 2 = 50, using integer division.
     */
    private fun loadHRVData(historicData: DailyHistoricData) {
        if (queryModelId == "HC-A04") {
            val hrvData: HRVData? = historicData.hrvData
            hrvResultArray = ArrayList<DbDataInfo_HRV>()
            for (hrv in hrvData!!.hrv) {
                hrvResultArray?.add(hrvDataToDbHRV(dataStartTime, queryModelId, hrv))
            }
            hrvAverageScoreResult = hrvData.averageScore
        } else {
            val bloodPressureData: BloodPressureData = historicData.bloodPressureData
            hrvResultArray = ArrayList<DbDataInfo_HRV>()
            for (bp in bloodPressureData.bloodPressure) {
                hrvResultArray?.add(hrvDataToDbHRV(dataStartTime, queryModelId, bp))
            }

            var count = 0
            var total = 0
            hrvResultArray?.let {
                for (hrv in it) {
                    if (hrv.Score > 0) {
                        total += hrv.Score
                        count++
                    }
                }
            }
            // With no positive score, the average keeps its earlier value instead of becoming 0.
            if (count > 0) {
                hrvAverageScoreResult = total / count
            }
        }
    }

    private fun loadSPO2Data(historicData: DailyHistoricData) {
        val spo2Data: Spo2Data? = historicData.spo2Data
        // Average, maximum and minimum come from the stored record; they are not recomputed from
        // the array.
        spo2ResultArray = spo2Data!!.spo2.toIntArray()
        spo2AverageResult = spo2Data.averageSpo2
        spo2MaxResult = spo2Data.maxSpo2
        spo2MinResult = spo2Data.minSpo2
    }

    /**
     * Builds LF/HF entries from the HRV records and averages LF and HF separately over their
     * positive values. Example: raw LF 15, 0 and 25 become 1.5, skipped and 2.5, giving an average
     * of 2.0. The converter fills LF and HF only for models other than "HC-A04".
     */
    private fun loadLfHfData(historicData: DailyHistoricData) {
        val hrvData: HRVData? = historicData.hrvData
        lfHfResultArray = ArrayList<DbDataInfo_LFHF>()
        for (hrv in hrvData!!.hrv) {
            lfHfResultArray?.add(lfHfDataToDbLfHf(dataStartTime, queryModelId, hrv))
        }
        var lfTotal = 0.0
        var hfTotal = 0.0
        var lfCount = 0
        var hfCount = 0
        lfHfResultArray?.let {
            for (lfHf in it) {
                if (lfHf.LF > 0) {
                    lfTotal += lfHf.LF
                    lfCount++
                }
                if (lfHf.HF > 0) {
                    hfTotal += lfHf.HF
                    hfCount++
                }
            }
        }

        // Each average stays as it was when no positive value of its kind exists.
        if (lfCount > 0) {
            lfAverageResult = lfTotal / lfCount
        }
        if (hfCount > 0) {
            hfAverageResult = hfTotal / hfCount
        }
    }

    private fun loadAltitudeData(historicData: DailyHistoricData) {
        val altitudeData = historicData.altitudeData
        // Altitude values are copied without any unit change.
        altitudeResultArray = altitudeData.altitude.toIntArray()

    }

    private fun loadAtmospheric(historicData: DailyHistoricData) {
        val atmosphericPressureData = historicData.atmosphericPressureData
        // Integer division by 100 truncates: 101325 becomes 1013.
        atmosphericResultArray =
            atmosphericPressureData.atmosphericPressure.toIntArray()
        //change unit from pascal to hPa
        for (i in atmosphericResultArray!!.indices) {
            atmosphericResultArray!![i] = atmosphericResultArray!![i] / 100
        }
    }


    /**
     * The list is reset even when the query returned null, so exercises from an earlier load never
     * linger. Each row's startTime becomes that exercise's start.
     */
    private fun loadExerciseData(exerciseCacheDataArray: Array<CacheDataEntity>?) {
        exerciseResultList = ArrayList()
        if (exerciseCacheDataArray == null) return
        val gson = Gson()
        for (cacheDataEntity in exerciseCacheDataArray) {
            val exerciseData = gson.fromJson(cacheDataEntity.data, ExerciseDetailData::class.java)
            val tempCalendar: Calendar = Calendar.getInstance()
            tempCalendar.clear()
            tempCalendar.timeInMillis = cacheDataEntity.startTime
            exerciseResultList?.add(setExerciseResult(exerciseData, tempCalendar))
        }
    }

    /**
     * Like exercise, the list is emptied before the null or empty check. Times are formatted as
     * "hh:mm a" in the US locale and then lowercased, for example "11:05 pm".
     */
    private fun loadSleepData(sleepCacheDataArray: Array<CacheDataEntity>?) {
        sleepList = ArrayList()
        if (sleepCacheDataArray == null || sleepCacheDataArray.isEmpty()) return

        Log.d(TAG, "loadCacheTableData: sleepCacheDataArray.length = " + sleepCacheDataArray.size)
        val gson = Gson()
        val sdfDateTime = SimpleDateFormat("hh:mm a", Locale.US)
        for (i in sleepCacheDataArray.indices) {
            val sleepCacheEntity = sleepCacheDataArray[i]
            val sleepPeriod = DbDataInfo_SleepPeriod()
            val sleepDetailData = gson.fromJson(sleepCacheEntity.data, SleepDetailData::class.java)

            sleepPeriod.ComfortTime = sleepDetailData.comfortCount
            sleepPeriod.LightTime = sleepDetailData.lightCount
            sleepPeriod.TossCount = sleepDetailData.toss
            sleepPeriod.AwakeTime = sleepDetailData.awakeCount

            // Setting timeInMillis fixes every calendar field, so startDate equals the row's
            // startTime. The calendar is only needed for formatting in the default time zone.
            val startCalendar = Calendar.getInstance()
            startCalendar.clear()
            startCalendar.timeInMillis = sleepCacheEntity.startTime
            val startDate = startCalendar.timeInMillis
            sleepPeriod.startTime = startDate
            sleepPeriod.strStartTime = sdfDateTime.format(startCalendar.time).lowercase(Locale.US)

            val endCalendar = Calendar.getInstance()
            endCalendar.clear()
            endCalendar.timeInMillis = sleepCacheEntity.endTime
            val endDate = endCalendar.timeInMillis
            sleepPeriod.endTime = endDate
            sleepPeriod.strEndTime = sdfDateTime.format(endCalendar.time).lowercase(Locale.US)

            // Heart rate, activity state and SpO2 lists become plain int arrays for the sleep
            // period.
            sleepPeriod.HRArray = FormTransformation.listToIntArray(sleepDetailData.heartRate)
            sleepPeriod.SleepModeArray = FormTransformation.listToIntArray(sleepDetailData.activityState)
            sleepPeriod.Spo2 = FormTransformation.listToIntArray(sleepDetailData.spo2)

            sleepList?.add(sleepPeriod)
        }
    }

    /**
     * Only the first matching row is used. Its start time goes into dataStartTime as a side
     * effect. When nothing matches, null is returned and dataStartTime keeps its previous value.
     */
    private fun getHistoryCacheData(queryCalendar: Calendar, deviceId: String): DailyHistoricData? {
        val queryTimeInMillis = queryCalendar.timeInMillis
        val gson = Gson()
        val cacheDataArray = dailyDataRepository.queryCacheDataByTypeAndTimeRangeAndId(
            deviceId,
            "history",
            // Rows are matched by end time; a day's row ends at the next midnight, so the range
            // starts after this midnight to leave out the day before.
            queryTimeInMillis + 1,
            queryTimeInMillis + DateUtils.DAY_IN_MILLIS
        )

        var historyData: DailyHistoricData? = null
        if (cacheDataArray != null && cacheDataArray.isNotEmpty()) {
            dataStartTime = cacheDataArray[0]!!.startTime
            historyData = gson.fromJson(cacheDataArray[0]!!.data, DailyHistoricData::class.java)
        }
        return historyData
    }

    private fun getExerciseCacheDataArray(queryCalendar: Calendar, deviceId: String): Array<CacheDataEntity>? {
        val queryTimeInMillis = queryCalendar.timeInMillis
        val gson = Gson()

        // This range begins at midnight itself, one millisecond earlier than the history and
        // dashboard queries.
        val cacheDataArray = dailyDataRepository.queryCacheDataByTypeAndTimeRangeAndId(
            deviceId,
            "exercise",
            queryTimeInMillis,
            queryTimeInMillis + DateUtils.DAY_IN_MILLIS
        )
        return cacheDataArray
    }

    private fun getSleepCacheDataArray(queryCalendar: Calendar, deviceId: String): Array<CacheDataEntity>? {

        val queryTimeInMillis = queryCalendar.timeInMillis
        val gson = Gson()
        // Sleep rows use the repository's end-time range query, starting at midnight, rather than
        // the query used for history and exercise.
        val cacheDataArray = dailyDataRepository.queryCacheDataByTypeAndEndTimeRangeAndId(
            deviceId,
            "sleep",
            queryTimeInMillis,
            queryTimeInMillis + DateUtils.DAY_IN_MILLIS
        )
        return cacheDataArray
    }

    /**
     * Counts as empty only when both latest diastolic and latest systolic are "--". A single "--"
     * side does not count.
     */
    private fun isEmptyPTT(dashboardData: DashboardData): Boolean {
        return dashboardData.mLatestDiastolic.equals("--") && dashboardData.mLatestSystolic.equals(
            "--"
        )
    }

    /**
     * Stride is the stored height of the paired watch's user info times 0.4, even when another
     * device's data is being shown. Each step count times the stride is scaled by unit and then
     * divided by 1000. Example in unit 0: height 170 gives a stride of 68, and 1000 steps give
     * 68000 / 100 / 1000 = 0.68. It returns null when the step conversion returns null.
     */
    private fun calculateDistance(stepArray: IntArray?): DoubleArray? {
        val watch: UserInfo02? = dailyDataRepository.queryUserInfoEntityByDeviceId(userConfigs.pairedWatchSerialNumber)
        val walkRunConstant = 0.4f
        val strideLength = watch!!.height * walkRunConstant
        val distanceArray = FormTransformation.intArrayToDoubleArray(stepArray) ?: return null
        val finalDistanceArray = DoubleArray(distanceArray.size)
        for (i in distanceArray.indices) {
            var distance = distanceArray[i] * strideLength
            // In the other unit branch, the product is multiplied by 2.54 before the division by
            // 100.
            distance = if (userConfigs.watchParamStrideLengthUnit == 0) {
                distance / 100 //cm
            } else {
                distance * 2.54 / 100 //ft
            }
            finalDistanceArray[i] = distance / 1000
        }
        return finalDistanceArray
    }


    /**
     * Maps one blood pressure record to a UI entry. error("") throws IllegalStateException when a
     * required key is missing, so one incomplete record aborts the whole load.
     */
    private fun bloodPressureDataToDbBloodPressure(
        startTime: Long,
        modelId: String,
        bloodPressureMap: Map<String, Int>
    ): DbDataInfo_BloodPressure {
        val bp = DbDataInfo_BloodPressure()
        bp.Diastolic = bloodPressureMap["DIA"] ?: error("")
        bp.Systolic = bloodPressureMap["SYS"] ?: error("")

        val tempCalendar = Calendar.getInstance()
        tempCalendar.clear()
        tempCalendar.timeInMillis = startTime
        // Example: with dataStartTime at midnight, a "Time" of 90 gives 01:30 that day.
        tempCalendar.add(Calendar.MINUTE, bloodPressureMap["Time"] ?: error(""))
        bp.TimeLong = tempCalendar.timeInMillis

        // Pulse and mode keys differ by model: "Pulse" and "Mode" for the DeviceModel constant
        // checked here, and "HR" and "Type" for the rest.
        if (modelId == DeviceModel.VIVOWATCH_BP.model) {
            bp.HeartRate = bloodPressureMap["Pulse"] ?: error("")
            bp.Mode = bloodPressureMap["Mode"] ?: error("")
        } else {
            bp.HeartRate = bloodPressureMap["HR"] ?: error("")
            bp.Mode = bloodPressureMap["Type"] ?: error("")
        }
        return bp
    }

    /**
     * Here "Time" is optional: without it, TimeLong equals startTime. The value keys are still
     * required per model.
     */
    private fun hrvDataToDbHRV(startTime: Long, modelId: String, hrvMap: Map<String, Int>): DbDataInfo_HRV {
        val hrv = DbDataInfo_HRV()
        val tempCalendar = Calendar.getInstance()
        tempCalendar.clear()
        tempCalendar.timeInMillis = startTime
        hrvMap["Time"]?.let { tempCalendar.add(Calendar.MINUTE, it) }
        hrv.TimeLong = tempCalendar.timeInMillis

        if (modelId == "HC-A04") {
            hrv.Mode = hrvMap["Mode"] ?: error("")
            hrv.HRV = hrvMap["HRV"] ?: error("")
            hrv.Score = hrvMap["Score"] ?: error("")
        } else {
            hrv.Mode = hrvMap["Type"] ?: error("")
            // For non-"HC-A04" models, DeStressIndex fills both HRV and Score, but only when
            // positive, so zero or negative records keep the entry's defaults.
            if ((hrvMap["DeStressIndex"] ?: error("")) > 0) {
                hrv.HRV = hrvMap["DeStressIndex"] ?: error("")
                hrv.Score = hrvMap["DeStressIndex"] ?: error("")
            }
        }
        return hrv
    }

    /**
     * For "HC-A04" only TimeLong is set. For other models, positive LF and HF raw values are
     * divided by 10, so 37 becomes 3.7.
     */
    private fun lfHfDataToDbLfHf(startTime: Long, modelId: String, hrvMap: Map<String, Int>): DbDataInfo_LFHF {
        val lfhf = DbDataInfo_LFHF()
        val tempCalendar = Calendar.getInstance()
        tempCalendar.clear()
        tempCalendar.timeInMillis = startTime
        hrvMap["Time"]?.let { tempCalendar.add(Calendar.MINUTE, it) }
        lfhf.TimeLong = tempCalendar.timeInMillis

        if (modelId != "HC-A04") {
            lfhf.Mode = hrvMap["Type"] ?: error("")
            if ((hrvMap["LF"] ?: error("")) > 0) {
                lfhf.LF = if (hrvMap["LF"] != null) hrvMap["LF"]!!.toDouble() / 10 else 0.0
            }
            if ((hrvMap["HF"] ?: error("")) > 0) {
                lfhf.HF = if (hrvMap["HF"] != null) hrvMap["HF"]!!.toDouble() / 10 else 0.0
            }
        }
        return lfhf
    }


    /**
     * Builds the exercise entry from one detail record; a null record yields a default entry. GPS
     * points are built index by index up to the longitude list's length, so the other position
     * lists must be at least that long. Distances are divided by 1000.
     */
    private fun setExerciseResult(exerciseDetailData: ExerciseDetailData?, tempCalendar: Calendar): DbDataInfo_Exercise {
        val exerciseData = DbDataInfo_Exercise()
        val sdfDateTime = SimpleDateFormat("hh:mm a", Locale.US)
        if (exerciseDetailData != null) {
            val gpsArrayList: MutableList<ParcelableGps> = ArrayList()
            for (index in 0 until exerciseDetailData.longitudeArrayList!!.size) {
                val longitude = exerciseDetailData.longitudeArrayList!![index].toDouble()
                val latitude = exerciseDetailData.latitudeArrayList!![index].toDouble()
                val speed = exerciseDetailData.speedArrayList!![index].toDouble()
                val altitude = exerciseDetailData.altitudeArrayList!![index].toDouble()
                val distance = exerciseDetailData.distanceArrayList!![index].toDouble() / 1000
                gpsArrayList.add(ParcelableGps(0, longitude, latitude, speed, altitude, distance))
            }
            exerciseData.parcelableGpsArray = FormTransformation.ListToParceGpsArray(gpsArrayList)
            exerciseData.HeartRateArray = FormTransformation.listToIntArray(exerciseDetailData.heartRateArrayList)
            exerciseData.AerobicArray = FormTransformation.listToIntArray(exerciseDetailData.aerobicArrayList)
            exerciseData.DistanceArray = FormTransformation.integerListToDoubleArray(exerciseDetailData.distanceArrayList)
            exerciseData.SpeedArray = FormTransformation.listToIntArray(exerciseDetailData.speedArrayList)
            exerciseData.StepArray = FormTransformation.listToIntArray(exerciseDetailData.stepArrayList)
            exerciseData.CalorieArray = FormTransformation.listToIntArray(exerciseDetailData.caloriesArrayList)

            // getAerobaticStatus always returns an object, so this block always runs and copies
            // its times and percents.
            val aerobiStatus = getAerobaticStatus(exerciseData.AerobicArray)
            aerobiStatus?.let {
                exerciseData.PeriodAerobicTime = it.aerobicTime
                exerciseData.PeriodAnaerobicTime = it.anaerobicTime
                exerciseData.PeriodAerobicPercent = it.aerobicPercent
                exerciseData.PeriodAnaerobicPercent = it.anaerobicPercent
            }

            // add below changes the caller's calendar in place. The end time is the start plus
            // totalTime seconds.
            exerciseData.strPeriodStartTime =
                sdfDateTime.format(tempCalendar.time).lowercase(Locale.US)
            exerciseData.PeriodStartTimeMillion = tempCalendar.timeInMillis
            tempCalendar.add(Calendar.SECOND, exerciseDetailData.totalTime)
            exerciseData.strPeriodEndTime = sdfDateTime.format(tempCalendar.time).lowercase(Locale.US)
            exerciseData.PeriodEndTimeMillion = tempCalendar.timeInMillis
            // Example: a PeriodAerobicTime of 130 formats as "02:10".
            val aabic_preiod_h = exerciseData.PeriodAerobicTime / 60
            val aabic_preiod_m = exerciseData.PeriodAerobicTime % 60
            exerciseData.strPeriodAerobicTime = String.format("%02d:%02d", aabic_preiod_h, aabic_preiod_m)
            val anaabic_preiod_h = exerciseData.PeriodAnaerobicTime / 60
            val anaabic_preiod_m = exerciseData.PeriodAnaerobicTime % 60
            exerciseData.strPeriodAnaerobicTime =
                String.format("%02d:%02d", anaabic_preiod_h, anaabic_preiod_m)
            // Example: a totalTime of 3725 seconds gives 1 h, 2 m and 5 s, formatted "01:02:05".
            // Here % 60 % 60 is the same as % 60.
            val h = exerciseDetailData.totalTime / 60 / 60
            val m = exerciseDetailData.totalTime / 60 % 60
            val s = exerciseDetailData.totalTime % 60 % 60
            exerciseData.PeriodExerciseTime = exerciseDetailData.totalTime
            exerciseData.PeriodExerciseTimeSecond = exerciseDetailData.totalTime
            exerciseData.strPeriodExerciseTime = String.format("%02d:%02d:%02d", h, m, s)
        }

        return exerciseData
    }

    /**
     * Puts each sample in one of three groups: the ANAEROBIC ordinal, the AEROBIC ordinal, or
     * anything else as normal. Each group's time is count × 2, and its percent is count × 100 /
     * sample total with integer division. Example: 10 samples with 3 aerobic give a time of 6 and
     * 30 percent. A null or empty array leaves every value at zero.
     */
    private fun getAerobaticStatus(aerobaticStatusArray: IntArray?): AerobicData? {
        val aerobicData = AerobicData()
        if (aerobaticStatusArray != null && aerobaticStatusArray.isNotEmpty()) {
            var totalAnaerobicCount = 0
            var totalAerobicCount = 0
            var totalNoramlCount = 0
            for (i in aerobaticStatusArray) {
                if (i == ExerciseType_Aerobic.ANAEROBIC.ordinal) {
                    totalAnaerobicCount++
                } else if (i == ExerciseType_Aerobic.AEROBIC.ordinal) {
                    totalAerobicCount++
                } else {
                    totalNoramlCount++
                }
            }

            if (totalAnaerobicCount != 0) {
                aerobicData.anaerobicTime = totalAnaerobicCount * 2
                aerobicData.anaerobicPercent = totalAnaerobicCount * 100 / aerobaticStatusArray.size
            }

            if (totalAerobicCount != 0) {
                aerobicData.aerobicTime = totalAerobicCount * 2
                aerobicData.aerobicPercent = totalAerobicCount * 100 / aerobaticStatusArray.size
            }

            if (totalNoramlCount != 0) {
                aerobicData.normalTime = totalNoramlCount * 2
                aerobicData.normalPercent = totalNoramlCount * 100 / aerobaticStatusArray.size
            }
        }
        return aerobicData
    }

    /**
     * Plain holder filled by getAerobaticStatus; any group with no samples keeps its zero
     * defaults.
     */
    class AerobicData {
        var aerobicTime = 0
        var normalTime = 0
        var anaerobicTime = 0
        var aerobicPercent = 0
        var normalPercent = 0
        var anaerobicPercent = 0
    }
}
