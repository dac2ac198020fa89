/*
 * Merges raw hourly records, given as Base64 text or bytes, into one DailyHistoricData for a day.
 * The result holds 1440 per-minute slots and 24 per-hour slots for each metric, plus daily totals,
 * minimums, maximums, averages and deduplicated lists of blood-pressure and HRV events. Callers
 * fill the record list with the add/set methods, then call buildDailyHistoricData or its JSON
 * wrapper. The list is kept after a build, so it has to be cleared or replaced before the next
 * day. Each accepted record goes into one shared HistoricDataParser, and its getters are read only
 * after that record has been set.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import com.teltario.healthConnect.dataParser.Base64Utils
import com.teltario.healthConnect.dataParser.HistoricDataParser

import kotlinx.serialization.json.Json

class DailyHistoricDataBuilder {
    /**
     * A var because setHourlyDataByteArrayList swaps in the caller's own list object instead of
     * copying its elements.
     */
    private var hourlyDataArrayList: MutableList<ByteArray> = mutableListOf()
    private val base64Utils = Base64Utils()
    private val historicDataParser = HistoricDataParser()

    /**
     * Decodes first and appends the bytes with no size check. Records of the wrong length are only
     * dropped later, during a build.
     */
    fun addHourlyData(dataString: String) {
        hourlyDataArrayList.add(base64Utils.decodeBase64String(dataString))
    }

    fun addHourlyData(dataArray: ByteArray) {
        hourlyDataArrayList.add(dataArray)
    }

    fun clearHourlyData() {
        hourlyDataArrayList.clear()
    }

    /**
     * Clearing first makes repeated calls replace the list instead of adding to it.
     */
    fun setHourlyDataStringList(dataStringList: List<String>) {
        clearHourlyData()
        for (dataString in dataStringList) {
            addHourlyData(dataString)
        }
    }

    /**
     * Adopts the caller's list by reference. Later add or clear calls on this builder therefore
     * change the caller's list too.
     */
    fun setHourlyDataByteArrayList(dataArrayList: MutableList<ByteArray>) {
        hourlyDataArrayList = dataArrayList
    }

    /**
     * timezone is an hour offset, applied to each record's hour and to event times. Two records
     * that land on the same hour both write that hour's slots, so the later one wins. Their steps
     * and calories are both added to the totals.
     */
    fun buildDailyHistoricData(timezone: Int): DailyHistoricData {
        val dailyHistoricData = initDailyHistoricData()

        // Running sums and counts over every accepted record. Only values above zero are counted,
        // and the averages are worked out after the loop.
        var hrSum = 0
        var hrCount = 0
        var pressureSum = 0
        var pressureCount = 0
        var spo2Sum = 0
        var spo2Count = 0

        for (hourlyData in hourlyDataArrayList) {
            // Only records of exactly 1024 bytes are parsed; any other length is skipped silently.
            if (hourlyData.size == 1024) {
                // The first eight bytes identify the record format.
                val signature = historicDataParser.getSignatureString(hourlyData.copyOfRange(0, 8))
                // Byte 8 holds the record's hour; shift it by the timezone and wrap into 0..23
                val hour = (((hourlyData[8].toUByte().toInt() + timezone) + 24) % 24)

                if (signature == historicDataParser.HISTORIC_DATA_FORMAT3_HOUR_SIGNATURE && hour < 24) {
                    // Must come before the getters below, which read the record set here.
                    historicDataParser.setHistoricRawData(hourlyData)

                    val activityStateDataObject = historicDataParser.getActivityStateDataObject()
                    val stepsDataObject = historicDataParser.getStepsDataObject()
                    val heartRateDataObject = historicDataParser.getHeartRateDataObject()
                    val altitudeDataObject = historicDataParser.getAltitudeDataObject()
                    val spo2DataObject = historicDataParser.getSpo2DataObject()
                    val atmosphericPressureDataObject = historicDataParser.getAtmosphericPressureDataObject()
                    val gSensorStrengthDataObject = historicDataParser.getGSensorStrengthDataObject()

                    // Each of the 60 minutes goes to its minute of the day, e.g. hour 5, minute 30
                    // gives index 5*60+30 = 330.
                    for (min in 0..59) {
                        val index = hour * 60 + min
                        // These size guards let a shorter array leave the remaining minutes at
                        // their initial zero.
                        if (min < activityStateDataObject.activityState.size) {
                            dailyHistoricData.activityStateData.activityState[index] = activityStateDataObject.activityState[min]
                        }
                        if (min < stepsDataObject.steps.size) {
                            dailyHistoricData.stepData.steps[index] = stepsDataObject.steps[min]
                            dailyHistoricData.stepData.totalSteps += stepsDataObject.steps[min]
                        }
                        if (min < heartRateDataObject.heartRate.size) {
                            val hrData = heartRateDataObject.heartRate[min]
                            dailyHistoricData.heartRateData.heartRate[index] = hrData
                            // Zero means no reading, so it stays out of the count, the sum and the
                            // min/max.
                            if (hrData > 0) {
                                hrCount++
                                hrSum += hrData
                                if (hrData > dailyHistoricData.heartRateData.maxHeartRate) {
                                    dailyHistoricData.heartRateData.maxHeartRate = hrData
                                }
                                // The min field starts at 0, so 0 marks "not set yet" and the
                                // first positive reading always replaces it.
                                if (hrData < dailyHistoricData.heartRateData.minHeartRate || dailyHistoricData.heartRateData.minHeartRate == 0) {
                                    dailyHistoricData.heartRateData.minHeartRate = hrData
                                }
                            }
                        }
                        if (min < altitudeDataObject.altitude.size) {
                            dailyHistoricData.altitudeData.altitude[index] = altitudeDataObject.altitude[min]
                        }
                        if (min < atmosphericPressureDataObject.atmosphericPressure.size) {
                            val ap = atmosphericPressureDataObject.atmosphericPressure[min]
                            dailyHistoricData.atmosphericPressureData.atmosphericPressure[index] = ap
                            if (ap > 0) {
                                pressureSum += ap
                                pressureCount++
                                if (ap > dailyHistoricData.atmosphericPressureData.maxAtmosphericPressure) {
                                    dailyHistoricData.atmosphericPressureData.maxAtmosphericPressure = ap
                                }
                                if (ap < dailyHistoricData.atmosphericPressureData.minAtmosphericPressure || dailyHistoricData.atmosphericPressureData.minAtmosphericPressure == 0) {
                                    dailyHistoricData.atmosphericPressureData.minAtmosphericPressure = ap
                                }
                            }
                        }
                        if (min < spo2DataObject.spo2.size) {
                            // The raw value, top bit included, goes into the minute array. Only
                            // the low seven bits are used for the statistics, e.g. 225 &
                            // 0b01111111 = 97. The masking also overwrites the parser's array in
                            // place.
                            dailyHistoricData.spo2Data.spo2[index] = spo2DataObject.spo2[min]
                            spo2DataObject.spo2[min] = (spo2DataObject.spo2[min] and 0b01111111)
                            if (spo2DataObject.spo2[min] > 0) {
                                spo2Count++
                                spo2Sum += spo2DataObject.spo2[min]
                                if (spo2DataObject.spo2[min] > dailyHistoricData.spo2Data.maxSpo2) {
                                    dailyHistoricData.spo2Data.maxSpo2 = spo2DataObject.spo2[min]
                                }
                                if (spo2DataObject.spo2[min] < dailyHistoricData.spo2Data.minSpo2 || dailyHistoricData.spo2Data.minSpo2 == 0) {
                                    dailyHistoricData.spo2Data.minSpo2 = spo2DataObject.spo2[min]
                                }
                            }
                        }
                        if (min < gSensorStrengthDataObject.gSensorStrength.size) {
                            dailyHistoricData.gSensorStrengthData.gSensorStrength[index] = gSensorStrengthDataObject.gSensorStrength[min]
                        }

                    }

                    // Calories are stored per hour, and only the first value of each record is
                    // used.
                    val caloriesDataObject = historicDataParser.getCaloriesDataObject()
                    if (caloriesDataObject.calories.isNotEmpty()) {
                        dailyHistoricData.caloriesData.calories[hour] =
                            caloriesDataObject.calories.first()
                        dailyHistoricData.caloriesData.totalCalories += caloriesDataObject.calories.first()
                    }

                    val upStairFloorDataObject = historicDataParser.getUpStairFloorDataObject()
                    if (upStairFloorDataObject.upStairFloor.isNotEmpty()) {
                        dailyHistoricData.upStairFloorData.upStairFloor[hour] = upStairFloorDataObject.upStairFloor.first()
                        // The daily total adds the parser's totalUpStairFloors rather than the
                        // first element stored in the hourly slot.
                        dailyHistoricData.upStairFloorData.totalUpStairFloors += upStairFloorDataObject.totalUpStairFloors
                    }

                    // Events are compared with equals, so an entry equal to one already collected,
                    // for example from an overlapping record, is added only once.
                    val bloodPressures = historicDataParser.getBloodPressureDataObject().bloodPressure
                    for (bloodPressure in bloodPressures) {
                        if (dailyHistoricData.bloodPressureData.bloodPressure.contains(bloodPressure).not()) {
                            dailyHistoricData.bloodPressureData.bloodPressure.add(bloodPressure)
                        }
                    }
                    val hrvValues = historicDataParser.getHRVDataObject().hrv
                    for (hrv in hrvValues) {
                        if (dailyHistoricData.hrvData.hrv.contains(hrv).not()) {
                            dailyHistoricData.hrvData.hrv.add(hrv)
                        }
                    }
                }
            }
        }

        // Integer division truncates, e.g. a sum of 145 over 2 readings gives 72.
        if (hrCount > 0) {
            dailyHistoricData.heartRateData.averageHeartRate = hrSum / hrCount
        }
        if (pressureCount > 0) {
            dailyHistoricData.atmosphericPressureData.averageAtmosphericPressure = pressureSum / pressureCount
        }
        if (spo2Count > 0) {
            dailyHistoricData.spo2Data.averageSpo2 = spo2Sum / spo2Count
        }
        // Post-processing runs once after all records are merged, so each event's time is shifted
        // exactly once.
        if (dailyHistoricData.bloodPressureData.bloodPressure.size > 0) {
            var bloodSys: Int
            var bloodDia: Int
            var bloodStress: Int
            var sysSum = 0
            var diaSum = 0
            var stressSum = 0
            var stressCount = 0
            for (bloodPressure in dailyHistoricData.bloodPressureData.bloodPressure) {
                // Shift the minute of day by the timezone and wrap into 0..1439
                bloodPressure["Time"]?.let {
                    // For example, Time 30 with timezone -2 becomes (30 - 120 + 1440) % 1440 =
                    // 1350, the previous evening. The map itself is changed in place.
                    bloodPressure["Time"] = (it + timezone * 60 + 24*60) % (24*60)
                }
                // A missing key counts as 0 but the entry still counts toward the averages below.
                bloodSys = bloodPressure["SYS"] ?: 0
                bloodDia = bloodPressure["DIA"] ?: 0
                bloodStress = bloodPressure["DeStressIndex"] ?: 0
                sysSum += bloodSys
                diaSum += bloodDia
                stressSum += bloodStress
                // Only plausible pairs (DIA at least 1, SYS above DIA) can set the maximum. maxDIA
                // belongs to the maximum SYS reading. On a SYS tie the higher DIA is kept, e.g.
                // 130/80 then 130/85 gives 130/85.
                if (bloodDia >= 1 && bloodSys > bloodDia) {
                    if (bloodSys > dailyHistoricData.bloodPressureData.maxSYS) {
                        dailyHistoricData.bloodPressureData.maxSYS = bloodSys
                        dailyHistoricData.bloodPressureData.maxDIA = bloodDia
                    } else if (bloodSys == dailyHistoricData.bloodPressureData.maxSYS) {
                        if (bloodDia > dailyHistoricData.bloodPressureData.maxDIA) {
                            dailyHistoricData.bloodPressureData.maxDIA = bloodDia
                        }
                    }
                }

                // Stress values of zero are left out of the stress count and min/max, unlike SYS
                // and DIA.
                if (bloodStress > 0) {
                    stressCount++
                    if (bloodStress > dailyHistoricData.bloodPressureData.maxDeStressIndex) {
                        dailyHistoricData.bloodPressureData.maxDeStressIndex = bloodStress
                    }
                    if (bloodStress < dailyHistoricData.bloodPressureData.minDeStressIndex || dailyHistoricData.bloodPressureData.minDeStressIndex == 0) {
                        dailyHistoricData.bloodPressureData.minDeStressIndex = bloodStress
                    }
                }
            }
            // Divides by every entry, including those with zero or implausible values.
            dailyHistoricData.bloodPressureData.averageSYS = sysSum / dailyHistoricData.bloodPressureData.bloodPressure.size
            dailyHistoricData.bloodPressureData.averageDIA = diaSum / dailyHistoricData.bloodPressureData.bloodPressure.size
            if (stressCount > 0) {
                dailyHistoricData.bloodPressureData.averageDeStressIndex = stressSum / stressCount
            }
        }
        // The HRV score is read from the DeStressIndex key. The timezone shift works the same way
        // as for blood pressure.
        if (dailyHistoricData.hrvData.hrv.size > 0) {
            var hrv: Int
            var hrvSum = 0
            for (hrvData in dailyHistoricData.hrvData.hrv) {
                hrvData["Time"]?.let {
                    hrvData["Time"] = (it + timezone * 60 + 24*60) % (24*60)
                }
                hrv = hrvData["DeStressIndex"] ?: 0
                hrvSum += hrv
                if (hrv > 0) {
                    if (hrv > dailyHistoricData.hrvData.maxScore) {
                        dailyHistoricData.hrvData.maxScore = hrv
                    }
                    if (hrv < dailyHistoricData.hrvData.minScore || dailyHistoricData.hrvData.minScore == 0) {
                        dailyHistoricData.hrvData.minScore = hrv
                    }
                }
            }
            // The average divides by all entries, while min and max ignore scores of zero.
            dailyHistoricData.hrvData.averageScore = hrvSum / dailyHistoricData.hrvData.hrv.size
        }

        // Sorting comes after the time shift, so entries are ordered by local minute of the day.
        // An entry without Time compares as null and sorts first.
        if (dailyHistoricData.bloodPressureData.bloodPressure.size > 1) {
            dailyHistoricData.bloodPressureData.bloodPressure.sortBy { it["Time"] }
        }
        if (dailyHistoricData.hrvData.hrv.size > 1) {
            dailyHistoricData.hrvData.hrv.sortBy { it["Time"] }
        }

        return dailyHistoricData
    }

    /**
     * Runs a full build on each call and serializes it with the generated kotlinx serializer.
     */
    fun buildDailyHistoricDataJson(timezone: Int): String {
        return Json.encodeToString(DailyHistoricData.serializer(), buildDailyHistoricData(timezone))
    }

    /**
     * Fresh zero-filled lists mean minutes and hours with no record read as 0. The index writes
     * above fall in 0..1439 or 0..23 as long as hour stays within 0..23.
     */
    private fun initDailyHistoricData(): DailyHistoricData {
        val dailyHistoricData = DailyHistoricData()
        dailyHistoricData.activityStateData.activityState = Array(1440) { 0 }.toCollection(ArrayList())
        dailyHistoricData.stepData.steps = Array(1440) { 0 }.toCollection(ArrayList())
        dailyHistoricData.heartRateData.heartRate = Array(1440) { 0 }.toCollection(ArrayList())
        dailyHistoricData.caloriesData.calories = Array(24) { 0 }.toCollection(ArrayList())
        dailyHistoricData.altitudeData.altitude = Array(1440) { 0 }.toCollection(ArrayList())
        dailyHistoricData.spo2Data.spo2 = Array(1440) { 0 }.toCollection(ArrayList())
        dailyHistoricData.upStairFloorData.upStairFloor = Array(24) { 0 }.toCollection(ArrayList())
        dailyHistoricData.atmosphericPressureData.atmosphericPressure = Array(1440) { 0 }.toCollection(ArrayList())
        dailyHistoricData.gSensorStrengthData.gSensorStrength = Array(1440) { 0 }.toCollection(ArrayList())
        return dailyHistoricData
    }
}
