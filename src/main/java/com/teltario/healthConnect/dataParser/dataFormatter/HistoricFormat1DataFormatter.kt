/*
 * Parses one fixed-layout historic record, given as a byte array, into one data object per metric,
 * with each getter reading only its own byte region. The getters are independent and need no call
 * order; they share only the region offset properties and the unsigned byte conversion. Multi-byte
 * values are little-endian pairs of unsigned bytes. A null array gives an empty default object,
 * and reads past the array end are skipped. Five getters at the end return default objects without
 * reading the array.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime

open class HistoricFormat1DataFormatter : HistoricDataFormatter {
    /**
     * Offsets are byte positions in the record, and each region's base is the previous base plus
     * its length, so 64 plus 720 gives STEPS_BASE 784. They are open so a subclass can move a
     * region, and the inherited getters then read at the moved position.
     */
    open val ACTIVITY_STATE_BASE = 64
    open val ACTIVITY_STATE_LENGTH = 720

    open val STEPS_BASE = 64 + 720
    open val STEPS_LENGTH = 1440

    open val HEART_RATE_BASE = 784 + 1440
    open val HEAET_RATE_LENGTH = 1440

    open val CALORIES_BASE = 2224 + 1440
    open val CALORIES_LENGTH = 48
    /**
     * CALORIES_SIZE is the step between records, so 48 bytes read two at a time give at most 24
     * values.
     */
    open val CALORIES_SIZE = 2

    open val PTT_BASE = 3664 + 48
    open val PTT_LENGTH = 768
    /**
     * 768 bytes in steps of 6 give at most 128 pressure records.
     */
    open val PTT_SIZE = 6

    open val HRV_BASE = 3712 + 768
    open val HRV_LENGTH = 2880
    /**
     * 2880 bytes in steps of 8 give at most 360 HRV records.
     */
    open val HRV_SIZE = 8

    /**
     * These are private, so subclasses cannot move the sleep region: bytes 32 to 63 hold four
     * 8-byte records, ending before ACTIVITY_STATE_BASE.
     */
    private val SLEEP_PERIOD_BASE = 32
    private val SLEEP_PERIOD_LENGTH = 32
    private val SLEEP_PERIOD_SIZE = 8

    override fun getStartTime(dataArray: ByteArray?): String {
        // A record of 16 bytes or fewer yields an empty string; longer ones read the date from
        // bytes 8 to 11.
        if (dataArray == null || dataArray.size <= 16) {
            return ""
        }
        // Year is little-endian over bytes 8 and 9, so 0x34 then 0x12 give 0x34 + (0x12 shl 8) =
        // 0x1234.
        val year = dataArray[8].toPositiveInt() + (dataArray[9].toPositiveInt() shl 8)
        val month = dataArray[10].toPositiveInt()
        val day = dataArray[11].toPositiveInt()

        // Any zero field returns an empty string instead of building a DateTime, and the formatted
        // time of day is always 00:00:00.
        if (year == 0 || month == 0 || day == 0) {
            return ""
        }

        val date = DateTime(year = year, month = month, day = day, hour = 0, minute = 0, second = 0)
        return date.format(DateFormat("yyyy/MM/dd HH:mm:ss"))
    }

    override fun getActivityStateData(dataArray: ByteArray?): ActivityStateData {
        val activityStateData = ActivityStateData()
        if (dataArray != null) {
            for (i in ACTIVITY_STATE_BASE until ACTIVITY_STATE_BASE + ACTIVITY_STATE_LENGTH) {
                // Indices past the array end are skipped, so a short record gives a shorter list
                // instead of an exception; every getter has the same kind of guard.
                if (i >= dataArray.size) {
                    continue
                }
                // Each byte holds two 4-bit states: low nibble first, then high nibble
                var tempValue = (dataArray[i].toPositiveInt() and 0xF)
                // For byte 0xA3 this adds 3 and then 10, so 720 bytes give up to 1440 states.
                activityStateData.activityState.add(tempValue)
                tempValue = (dataArray[i].toPositiveInt() shr 4)
                activityStateData.activityState.add(tempValue)
            }
        }

        return activityStateData
    }

    override fun getStepsData(dataArray: ByteArray?): StepData {
        val stepData = StepData()
        if (dataArray != null) {
            for (i in STEPS_BASE until STEPS_BASE + STEPS_LENGTH) {
                if (i >= dataArray.size) {
                    continue
                }
                stepData.steps.add(dataArray[i].toPositiveInt())
                // totalSteps sums every slot read, zeros included.
                stepData.totalSteps += dataArray[i].toPositiveInt()
            }
        }

        return stepData
    }

    override fun getHeartRateData(dataArray: ByteArray?): HeartRateData {
        val heartRateData = HeartRateData()
        var totalHeartRate = 0
        var totalMeasurement = 0
        if (dataArray != null) {
            for (i in HEART_RATE_BASE until HEART_RATE_BASE + HEAET_RATE_LENGTH) {
                if (i >= dataArray.size) {
                    continue
                }
                val hr = dataArray[i].toPositiveInt()
                heartRateData.heartRate.add(hr)
                // Zero readings stay in the list but are left out of the count, sum, maximum and
                // minimum.
                if (hr > 0) {
                    totalMeasurement++
                    totalHeartRate += hr
                    if (hr > heartRateData.maxHeartRate) {
                        heartRateData.maxHeartRate = hr
                    }
                    // A minHeartRate of 0 counts as unset, so the first nonzero reading becomes
                    // the minimum.
                    if (hr < heartRateData.minHeartRate || heartRateData.minHeartRate == 0) {
                        heartRateData.minHeartRate = hr
                    }
                }
            }
        }
        if (totalMeasurement > 0) {
            // The average is over nonzero readings only and truncates, so readings 70 and 71 give
            // 70.
            heartRateData.averageHeartRate = totalHeartRate / totalMeasurement
        }

        return heartRateData
    }

    override fun getCaloriesData(dataArray: ByteArray?): CaloriesData {
        val caloriesData = CaloriesData()
        if (dataArray != null) {
            for (i in CALORIES_BASE until CALORIES_BASE + CALORIES_LENGTH step CALORIES_SIZE) {
                // Both bytes of the pair must exist, and bytes 0x10 then 0x01 give 16 + 256 = 272.
                if ((i + 1) >= dataArray.size) {
                    continue
                }
                val calories = (dataArray[i].toPositiveInt() +
                        (dataArray[i + 1].toPositiveInt() shl 8))
                caloriesData.calories.add(calories)
                caloriesData.totalCalories += calories
            }
        }

        return caloriesData
    }

    override fun getBloodPressureData(dataArray: ByteArray?): BloodPressureData {
        val bloodPressureData = BloodPressureData()
        var totalSYS = 0
        var totalDIA = 0
        if (dataArray != null) {
            for (i in PTT_BASE until PTT_BASE + PTT_LENGTH step PTT_SIZE) {
                // Each record needs bytes i to i+5: Time is a little-endian pair, followed by one
                // byte each for Mode, SYS, DIA and Pulse.
                if ((i + 5) >= dataArray.size) {
                    continue
                }
                val bp = mutableMapOf(
                    "Time" to dataArray[i].toPositiveInt() + (dataArray[i + 1].toPositiveInt() shl 8),
                    "Mode" to dataArray[i + 2].toPositiveInt(),
                    "SYS" to dataArray[i + 3].toPositiveInt(),
                    "DIA" to dataArray[i + 4].toPositiveInt(),
                    "Pulse" to dataArray[i + 5].toPositiveInt()
                )

                val sys = bp["SYS"] as Int
                val dia = bp["DIA"] as Int
                // Records with no diastolic value, or with systolic not above diastolic, are
                // dropped and count toward neither the averages nor the maxima.
                if (dia <= 0 || sys <= dia) {
                    continue
                }
                bloodPressureData.bloodPressure.add(bp)
                totalSYS += sys
                totalDIA += dia

                // maxSYS and maxDIA come from the same reading: a higher SYS replaces both, and an
                // equal SYS keeps the larger DIA, so (120,80), (130,70), (130,85) end as 130 and
                // 85.
                if (sys > bloodPressureData.maxSYS) {
                    bloodPressureData.maxSYS = sys
                    bloodPressureData.maxDIA = dia
                }
                else if(sys == bloodPressureData.maxSYS) {
                    if (dia > bloodPressureData.maxDIA) {
                        bloodPressureData.maxDIA = dia

                    }
                }
            }
        }
        if (bloodPressureData.bloodPressure.size > 0) {
            // Averages divide by the number of accepted records only, truncating.
            bloodPressureData.averageSYS = totalSYS / bloodPressureData.bloodPressure.size
            bloodPressureData.averageDIA = totalDIA / bloodPressureData.bloodPressure.size
        }

        return bloodPressureData
    }

    override fun getHRVData(dataArray: ByteArray?): HRVData {
        val hrvData = HRVData()
        var totalScore = 0
        if (dataArray != null) {
            for (i in HRV_BASE until HRV_BASE + HRV_LENGTH step HRV_SIZE) {
                // Only bytes i to i+4 are read, but all eight bytes of the record must exist.
                if ((i + 7) >= dataArray.size) {
                    continue
                }
                val hrv = mutableMapOf(
                    "Time" to dataArray[i].toPositiveInt() + (dataArray[i + 1].toPositiveInt() shl 8),
                    "Mode" to dataArray[i + 2].toPositiveInt(),
                    "HRV" to dataArray[i + 3].toPositiveInt(),
                    "Score" to dataArray[i + 4].toPositiveInt(),
                )
                val currentScore = hrv["Score"] as Int
                // Records with score 0 are dropped, and as with heart rate, a minScore of 0 counts
                // as unset.
                if (currentScore <= 0) {
                    continue
                }
                hrvData.hrv.add(hrv)
                totalScore += currentScore
                if (currentScore > hrvData.maxScore) {
                    hrvData.maxScore = currentScore
                }
                if (currentScore < hrvData.minScore || hrvData.minScore == 0) {
                    hrvData.minScore = currentScore
                }
            }
        }
        if (hrvData.hrv.size > 0) {
            hrvData.averageScore = totalScore / hrvData.hrv.size
        }
        return hrvData
    }

    override fun getSleepPeriodData(dataArray: ByteArray?): SleepPeriodData {
        val sleepPeriodData = SleepPeriodData()
        if (dataArray != null) {
            for (i in SLEEP_PERIOD_BASE until SLEEP_PERIOD_BASE + SLEEP_PERIOD_LENGTH step SLEEP_PERIOD_SIZE) {
                // Each record uses bytes i+2 to i+6: start and end as little-endian pairs, then a
                // one-byte TossCount.
                if ((i + 7) >= dataArray.size) {
                    continue
                }
                val sleepPeriod: Map<String, Int> = mapOf(
                    "StartTime" to dataArray[i + 2].toPositiveInt() + (dataArray[i + 3].toPositiveInt() shl 8),
                    "EndTime" to dataArray[i + 4].toPositiveInt() + (dataArray[i + 5].toPositiveInt() shl 8),
                    "TossCount" to dataArray[i + 6].toPositiveInt(),
                )
                // Periods whose start equals their end, such as an all-zero record, are not added.
                if (sleepPeriod["StartTime"] != sleepPeriod["EndTime"]) {
                    sleepPeriodData.sleepPeriod.add(sleepPeriod)
                }
            }
        }
        return sleepPeriodData
    }

    override fun getAltitudeData(dataArray: ByteArray?): AltitudeData {
        // No altitude bytes are read, so this getter and the ones below return default objects
        // whatever the array holds.
        return AltitudeData()
    }

    override fun getSpo2Data(dataArray: ByteArray?): Spo2Data {
        return Spo2Data()
    }

    override fun getUpStairFloorData(dataArray: ByteArray?): UpStairFloorData {
        return UpStairFloorData()
    }

    override fun getAtmosphericPressureData(dataArray: ByteArray?): AtmosphericPressureData {
        return AtmosphericPressureData()
    }

    override fun getGSensorStrengthData(dataArray: ByteArray?): GSensorStrengthData {
        return GSensorStrengthData()
    }

    /**
     * Maps a signed byte to 0..255, so byte -1 gives 255; every value in the getters is built from
     * this.
     */
    fun Byte.toPositiveInt() = toInt() and 0xFF
}
