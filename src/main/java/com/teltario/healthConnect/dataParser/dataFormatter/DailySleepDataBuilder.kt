/*
 * Turns raw per-day and per-hour historic records into SleepDetailData objects that carry
 * minute-by-minute activity state, heart rate and, for hourly input, spo2. The public entry points
 * decode their input (Base64 strings or raw bytes) through HistoricDataParser and pass the parsed
 * daily records to buildSleepDailyData. That method cuts each sleep period's minutes out of
 * today's and yesterday's arrays, counts the minutes in each state and stamps start and end times.
 * getSleepPeriodSummary reads a fixed binary layout for one period's summary, and
 * buildSleepDetailDataByHourlyDataByteArray fills that period's minute arrays from 1024-byte
 * hourly records. The JSON variants only serialize those results with kotlinx.serialization.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import com.teltario.healthConnect.dataParser.Base64Utils
import com.teltario.healthConnect.dataParser.HistoricDataParser
import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.TimeSpan
import com.soywiz.klock.parseUtc
import com.soywiz.klock.until
import kotlinx.serialization.json.Json

/**
 * Holds no per-call state apart from the decoder, so one instance can serve repeated calls.
 */
class DailySleepDataBuilder {

    /**
     * Used only by the hourly-string path; the string overload of getSleepPeriodSummary creates
     * its own decoder.
     */
    private val utils: Base64Utils
    = Base64Utils()

    /**
     * Each sleepPeriod map gives StartTime and EndTime as minute-of-day indexes. A period is read
     * from yesterday's arrays and today's arrays when it wraps past midnight (start > end), from
     * yesterday's arrays alone when it starts at minute 1200 or later, and otherwise from today's
     * arrays. Results keep the order of sleepPeriod.
     */
    private fun buildSleepDailyData(todayDailyData: DailyHistoricData, yesterdayDailyData: DailyHistoricData?) : MutableList<SleepDetailData> {

        var result: MutableList<SleepDetailData> = mutableListOf()
        // One pattern serves both to parse each day's startTime and to format the output times;
        // parseUtc keeps all arithmetic in UTC.
        val format = DateFormat("yyyy/MM/dd HH:mm:ss")

        for (sleepMutableMap in todayDailyData.sleepPeriodData.sleepPeriod) {
            val oriStartTime = sleepMutableMap["StartTime"]
            val oriEndTime = sleepMutableMap["EndTime"]
            val oriTossCount = sleepMutableMap["TossCount"]
            // Entries missing either bound are skipped and add nothing to the result.
            if (oriStartTime != null && oriEndTime != null) {
                val sleepDetailData = SleepDetailData()
                if (oriTossCount != null) {
                    sleepDetailData.toss = oriTossCount
                }

                if (oriStartTime > oriEndTime) { // across period days

                    var startTime = oriStartTime
                    val endTime = oriEndTime
                    // Clamping keeps the start inside yesterday's 0..1439 range, so at least one
                    // minute of yesterday is taken and dataListSize is at least endTime + 2.
                    if (startTime >= 1440) {
                        startTime = 1439
                    }
                    // minutes from startTime of yesterday up to and including endTime of today
                    val dataListSize = 1440 - startTime + endTime + 1
                    // Example: start 1380, end 420 gives 1440 - 1380 + 420 + 1 = 481 slots;
                    // indexes 0..59 come from yesterday and 60..480 from today.
                    sleepDetailData.activityState = MutableList(dataListSize) { 0 }
                    sleepDetailData.heartRate = MutableList(dataListSize) { 0 }

                    if (yesterdayDailyData != null) { // has yesterday's data
                        // Yesterday's minutes are copied only from a full 1440-entry array;
                        // otherwise those slots stay 0 and are later counted as awake.
                        if (yesterdayDailyData.activityStateData.activityState.size == 1440) {
                            for (i in startTime..1439) { // yesterday's part fills the list from index 0
                                if (i - startTime < dataListSize) {
                                    sleepDetailData.activityState[i - startTime] =
                                        yesterdayDailyData.activityStateData.activityState[i]
                                }
                            }
                        }
                    }

                    // Today's array must reach index endTime, or today's slots stay 0.
                    if (todayDailyData.activityStateData.activityState.size > endTime) { // has today's data
                        for (i in 0..endTime) { // today's part follows right after yesterday's part
                            // The target index equals 1440 - startTime + i; in the example above,
                            // i = 0 lands on index 60, right after yesterday's last slot.
                            if ((dataListSize - endTime - 1 + i) < dataListSize) {
                                sleepDetailData.activityState[dataListSize - endTime - 1 + i] =
                                    todayDailyData.activityStateData.activityState[i]
                            }
                        }
                    }

                    if (yesterdayDailyData != null) { // has yesterday's data
                        if (yesterdayDailyData.heartRateData.heartRate.size == 1440) {
                            for (i in startTime..1439) { // yesterday's part fills the list from index 0
                                if (i - startTime < dataListSize) {
                                    sleepDetailData.heartRate[i - startTime] = yesterdayDailyData.heartRateData.heartRate[i]
                                }
                            }
                        }
                    }

                    if (todayDailyData.heartRateData.heartRate.size > endTime) { // has today's data
                        for (i in 0..endTime) { // today's part follows right after yesterday's part
                            if ((dataListSize - endTime - 1 + i) < dataListSize) {
                                sleepDetailData.heartRate[dataListSize - endTime - 1 + i] =
                                    todayDailyData.heartRateData.heartRate[i]
                            }
                        }
                    }

                    // State 9 counts as light and 10 as comfort. Every other value, including the
                    // zero-filled gaps, counts as awake, so each minute adds one to exactly one
                    // counter.
                    for (a in sleepDetailData.activityState) {
                        when (a) {
                            9 -> {
                                sleepDetailData.lightCount++
                            }
                            10 -> {
                                sleepDetailData.comfortCount++
                            }
                            else -> {
                                sleepDetailData.awakeCount++
                            }
                        }
                    }

                    // Times are set only when today carries a startTime; otherwise the
                    // SleepDetailData defaults remain.
                    if (todayDailyData.startTime.isNotEmpty()) {
                        val startDate =
                            if (yesterdayDailyData != null && yesterdayDailyData.startTime.isNotEmpty()) {
                                format.parseUtc(yesterdayDailyData.startTime)
                            } else {
                                // Without yesterday's startTime, the base for yesterday is today's
                                // startTime minus 1440 minutes.
                                format.parseUtc(todayDailyData.startTime) - TimeSpan(1440 * 60 * 1000.toDouble())
                            }
                        val endDate = format.parseUtc(todayDailyData.startTime)
                        // Start is an offset from yesterday's base and end an offset from today's.
                        // The clamped startTime is used, so a raw start of 1440 or more is
                        // reported as minute 1439.
                        sleepDetailData.startTime = (startDate + TimeSpan((startTime * 60 * 1000).toDouble())).format(format)
                        sleepDetailData.endTime = (endDate + TimeSpan((endTime * 60 * 1000).toDouble())).format(format)
                    }
                }
                else { // still in the period days

                    // The period lies wholly within yesterday's evening: it starts at minute 1200
                    // or later and does not wrap, so it is taken from yesterday's arrays at the
                    // same minute indexes.
                    if (oriStartTime >= 1200) { // 20:00 ~ 23:59  first part ----------------------------------------------------------------------

                        // The size is inclusive: 1200..1259 gives 60 slots, and start == end gives
                        // 1.
                        val dataListSize = oriEndTime - oriStartTime + 1
                        sleepDetailData.activityState = MutableList(dataListSize) { 0 }
                        sleepDetailData.heartRate = MutableList(dataListSize) { 0 }
                        // Without yesterday's record both lists stay all zero, and every minute is
                        // counted as awake.
                        if (yesterdayDailyData != null) {
                            for (i in 0 until dataListSize) {
                                // Each index is bounds-checked separately, so a shorter source
                                // array leaves trailing zeros instead of failing.
                                if (oriStartTime + i < yesterdayDailyData.activityStateData.activityState.size) {
                                    sleepDetailData.activityState[i] =
                                        yesterdayDailyData.activityStateData.activityState[oriStartTime + i]
                                }
                                if (oriStartTime + i < yesterdayDailyData.heartRateData.heartRate.size) {
                                    sleepDetailData.heartRate[i] =
                                        yesterdayDailyData.heartRateData.heartRate[oriStartTime + i]
                                }
                            }
                        }

                        for (a in sleepDetailData.activityState) {
                            when (a) {
                                9 -> {
                                    sleepDetailData.lightCount++
                                }
                                10 -> {
                                    sleepDetailData.comfortCount++
                                }
                                else -> {
                                    sleepDetailData.awakeCount++
                                }
                            }
                        }

                        // Both times are offsets from the same base, yesterday's startTime or
                        // today's minus one day.
                        if (todayDailyData.startTime.isNotEmpty()) {
                            val date = if (yesterdayDailyData != null && yesterdayDailyData.startTime.isNotEmpty()) {
                                format.parseUtc(yesterdayDailyData.startTime)
                            } else {
                                format.parseUtc(todayDailyData.startTime) - TimeSpan(1440 * 60 * 1000.toDouble())
                            }

                            sleepDetailData.startTime = (date + TimeSpan((oriStartTime * 60 * 1000).toDouble())).format(format)
                            sleepDetailData.endTime = (date + TimeSpan((oriEndTime * 60 * 1000).toDouble())).format(format)
                        }

                    } else { // before 20:00  second part ----------------------------------------------------------------------

                        // The period lies within today before minute 1200, so it is taken from
                        // today's arrays at the same minute indexes.
                        val dataListSize = oriEndTime - oriStartTime + 1
                        sleepDetailData.activityState = MutableList(dataListSize) { 0 }
                        sleepDetailData.heartRate = MutableList(dataListSize) { 0 }

                        // Indexes past the end of today's arrays are left at 0.
                        for (i in 0 until dataListSize) {
                            if (oriStartTime + i < todayDailyData.activityStateData.activityState.size) {
                                sleepDetailData.activityState[i] =
                                    todayDailyData.activityStateData.activityState[oriStartTime + i]
                            }
                            if (oriStartTime + i < todayDailyData.heartRateData.heartRate.size) {
                                sleepDetailData.heartRate[i] =
                                    todayDailyData.heartRateData.heartRate[oriStartTime + i]
                            }
                        }

                        for (a in sleepDetailData.activityState) {
                            when (a) {
                                9 -> {
                                    sleepDetailData.lightCount++
                                }
                                10 -> {
                                    sleepDetailData.comfortCount++
                                }
                                else -> {
                                    sleepDetailData.awakeCount++
                                }
                            }
                        }

                        // Both start and end are offsets from today's startTime, which is parsed
                        // once for each.
                        if (todayDailyData.startTime.isNotEmpty()) {
                            val startDate = format.parseUtc(todayDailyData.startTime)
                            val endDate = format.parseUtc(todayDailyData.startTime)
                            sleepDetailData.startTime = (startDate + TimeSpan((oriStartTime * 60 * 1000).toDouble())).format(format)
                            sleepDetailData.endTime = (endDate + TimeSpan((oriEndTime * 60 * 1000).toDouble())).format(format)
                        }
                    }
                }

                result.add(sleepDetailData)
            }
        }

        return result
    }

    /**
     * Today's object is taken before the same parser is given yesterday's data. When
     * yesterdayDataString is null, the period cases that need yesterday's data leave those slots
     * zero.
     */
    fun buildSleepDataByDailyDataString(todayDataString: String, yesterdayDataString: String?): MutableList<SleepDetailData> {
        val dataParser = HistoricDataParser()
        dataParser.setHistoricRawData(todayDataString)
        val todayDailyData = dataParser.getDailyHistoricDataObject()
        var yesterdayDailyData: DailyHistoricData? = null
        if (yesterdayDataString != null) {
            dataParser.setHistoricRawData(yesterdayDataString)
            yesterdayDailyData = dataParser.getDailyHistoricDataObject()
        }
        return buildSleepDailyData(todayDailyData, yesterdayDailyData)
    }

    /**
     * Produces one JSON string per sleep period, in the same order as
     * buildSleepDataByDailyDataString.
     */
    fun buildSleepDataByDailyDataStringToJson(todayDataString: String, yesterdayDataString: String?): MutableList<String> {
        val buildSleepDailyDataResult = buildSleepDataByDailyDataString(todayDataString, yesterdayDataString)
        val resultJson : MutableList<String> = mutableListOf()
        for (sleepDetailData in buildSleepDailyDataResult) {
            resultJson.add(Json.encodeToString(SleepDetailData.serializer(), sleepDetailData))
        }
        return resultJson
    }

    /**
     * Same flow as the string overload, fed with raw bytes instead.
     */
    fun buildSleepDataByDailyDataByteArray(todayDataByteArray: ByteArray, yesterdayDataByteArray: ByteArray?): MutableList<SleepDetailData> {
        val dataParser = HistoricDataParser()
        dataParser.setHistoricRawData(todayDataByteArray)
        val todayDailyData = dataParser.getDailyHistoricDataObject()
        var yesterdayDailyData: DailyHistoricData? = null
        if (yesterdayDataByteArray != null) {
            dataParser.setHistoricRawData(yesterdayDataByteArray)
            yesterdayDailyData = dataParser.getDailyHistoricDataObject()
        }
        return buildSleepDailyData(todayDailyData, yesterdayDailyData)
    }

    /**
     * Layout read here: bytes 0-1 hold the start year (little-endian), bytes 2-5 month, day, hour
     * and minute; bytes 6-11 hold the end time in the same form; bytes 14-15, 16-17 and 18-19 hold
     * the light, comfort and rem counts (little-endian); byte 20 holds toss. Bytes 12-13 are not
     * read. Input shorter than 21 bytes returns an empty SleepDetailData.
     */
    fun getSleepPeriodSummary(sleepPeriodByteArray: ByteArray): SleepDetailData {

        val sleepDetailData = SleepDetailData()

        if (sleepPeriodByteArray.size >= 21) {
            // Low byte first, e.g. bytes 0x10, 0x01 give 16 + (1 shl 8) = 272.
            val startYear: Int = (sleepPeriodByteArray[0].toPositiveInt()) + (sleepPeriodByteArray[1].toPositiveInt().shl(8))
            val startMonth: Int = sleepPeriodByteArray[2].toPositiveInt()
            val startDay: Int = sleepPeriodByteArray[3].toPositiveInt()
            val startHour: Int = sleepPeriodByteArray[4].toPositiveInt()
            val startMin: Int = sleepPeriodByteArray[5].toPositiveInt()
            val startDateTime = DateTime(startYear, startMonth, startDay, startHour, startMin)


            val endYear: Int = (sleepPeriodByteArray[6].toPositiveInt()) + (sleepPeriodByteArray[7].toPositiveInt().shl(8))
            val endMonth: Int = sleepPeriodByteArray[8].toPositiveInt()
            val endDay: Int = sleepPeriodByteArray[9].toPositiveInt()
            val endHour: Int = sleepPeriodByteArray[10].toPositiveInt()
            val endMin: Int = sleepPeriodByteArray[11].toPositiveInt()
            val endDateTime = DateTime(endYear, endMonth, endDay, endHour, endMin)

            // No seconds are stored, so the formatted times always end in :00.
            val format = DateFormat("yyyy/MM/dd HH:mm:ss")
            sleepDetailData.startTime = startDateTime.format(format)
            sleepDetailData.endTime = endDateTime.format(format)

            sleepDetailData.lightCount = (sleepPeriodByteArray[14].toPositiveInt()) + (sleepPeriodByteArray[15].toPositiveInt().shl(8))
            sleepDetailData.comfortCount = (sleepPeriodByteArray[16].toPositiveInt()) + (sleepPeriodByteArray[17].toPositiveInt().shl(8))
            sleepDetailData.remCount = (sleepPeriodByteArray[18].toPositiveInt()) + (sleepPeriodByteArray[19].toPositiveInt().shl(8))
            sleepDetailData.toss = (sleepPeriodByteArray[20].toPositiveInt())
        }

        return sleepDetailData
    }

    fun getSleepPeriodSummary(sleepPeriodString: String): SleepDetailData {
        // Decodes the Base64 text and applies the binary layout of the ByteArray overload.
        val sleepPeriodByteArray = Base64Utils().decodeBase64String(sleepPeriodString)
        return getSleepPeriodSummary(sleepPeriodByteArray)
    }

    /**
     * Fills the activityState, heartRate and spo2 minute lists of the given period from hourly
     * records, then returns the same object it was given, now mutated. If startTime or endTime is
     * empty, nothing changes. Records of the wrong size or signature, or outside the period's
     * hours, are ignored, and the minutes they would cover stay 0.
     */
    fun buildSleepDetailDataByHourlyDataByteArray(historicDataByteArrayList: MutableList<ByteArray>, oriSleepDetailData: SleepDetailData): SleepDetailData {

        if (oriSleepDetailData.startTime.isNotEmpty() && oriSleepDetailData.endTime.isNotEmpty()) {

            val dataParser = HistoricDataParser()

            val dateFormat = DateFormat("yyyy/MM/dd HH:mm:ss")
            val startOfSleepPeriod = dateFormat.parseUtc(oriSleepDetailData.startTime)
            // start and end of the sleep period truncated to the full hour
            val startBaseDate = startOfSleepPeriod + TimeSpan((startOfSleepPeriod.minutes * 60 * 1000 * -1).toDouble())
            val endOfSleepPeriod = dateFormat.parseUtc(oriSleepDetailData.endTime)
            // The end of the period, truncated to its full hour in the same way.
            val endBaseDate = endOfSleepPeriod + TimeSpan((endOfSleepPeriod.minutes * 60 * 1000 * -1).toDouble())


            // Inclusive minute count: 23:10 to 01:05 spans 115 minutes, so 116 slots. When end is
            // not after start the size is 0 and the lists are empty.
            val dataListSize = if (startOfSleepPeriod < endOfSleepPeriod) (startOfSleepPeriod.until(endOfSleepPeriod).duration.minutes.toInt() + 1) else 0
            oriSleepDetailData.activityState = MutableList(dataListSize) { 0 }
            oriSleepDetailData.heartRate = MutableList(dataListSize) { 0 }
            oriSleepDetailData.spo2 = MutableList(dataListSize) { 0 }

            for (historicDataArray in historicDataByteArrayList) {

                // Only 1024-byte records whose first 8 bytes carry the hourly format signature are
                // used.
                if (historicDataArray.size == 1024) {

                    val signature = dataParser.getSignatureString(historicDataArray.copyOfRange(0, 8))
                    if (signature == dataParser.HISTORIC_DATA_FORMAT3_HOUR_SIGNATURE) {
                        dataParser.setHistoricRawData(historicDataArray)
                        val activityStateData = dataParser.getActivityStateDataObject()
                        val heartRateData = dataParser.getHeartRateDataObject()
                        val spo2Data = dataParser.getSpo2DataObject()
                        // Header bytes 8-11 hold hour, day, month and the year past 2000; the
                        // record's base time is that hour at minute 0.
                        val hour: Int = historicDataArray[8].toPositiveInt()
                        val day: Int = historicDataArray[9].toPositiveInt()
                        val month: Int = historicDataArray[10].toPositiveInt()
                        val year: Int = 2000 + historicDataArray[11].toPositiveInt()
                        val baseDate = DateTime(year, month, day, hour)

                        // A record is used only if its hour lies between the truncated start hour
                        // and end hour.
                        if (baseDate >= startBaseDate && baseDate <= endBaseDate) {
                            // Minutes from the period start to the record's hour; for the first
                            // hour this is negative, e.g. start 23:10 with record 23:00 gives -10,
                            // and copying from minute index 10 lands on slot 0.
                            val offset = startOfSleepPeriod.until(baseDate).duration.minutes.toInt()

                            var currentStartIndex = 0
                            var currentDataSize = 60
                            // Start and end fall in the same hour: copy from the start minute for
                            // the whole list, e.g. 10:05 to 10:20 gives indexes 5..20 with offset
                            // -5, so slots 0..15.
                            if (startBaseDate == endBaseDate) {
                                currentStartIndex = startOfSleepPeriod.minutes
                                currentDataSize = dataListSize
                            } else if (baseDate == startBaseDate) { // first hour
                                currentStartIndex = startOfSleepPeriod.minutes
                                currentDataSize = 60 - startOfSleepPeriod.minutes
                            } else if (baseDate == endBaseDate) { // last hour
                                currentStartIndex = 0
                                currentDataSize = endOfSleepPeriod.minutes + 1
                            }
                            // Example last hour: end 01:05 copies i = 0..5 with offset 110 from
                            // 23:10, filling slots 110..115 of the 116-slot list.
                            val currentDataCount = currentStartIndex + currentDataSize
                            for (i in currentStartIndex until currentDataCount) {
                                oriSleepDetailData.activityState[offset + i] =
                                    activityStateData.activityState[i]
                                oriSleepDetailData.heartRate[offset + i] =
                                    heartRateData.heartRate[i]
                                oriSleepDetailData.spo2[offset + i] = spo2Data.spo2[i]
                            }
                        }
                    }
                }
            }
        }

        return oriSleepDetailData
    }

    /**
     * Decodes every string in list order, then delegates to the ByteArray version.
     */
    fun buildSleepDetailDataByHourlyDataString(historicDataStringList: MutableList<String>, oriSleepDetailData: SleepDetailData): SleepDetailData {
        val hourlyDataByteArrayList: MutableList<ByteArray> = mutableListOf()
        historicDataStringList.forEach { hourlyDataString ->
            hourlyDataByteArrayList.add(utils.decodeBase64String(hourlyDataString))
        }
        return buildSleepDetailDataByHourlyDataByteArray(hourlyDataByteArrayList, oriSleepDetailData)
    }

    /**
     * Returns the whole filled period as one JSON string.
     */
    fun buildSleepDetailDataByHourlyDataStringToJson(historicDataStringList: MutableList<String>, oriSleepDetailData: SleepDetailData): String {
        val result = buildSleepDetailDataByHourlyDataString(historicDataStringList, oriSleepDetailData)
        return Json.encodeToString(SleepDetailData.serializer(), result)
    }

    /**
     * Widens a signed byte to 0..255, so byte 0xFF (-1) becomes 255 instead of -1.
     */
    private fun Byte.toPositiveInt(): Int {
        return this.toInt() and 0xff
    }
}
