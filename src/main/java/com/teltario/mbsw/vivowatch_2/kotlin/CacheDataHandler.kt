/*
 * Turns raw watch records from the local repository into cached rows of type "history", "sleep",
 * "exercise" and "dashboard". execute copies its Bundle into fields, picks a generator by dataType
 * and model ("HC-A04" takes the BP paths, any other model the SP paths), and each generator parses
 * raw records, inserts cache rows and then hands them to generateDashboardCacheData, which folds
 * them into one dashboard row per day. Generators share the fields set by execute and raise
 * dashboardCacheIsRefresh. When that flag is set, execute ends by reporting the query day to
 * CacheDataObservable and clears the flag.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.os.Bundle
import android.util.Log

import com.teltario.healthConnect.dataParser.ExerciseDataParser
import com.teltario.healthConnect.dataParser.HistoricDataParser
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricDataBuilder
import com.teltario.healthConnect.dataParser.dataFormatter.DailySleepDataBuilder
import com.teltario.healthConnect.dataParser.dataFormatter.ExerciseDetailData
import com.teltario.healthConnect.dataParser.dataFormatter.SleepDetailData
import com.teltario.mbsw.vivowatch_2.MainApplication
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardData
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric
import com.teltario.mbsw.vivowatch_2.libs.room.daily.CacheDataEntity
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository
import com.teltario.mbsw.vivowatch_2.libs.room.daily.SyncTimeCheckEntity
import com.teltario.mbsw.vivowatch_2.utils.CalendarUtils
import com.teltario.mbsw.vivowatch_2.utils.FormTransformation
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.gson.Gson

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Holds per-run state in mutable fields, so one instance should not run execute for two requests
 * at once; values from a previous call remain when a later call gets a null Bundle.
 */
class CacheDataHandler {
    private val TAG = Tag.HEADER + CacheDataHandler::class.java.simpleName
    /**
     * Chooses the generator in execute; the empty default, or any unlisted value, makes execute do
     * nothing.
     */
    private var dataType = ""
    private var serialNumber = ""
    private var modelId = ""
    private var isNeedRefresh = false
    /**
     * Base time of the request; generators read it either as a day start or as an exact record
     * time, depending on the path.
     */
    private var queryMillisTime: Long = 0
    private var isFromSync = false
    private var isFromCloud = false
    /**
     * Read only by generateSPSleepCacheData, and only when isFromCloud is true, to add hourly rows
     * from the day before a sleep that crosses midnight.
     */
    private var yesterdayHistoric: ArrayList<RawHistoric>? = null
    /**
     * Set by any generator that wrote something that changes a dashboard; execute reads it once at
     * the end and resets it, so it never carries over to the next call.
     */
    private var dashboardCacheIsRefresh = false

    /**
     * A null bundle skips the reads, leaving the fields as they were, so the dispatch below
     * repeats the last request or does nothing on a fresh instance.
     */
    fun execute(bundle: Bundle?) {
        if (bundle != null) {
            dataType = bundle.getString("dataType", "")
            serialNumber = bundle.getString("serialNumber", "")
            modelId = bundle.getString("modelId", "")
            isNeedRefresh = bundle.getBoolean("isNeedRefresh", false)
            queryMillisTime = bundle.getLong("queryMillisTime", 0)
            isFromCloud = bundle.getBoolean("isFromCloud", false)
            isFromSync = bundle.getBoolean("isFromSync", false)
            yesterdayHistoric = bundle.getParcelableArrayList<RawHistoric>("yesterdayHistoric")
        }

        // Sleep and history choose their BP or SP variant by model id; "exercise" uses the
        // single-record path that looks up queryMillisTime exactly.
        when (dataType) {
            "all" -> generateAllCacheData()
            "sleep" -> if (modelId == "HC-A04") generateBPSleepCacheData() else generateSPSleepCacheData()
            "history" -> if (modelId == "HC-A04") generateBPHistoryData() else generateSPHistoryData()
            "exercise" -> generateExerciseData()
        }

        // Only when some generator wrote data is the observer told, so an empty run notifies
        // nobody.
        if (dashboardCacheIsRefresh) {
            val c = Calendar.getInstance()
            c.clear()
            c.timeInMillis = queryMillisTime
            val year = c.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, hence the +1 before packing.
            val month = c.get(Calendar.MONTH) + 1
            val day = c.get(Calendar.DATE)
            // Packs the local date into an eight-digit yyyymmdd integer: month 3, day 9 of year Y
            // gives Y*10000 + 300 + 9.
            val databaseTime = year * 10000 + month * 100 + day
            Log.d(TAG, "setCacheDataTime = $databaseTime $isNeedRefresh fromCloud = $isFromCloud")
            CacheDataObservable.setCacheDataTime(databaseTime, isNeedRefresh)
            dashboardCacheIsRefresh = false
        }
    }

    /**
     * Rebuilds every cache type for the query day, in this order: history, sleep, exercise.
     */
    private fun generateAllCacheData() {
        val repository = DailyDataRepository(MainApplication.applicationContext())
        // Removes the day's dashboard row first, so the generators below start from a fresh
        // DashboardData. It matches the key used by generateDashboardCacheData (midnight + one
        // day) only when queryMillisTime is itself a local midnight.
        repository.deleteCacheDataByIdTypeAndTime(serialNumber, "dashboard", queryMillisTime + 86400000L)
        Log.d(TAG, "generateAllCacheData fromCloud = " + isFromCloud + " serialNumber = " + serialNumber)
        // History runs before sleep and exercise so its totals are already in the dashboard row
        // when the others merge into it.
        if (modelId != "HC-A04") {
            generateSPHistoryData()
            generateSPSleepCacheData()
        } else {
            generateBPHistoryData()
            generateBPSleepCacheData()
        }

        //exercise
        val startCalendar = Calendar.getInstance()
        val endCalendar = Calendar.getInstance()

        // The exercise window is computed in UTC, not in the device's default zone as the history
        // day is.
        startCalendar.timeZone = TimeZone.getTimeZone("UTC")
        endCalendar.timeZone = TimeZone.getTimeZone("UTC")
        startCalendar.timeInMillis = queryMillisTime
        // Only the hour field is zeroed; minutes, seconds and milliseconds of queryMillisTime
        // carry over to both ends of the window.
        startCalendar[Calendar.HOUR_OF_DAY] = 0

        endCalendar.timeInMillis = queryMillisTime
        endCalendar[Calendar.HOUR_OF_DAY] = 0
        // The window reaches two days past the start, so exercises that begin on the following UTC
        // day are rebuilt too.
        endCalendar.add(Calendar.DAY_OF_MONTH, 2)
        Log.d(TAG, "startCalendar: " + startCalendar.timeInMillis + " endCalendar: " + endCalendar.timeInMillis)
        val rawExerciseArray = repository.queryRawExerciseEntityByTimeRange(serialNumber, startCalendar.timeInMillis, endCalendar.timeInMillis)
        // Each record is sent on its own as a one-element array, because generateExerciseData
        // parses only element 0.
        if (rawExerciseArray != null && rawExerciseArray.size > 0) {
            val calendar = Calendar.getInstance()
            for (i in rawExerciseArray.indices) {
                calendar.clear()
                // The record's own start becomes the base calendar that FormTransformation uses to
                // turn parsed entry times into millis.
                calendar.timeInMillis = rawExerciseArray[i]!!.startTime
                generateExerciseData(calendar, arrayOf<RawExercise?>(rawExerciseArray[i]))
            }
        }
    }

    /**
     * SP history: builds one "history" row for the local day that contains queryMillisTime, from
     * that day's hourly raw records.
     */
    private fun generateSPHistoryData() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = queryMillisTime
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)
        calendar.clear()
        // The five-argument Calendar.set after clear() gives local midnight of the query day in
        // the default zone, with seconds and milliseconds at zero.
        calendar[year, month - 1, day, 0] = 0
        Log.d(TAG, "generateSPHistoryData queryMillisTime = " + queryMillisTime +
                " calendar = " + calendar.timeInMillis)

        // Covers exactly one day: midnight to midnight + 86400000.
        val cacheData = CacheDataEntity(
                serialNumber,
                modelId,
                calendar.timeInMillis,
                calendar.timeInMillis + 86400000L,
                "history",
                "")

        val gson = Gson()
        val repository = DailyDataRepository(MainApplication.applicationContext())
        val historicHourArray: Array<RawHistoric?>? = repository.queryRawHistoricHourEntityByDayTime(serialNumber, calendar.timeInMillis)
        val cacheDataArray = ArrayList<CacheDataEntity>()
        Log.d(TAG, "rawHistoricArray =  " + historicHourArray)
        // With no hourly data and no cloud origin nothing is written and the flag stays false.
        if (historicHourArray == null || historicHourArray.size == 0) {
            if (isFromCloud) {
                //if raw data is empty and from cloud, insert a empty dashboard cache data
                val dashBoardData = DashboardData()
                // The unused history row is relabelled "dashboard" and stored with an empty
                // DashboardData, keyed midnight to next midnight like other dashboard rows.
                cacheData.data = gson.toJson(dashBoardData)
                cacheData.type = "dashboard"
                cacheDataArray.add(CacheDataEntity(cacheData))
                repository.insertMultipleCacheData(cacheDataArray)
                dashboardCacheIsRefresh = true
                return  //raw data is none
            }
        } else {
            val builder = DailyHistoricDataBuilder()
            for (i in historicHourArray.indices) {
                // Hours are fed in repository order; each value must be non-null or the !! throws.
                builder.addHourlyData(historicHourArray[i]!!.value)
            }
            val zone = calendar.timeZone
            // timezone offset of the day in whole hours, including daylight saving
            val hourlyOffset = (zone.rawOffset + calendar[Calendar.DST_OFFSET]) / 3600000
            cacheData.data = gson.toJson(builder.buildDailyHistoricData(hourlyOffset))
            cacheDataArray.add(CacheDataEntity(cacheData))
            // The day's row is rebuilt from all its hours so far, so it takes the place of the last one.
            repository.deleteCacheDataByIdTypeAndTime(serialNumber, "history", cacheData.endTime)
            repository.insertMultipleCacheData(cacheDataArray)
            // Runs after the insert, and only for this new row, so the dashboard takes steps,
            // calories and latest readings from the rebuilt day.
            generateDashboardCacheData(cacheDataArray)
            dashboardCacheIsRefresh = true
        }
    }

    /**
     * BP history: uses queryMillisTime as given, not rounded to midnight, as the start of a
     * one-day window.
     */
    private fun generateBPHistoryData() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = queryMillisTime
        Log.d(TAG, "generateBPHistoryData queryMillisTime = " + queryMillisTime +
                " calendar = " + calendar.timeInMillis)
        val repository = DailyDataRepository(MainApplication.applicationContext())
        val rawHistoricArray = repository.queryRawHistoricEntityByTimeAndId(serialNumber,
                calendar.timeInMillis,
                calendar.timeInMillis + 86400000L)
        val cacheData = CacheDataEntity(
                serialNumber,
                modelId,
                calendar.timeInMillis,
                calendar.timeInMillis + 86400000L,
                "history",
                "")
        val gson = Gson()
        val cacheDataArray = ArrayList<CacheDataEntity>()
        var hasData = false
        // Without raw historic records the dashboard is filled from the DataCenter day summaries
        // instead; each summary that exists marks hasData.
        if (rawHistoricArray == null || rawHistoricArray.size == 0) {
            val dashboardData = DashboardData()

            Log.d(TAG, "loadDailyTableData")

            val dayToday = DataCenter.getInstance().getDayToday(MainApplication.applicationContext(), serialNumber, queryMillisTime)
            if (dayToday != null && dayToday.arraySteps != null) {
                hasData = true
                dashboardData.setTotalSteps(dayToday.totalSteps)
                dashboardData.setTotalCalorie(dayToday.totalCalories)
            }

            val dayHeartRate = DataCenter.getInstance().getDayHeartRate(MainApplication.applicationContext(), serialNumber, queryMillisTime)
            if (dayHeartRate != null && dayHeartRate.arrayHeartRate != null) {
                hasData = true
                dashboardData.setLatestHeartRate(dayHeartRate.lastHeartRate)
            }

            val dayBloodPressure = DataCenter.getInstance().getDayBloodPressure(MainApplication.applicationContext(), serialNumber, queryMillisTime)
            if (dayBloodPressure != null && dayBloodPressure.bloodPressureDataArray != null) {
                hasData = true
                dashboardData.setLatestSystolic(dayBloodPressure.lastBloodPressure.Systolic)
                dashboardData.setLatestDiastolic(dayBloodPressure.lastBloodPressure.Diastolic)
            }

            val daySleep = DataCenter.getInstance().getDaySleep(MainApplication.applicationContext(), serialNumber, queryMillisTime)
            if (daySleep != null && daySleep.sleepModeArray != null) {
                hasData = true
                dashboardData.setTotalSleepTime(daySleep.strTodayTotalSleepTime)
            }

            val dayExercise = DataCenter.getInstance().getDayExercise(MainApplication.applicationContext(), serialNumber, queryMillisTime)
            if (dayExercise != null && dayExercise.aerobaticArray != null) {
                hasData = true
                dashboardData.setTotalExerciseTime(dayExercise.strDayTotalExerciseTime)
                dashboardData.setTotalExerciseSteps(dayExercise.dayTotalExerciseStep)
            }

            val dayHRV = DataCenter.getInstance().getDayHRV(MainApplication.applicationContext(), serialNumber, queryMillisTime)
            // HRV counts as data only when its last reading exists, not just its array.
            if (dayHRV != null && dayHRV.hrvDataArray != null) {
                val lastHRV: DbDataInfo_HRV? = dayHRV.lastHRV
                if (lastHRV != null) {
                    hasData = true
                    dashboardData.setLatestHRV(lastHRV.Score)
                }
            }

            // This dashboard row is inserted directly, without the read-merge and delete steps of
            // generateDashboardCacheData, and is keyed by queryMillisTime rather than by a
            // computed midnight.
            if (hasData) {
                cacheData.data = gson.toJson(dashboardData)
                cacheData.type = "dashboard"
                cacheDataArray.add(CacheDataEntity(cacheData))
                repository.insertMultipleCacheData(cacheDataArray)
                dashboardCacheIsRefresh = true
            } else if (isFromCloud) {
                //if raw data is empty and from cloud, insert a empty dashboard cache data
                cacheData.data = gson.toJson(dashboardData)
                cacheData.type = "dashboard"
                cacheDataArray.add(CacheDataEntity(cacheData))
                repository.insertMultipleCacheData(cacheDataArray)
                dashboardCacheIsRefresh = true
            }

        } else {
            val dailyHistoricDataParser = HistoricDataParser()
            // Only the last raw record of the window is parsed; earlier ones in the same window
            // are ignored.
            dailyHistoricDataParser.setHistoricRawData(rawHistoricArray[rawHistoricArray.size - 1].value)
            cacheData.data = gson.toJson(dailyHistoricDataParser.getDailyHistoricDataObject())
            cacheDataArray.add(CacheDataEntity(cacheData))
            repository.insertMultipleCacheData(cacheDataArray)
            generateDashboardCacheData(cacheDataArray)
            dashboardCacheIsRefresh = true
        }
    }

    /**
     * Exercise request for one record: asks the repository for the range queryMillisTime to one
     * millisecond later.
     */
    private fun generateExerciseData() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = queryMillisTime
        generateExerciseData(calendar, null)
    }

    /**
     * When rawData is null the records are looked up at the calendar's time; either way only
     * element 0 is parsed, even if more come back.
     */
    private fun generateExerciseData(calendar: Calendar, rawData: Array<RawExercise?>?) {
        Log.d(TAG, "generateExerciseData calendar = " + calendar.timeInMillis)
        val repository = DailyDataRepository(MainApplication.applicationContext())

        val rawExerciseArray: Array<RawExercise?>?
        if (rawData == null) {
            rawExerciseArray = repository.queryRawExerciseEntityByTimeRange(serialNumber, calendar.timeInMillis, calendar.timeInMillis + 1)
        } else {
            rawExerciseArray = rawData
        }

        if (rawExerciseArray != null && rawExerciseArray.size != 0) {
            val exerciseDataParser = ExerciseDataParser()
            val summary = rawExerciseArray[0]!!.exerciseSummary
            val exerciseRawString = rawExerciseArray[0]!!.exerciseDetailToString
            exerciseDataParser.setExerciseRawData(summary, exerciseRawString)

            val timeZone = rawExerciseArray[0]!!.timezone
            val dataList = exerciseDataParser.getExerciseDataObject().exerciseData
            // A record that parses to no entries writes nothing and leaves the flag unchanged.
            if (dataList == null || dataList.isEmpty()) return

            // Start and end of -1 are placeholders, replaced for each entry in the loop before it
            // is added.
            val cacheData = CacheDataEntity(serialNumber, modelId, -1, -1, "", "")
            val gson = Gson()
            val cacheDataArray = ArrayList<CacheDataEntity>()

            cacheData.type = "exercise"
            val endTimeCal = Calendar.getInstance()
            for (i in dataList.indices) {
                Log.d(TAG, "exerciseDataList size = " + dataList.size)
                // Each entry's start time is rebuilt from its parsed start string, the base
                // calendar and the record's own time zone.
                cacheData.startTime = FormTransformation.getMillisTime(calendar, dataList[i].startTime, timeZone)
                endTimeCal.clear()
                endTimeCal.timeInMillis = cacheData.startTime
                // End = start + totalTime seconds; an entry of 1800 seconds ends 30 minutes after
                // its start.
                endTimeCal.add(Calendar.SECOND, dataList[i].totalTime)
                cacheData.endTime = endTimeCal.timeInMillis
                cacheData.data = gson.toJson(dataList[i])
                // Every entry is stored whatever its day; the range check below only decides
                // whether the dashboard refresh is reported.
                cacheDataArray.add(CacheDataEntity(cacheData))
                if (queryMillisTime != 0L) {
                    // With queryMillisTime at midnight, an entry starting 25 hours later falls
                    // outside [q, q+24h) and does not raise the flag. A queryMillisTime of 0 lets
                    // every entry raise it.
                    if (cacheData.startTime < queryMillisTime ||
                            cacheData.startTime >= queryMillisTime + 86400000L) {
                        continue
                    }
                }
                dashboardCacheIsRefresh = true
            }
            repository.insertMultipleCacheData(cacheDataArray)
            // The dashboard merge re-reads all exercise rows of each entry's day, so it must
            // follow the insert.
            generateDashboardCacheData(cacheDataArray)
        }
    }

    /**
     * SP sleep: for each raw sleep record tied to the query day, either builds a "sleep" row from
     * hourly historic data or, during sync when that data looks incomplete, records a "sleep" sync
     * check.
     */
    private fun generateSPSleepCacheData() {
        Log.d(TAG, "generateSPSleepCacheData queryMillisTime = $queryMillisTime isFromSync = $isFromSync")
        val repository = DailyDataRepository(MainApplication.applicationContext())
        val sleepDayMidnight = CalendarUtils.getMidnightTime(queryMillisTime)
        // Bounds are the local midnight of queryMillisTime and the next midnight.
        val rawSleepArray = repository.queryRawSleepByEndTimeAsyncTask(serialNumber, sleepDayMidnight, sleepDayMidnight + 86400000L)
        Log.d(TAG, "rawSleepArray = $rawSleepArray")
        if (rawSleepArray == null || rawSleepArray.size == 0) return
        val gson = Gson()
        val calendar = Calendar.getInstance()
        val endHourCalendar = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone("UTC")
        calendar.timeZone = timeZone
        endHourCalendar.timeZone = timeZone
        // Each sleep record is handled on its own; calendar and endHourCalendar hold its start and
        // end as hour marks from getHourMilliSecond, in UTC.
        for (i in rawSleepArray.indices) {
            calendar.timeInMillis = rawSleepArray[i]!!.startTime
            calendar.timeInMillis = CalendarUtils.getHourMilliSecond(calendar)
            endHourCalendar.timeInMillis = rawSleepArray[i]!!.endTime
            endHourCalendar.timeInMillis = CalendarUtils.getHourMilliSecond(endHourCalendar)
            Log.d(TAG, "calendar.timeInMillis = " + calendar.timeInMillis + " rawSleep.startTime = " + rawSleepArray[i]!!.startTime +
                    " rawSleep.endTime = " + rawSleepArray[i]!!.endTime)
            // Hourly historic rows from the sleep's start hour up to its raw end time.
            val rawHistoricArray = repository.queryRawHistoricEntityByTimeAndId(serialNumber, calendar.timeInMillis, rawSleepArray[i]!!.endTime)
            Log.d(TAG, "rawHistoricArray = $rawHistoricArray")
            // && binds before ||, so this branch runs during sync when the query returned null, or
            // returned rows whose first one does not begin at the sleep start hour. A non-null
            // empty result goes to the else branch, which then writes nothing.
            if (isFromSync && rawSleepArray[i]!!.endTime >= calendar.timeInMillis &&
                    (rawHistoricArray == null || rawHistoricArray.size != 0 && rawHistoricArray[0]!!.startTime != calendar.timeInMillis)) {//if sleep check fail , check history of SYNC
                // History sync checks for this device, later used to see whether any hour of the
                // sleep lies in an unsynced range.
                val syncTimeCheckArray = repository.queryAllSyncTimeCheckEntityByTypeDescTime(serialNumber, "history")
                var needSync = false

                val startTimeHour = calendar.timeInMillis
                val endTimeHour = endHourCalendar.timeInMillis
                var loopTime = startTimeHour
                // Steps hour by hour from start hour to end hour inclusive; the first hour inside
                // any check range stops the whole scan.
                while (loopTime <= endTimeHour) {
                    Log.d(TAG, "loopTime = " + loopTime + " startTimeHour = " + calendar.timeInMillis + " endTimeHour = " + endHourCalendar.timeInMillis)

                    for (checkCount in syncTimeCheckArray.indices) {
                        Log.d(TAG, "checkCount = " + checkCount + " checkStartTime = " + syncTimeCheckArray[checkCount]!!.startTime +
                                " checkEndTime = " + syncTimeCheckArray[checkCount]!!.endTime)
                        if (loopTime >= syncTimeCheckArray[checkCount]!!.startTime) {
                            // An end time of -1 marks an open range that covers every hour from
                            // its start onward.
                            if (loopTime <= syncTimeCheckArray[checkCount]!!.endTime || syncTimeCheckArray[checkCount]!!.endTime == -1L) {
                                //check i hour is in range
                                Log.d(TAG, "history not sync.")
                                needSync = true
                                break
                            }
                        }
                    }
                    if (needSync) break
                    loopTime += 3600000L  //only check in range hour

                }

                // Queues a "sleep" check one hour after the sleep's end hour, with start and end
                // equal; this branch writes no cache row and does not raise the flag.
                if (needSync) {
                    val reSyncCal = Calendar.getInstance()
                    reSyncCal.timeZone = timeZone
                    reSyncCal.timeInMillis = rawSleepArray[i]!!.endTime
                    reSyncCal.timeInMillis = CalendarUtils.getHourMilliSecond(reSyncCal)
                    reSyncCal.add(Calendar.HOUR_OF_DAY, 1)
                    Log.d(TAG, "rawSleep.endTime = " + rawSleepArray[i]!!.endTime + " reSyncTime = " + reSyncCal.timeInMillis)
                    repository.insertSyncTimeCheck(SyncTimeCheckEntity(serialNumber, modelId, "sleep",
                            reSyncCal.timeInMillis, reSyncCal.timeInMillis, System.currentTimeMillis()))
                }

            } else {
                if (rawHistoricArray != null && rawHistoricArray.size > 0) {
                    //generate
                    val historicHourlyList: ArrayList<String> = ArrayList<String>()
                    for (indexHis in rawHistoricArray.indices) {
                        // Keeps only hours from the sleep start hour through the raw end time,
                        // inclusive at both ends.
                        if (rawHistoricArray[indexHis]!!.startTime >= calendar.timeInMillis && rawHistoricArray[indexHis]!!.startTime <= rawSleepArray[i]!!.endTime) {
                            historicHourlyList.add(rawHistoricArray[indexHis]!!.value)
                        }
                    }
                    if (isFromCloud) {
                        // Yesterday's hours are added only for cloud data when the sleep starts
                        // and ends on different local days. They are appended after today's, and
                        // filtered by the raw start time rather than the hour mark.
                        if (yesterdayHistoric != null &&
                                CalendarUtils.getMidnightTime(rawSleepArray[i]!!.startTime) != CalendarUtils.getMidnightTime(rawSleepArray[i]!!.endTime)) {
                            var indexHis = 0
                            while (yesterdayHistoric != null && indexHis < yesterdayHistoric!!.size) {
                                if (yesterdayHistoric!![indexHis].startTime >= rawSleepArray[i]!!.startTime && yesterdayHistoric!![indexHis].startTime <= rawSleepArray[i]!!.endTime) {
                                    historicHourlyList.add(yesterdayHistoric!![indexHis].value)
                                }
                                indexHis++
                            }
                        }
                    }
                    val sleepDataBuilder = DailySleepDataBuilder()
                    // The summary comes from the raw sleep value, and the hourly strings then fill
                    // in the detail built on it.
                    val summary = sleepDataBuilder.getSleepPeriodSummary(rawSleepArray[i]!!.value)

                    val sleepDetailData = sleepDataBuilder.buildSleepDetailDataByHourlyDataString(historicHourlyList, summary)
                    val startTime = rawSleepArray[i]!!.startTime
                    val endTime = rawSleepArray[i]!!.endTime

                    // The row is keyed by the raw sleep start and end, which
                    // generateDashboardCacheData files under the end time's day.
                    val cacheData = CacheDataEntity(serialNumber, modelId, startTime, endTime, "", "")
                    val cacheDataArray = ArrayList<CacheDataEntity>()

                    cacheData.type = "sleep"
                    cacheData.data = gson.toJson(sleepDetailData)

                    cacheDataArray.add(CacheDataEntity(cacheData))
                    repository.insertMultipleCacheData(cacheDataArray)
                    generateDashboardCacheData(cacheDataArray)
                    Log.d(TAG, "set dashboardCacheIsRefresh true 6")
                    dashboardCacheIsRefresh = true
                }
            }

        }

    }

    /**
     * BP sleep: pairs the query day's daily record with the day before and with the day after,
     * builds sleep periods from each pair, and writes them all in one insert.
     */
    private fun generateBPSleepCacheData() {
        Log.d(TAG, "generateBPSleepCacheData queryMillisTime = $queryMillisTime")
        val repository = DailyDataRepository(MainApplication.applicationContext())
        val cacheDataArray = ArrayList<CacheDataEntity>()
        val sleepDataBuilder = DailySleepDataBuilder()
        // Only a record found at queryMillisTime itself counts; without one, nothing is built.
        val todayArray = repository.queryRawHistoricEntityByTimeAndId(serialNumber, queryMillisTime, queryMillisTime + 1)
        Log.d(TAG, "todayArray = " + todayArray)
        if (todayArray != null && todayArray.size > 0) {
            val todayHistoric = todayArray[0]!!.value

            val yesterdayArray = repository.queryRawHistoricEntityByTimeAndId(serialNumber, queryMillisTime - 86400000L, queryMillisTime)
            Log.d(TAG, "yesterdayArray = " + yesterdayArray)
            var originSleepDetailDataList: List<SleepDetailData?>? = null
            if (yesterdayArray != null && yesterdayArray.size > 0) {
                // The later day's string goes first, the earlier one second; only the first record
                // of each neighbour day is used.
                originSleepDetailDataList = sleepDataBuilder.buildSleepDataByDailyDataString(todayHistoric, yesterdayArray[0]!!.value)
                Log.d(TAG, "first sleepDetailDataList = $originSleepDetailDataList")
                if (originSleepDetailDataList != null) {
                    for (i in originSleepDetailDataList.indices) {
                        // Period times are parsed as "yyyy/MM/dd HH:mm:ss" in the default zone; a
                        // ParseException escapes the method before anything is inserted.
                        val sleepStartTime = convertStringToCalendar(originSleepDetailDataList[i]!!.startTime)
                        val sleepEndTime = convertStringToCalendar(originSleepDetailDataList[i]!!.endTime)
                        val cacheData = CacheDataEntity(serialNumber, modelId, sleepStartTime.timeInMillis, sleepEndTime.timeInMillis, "", "")
                        val gson = Gson()

                        cacheData.type = "sleep"
                        cacheData.data = gson.toJson(originSleepDetailDataList[i])
                        cacheDataArray.add(CacheDataEntity(cacheData))
                    }
                }
            }

            // The next day is looked up at exactly queryMillisTime + one day, in the same way as
            // today.
            val tomorrowArray = repository.queryRawHistoricEntityByTimeAndId(serialNumber, queryMillisTime + 86400000L, queryMillisTime + 1 + 86400000L)
            Log.d(TAG, "tomorrowArray = $tomorrowArray")
            if (tomorrowArray != null && tomorrowArray.size > 0) {
                originSleepDetailDataList = sleepDataBuilder.buildSleepDataByDailyDataString(tomorrowArray[0]!!.value, todayArray[0]!!.value)
                Log.d(TAG, "second sleepDetailDataList = $originSleepDetailDataList")
                if (originSleepDetailDataList != null) {
                    for (i in originSleepDetailDataList.indices) {
                        val sleepStartTime = convertStringToCalendar(originSleepDetailDataList[i]!!.startTime)
                        val sleepEndTime = convertStringToCalendar(originSleepDetailDataList[i]!!.endTime)
                        val cacheData = CacheDataEntity(serialNumber, modelId, sleepStartTime.timeInMillis, sleepEndTime.timeInMillis, "", "")
                        val gson = Gson()

                        cacheData.type = "sleep"
                        cacheData.data = gson.toJson(originSleepDetailDataList[i])
                        cacheDataArray.add(CacheDataEntity(cacheData))
                    }
                }
            }
            Log.d(TAG, "cacheDataList.size() = " + cacheDataArray.size)
            // A single insert covers both pairs, and the dashboard merge runs only if at least one
            // period was built.
            if (cacheDataArray.size > 0) {
                repository.insertMultipleCacheData(cacheDataArray)
                generateDashboardCacheData(cacheDataArray)
                dashboardCacheIsRefresh = true
            }
        }
    }

    /**
     * Merges each given cache row into its day's dashboard row. It must be called after those rows
     * are inserted, because the exercise and sleep totals are re-queried from the table.
     */
    private fun generateDashboardCacheData(cacheDataList: ArrayList<CacheDataEntity>) {
        Log.d(TAG, "generateDashboardCacheData cacheDataList = $cacheDataList")
        val repository = DailyDataRepository(MainApplication.applicationContext())
        val gson = Gson()
        for (i in cacheDataList.indices) {
            val type = cacheDataList[i].type
            // Sleep rows are filed under the day their end time falls in, and every other type
            // under its start day. The day's dashboard row (ending at the next midnight) is read,
            // updated and written back in its place, and starts from a fresh DashboardData when
            // none exists.
            val timeMillis = if (cacheDataList[i].type == "sleep")
                CalendarUtils.getMidnightTime(cacheDataList[i].endTime)
            else
                CalendarUtils.getMidnightTime(cacheDataList[i].startTime)
            // Both range bounds are next midnight, so only the dashboard row whose key equals that
            // end time is found; a row from another day is never merged in.
            val dashboardDataCacheArray = repository.queryCacheDataByTypeAndTimeRangeAndId(cacheDataList[i].deviceId, "dashboard",
                    timeMillis + 86400000L, timeMillis + 86400000L)
            var dashboardData = DashboardData()
            if (dashboardDataCacheArray != null && dashboardDataCacheArray.size > 0) {
                dashboardData = gson.fromJson(dashboardDataCacheArray[0].data, DashboardData::class.java)
            }
            when (type) {
                "exercise" -> {
                    // Exercise time is summed over every exercise row that starts in the day, not
                    // just the new one, so repeat calls do not double count.
                    val exerciseCacheDataArray = repository.queryCacheDataByTypeAndTimeRangeAndId(cacheDataList[i].deviceId, type, timeMillis, timeMillis + 86400000L)
                    dashboardData = generateExerciseDashboardData(dashboardData, exerciseCacheDataArray)
                }
                "history" -> dashboardData = generateHistoryDashboardData(dashboardData, cacheDataList[i])
                "sleep" -> {
                    // Sleep is queried by end time in the day, matching how sleep rows are filed
                    // above.
                    val sleepCacheDataArray = repository.queryCacheDataByTypeAndEndTimeRangeAndId(cacheDataList[i].deviceId, type, timeMillis, timeMillis + 86400000L)
                    dashboardData = generateSleepDashboardData(dashboardData, sleepCacheDataArray)
                }
            }
            val dashboardCacheData = CacheDataEntity(cacheDataList[i].deviceId, cacheDataList[i].modelId, timeMillis, timeMillis + 86400000L, "dashboard", gson.toJson(dashboardData))
            // Delete before insert keeps a single dashboard row per device and day.
            repository.deleteCacheDataByIdTypeAndTime(cacheDataList[i].deviceId, "dashboard", timeMillis + 86400000L)
            repository.insertCacheData(dashboardCacheData)
        }

    }

    /**
     * Overwrites steps and calories, and updates the latest heart rate, SpO2, blood pressure and
     * HRV only when the data has a usable value. HRV is looked at only when there is at least one
     * blood-pressure entry.
     */
    private fun generateHistoryDashboardData(dashboardData: DashboardData, cacheData: CacheDataEntity): DashboardData {
        Log.d(TAG, "generateHistoryDashboardData")
        val gson = Gson()
        val dailyHistoricData = gson.fromJson(cacheData.data, DailyHistoricData::class.java)
        dashboardData.mIsTodayNoData = false
        dashboardData.setTotalSteps(dailyHistoricData.stepData.totalSteps)
        dashboardData.setTotalCalorie(dailyHistoricData.caloriesData.totalCalories)
        if (dailyHistoricData.heartRateData.heartRate.size > 0) {
            val newLatestValue = getLastIntData(dailyHistoricData.heartRateData.heartRate)
            if (newLatestValue != Integer.MIN_VALUE) {
                dashboardData.setLatestHeartRate(newLatestValue)
            }
        }

        if (dailyHistoricData.spo2Data.spo2.size > 0) {
            val newLatestValue = getLastIntData(dailyHistoricData.spo2Data.spo2)
            if (newLatestValue != Integer.MIN_VALUE) {
                dashboardData.setLatestSpo2(newLatestValue)
            }
        }

        val bloodPressureArray = dailyHistoricData.bloodPressureData.bloodPressure
        val hrvArray = dailyHistoricData.hrvData.hrv
        if (bloodPressureArray.size > 0) {
            // A missing "SYS" or "DIA" key gives null, which leaves the earlier value in place.
            var latestValue = bloodPressureArray[bloodPressureArray.size - 1]["SYS"]
            if (latestValue != null) {
                dashboardData.setLatestSystolic(latestValue)
            }
            latestValue = bloodPressureArray[bloodPressureArray.size - 1]["DIA"]
            if (latestValue != null) {
                dashboardData.setLatestDiastolic(latestValue)
            }
            if (modelId != "HC-A04") {
                // For models other than HC-A04 the HRV is the newest "DeStressIndex" above zero,
                // searched backwards; HC-A04 uses the last "Score" from the HRV list.
                for (i in bloodPressureArray.size - 1 downTo 0) {
                    latestValue = bloodPressureArray[i]["DeStressIndex"]
                    if (latestValue != null && latestValue > 0) {
                        dashboardData.setLatestHRV(latestValue)
                        break
                    }
                }
            } else {
                if (hrvArray.size > 0) {
                    latestValue = hrvArray[hrvArray.size - 1]["Score"]
                    if (latestValue != null) {
                        dashboardData.setLatestHRV(latestValue)
                    }
                }
            }

        }
        return dashboardData
    }

    private fun generateExerciseDashboardData(dashboardData: DashboardData, cacheDataList: Array<CacheDataEntity>?): DashboardData {
        Log.d(TAG, "generateExerciseDashboardData")
        val gson = Gson()
        if (cacheDataList != null && cacheDataList.size > 0) {
            dashboardData.mIsTodayNoData = false
            var totalSeconds = 0
            for (i in cacheDataList.indices) {
                val exerciseDetailData = gson.fromJson(cacheDataList[i].data, ExerciseDetailData::class.java)
                // totalTime is in seconds, the same unit generateExerciseData adds to the start
                // time.
                totalSeconds += exerciseDetailData.totalTime
            }
            val minutes = totalSeconds / 60
            val hour = minutes / 60
            val minute = minutes % 60
            val seconds = totalSeconds % 60 % 60
            // Example: 3725 seconds gives 62 minutes, so hour 1, minute 2, seconds 5, written as
            // "01:02:05"; hours can exceed two digits.
            dashboardData.setTotalExerciseTime(String.format("%02d:%02d:%02d", hour, minute, seconds))
        }
        return dashboardData
    }

    private fun generateSleepDashboardData(dashboardData: DashboardData, cacheDataList: Array<CacheDataEntity>?): DashboardData {
        Log.d(TAG, "generateSleepDashboardData")
        val gson = Gson()
        if (cacheDataList != null && cacheDataList.size > 0) {
            dashboardData.mIsTodayNoData = false
            var totalMinute = 0
            for (i in cacheDataList.indices) {
                val sleepDetailData = gson.fromJson(cacheDataList[i].data, SleepDetailData::class.java)
                // Only comfort and light counts are added, treated as minutes: 200 + 95 = 295
                // gives "04:55".
                totalMinute = totalMinute + sleepDetailData.comfortCount + sleepDetailData.lightCount
            }
            val hour = totalMinute / 60
            val minute = totalMinute % 60
            dashboardData.setTotalSleepTime(String.format("%02d:%02d", hour, minute))
        }
        return dashboardData
    }

    /**
     * Returns the last non-zero value, or Integer.MIN_VALUE when all values are zero or the list
     * is empty; [72, 0, 75, 0] gives 75. A null element throws at the !!.
     */
    private fun getLastIntData(dataList: List<Int?>?): Int {
        var newIntData = Integer.MIN_VALUE
        if (dataList != null && dataList.size > 0) {
            for (intData in dataList) {
                if (intData!! != 0) {
                    newIntData = intData
                }
            }
        }
        return newIntData
    }

    /**
     * Parses with the default locale and time zone; text that does not match the pattern throws
     * ParseException.
     */
    @Throws(ParseException::class)
    fun convertStringToDate(time: String): Date {

        return SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).parse(time)
    }

    /**
     * Returns a default-zone Calendar; callers use only its timeInMillis.
     */
    @Throws(ParseException::class)
    fun convertStringToCalendar(time: String): Calendar {

        val returnDate = convertStringToDate(time)

        val calendar = Calendar.getInstance()
        calendar.time = returnDate
        return calendar
    }
}
