/*
 * Gathers every category record for one start time into a single mutable, serializable container,
 * so each category can be set separately and the whole set encoded or decoded together.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding treats each as optional and a missing category becomes
 * its no-argument instance; with default Json settings, values equal to their defaults are left
 * out when encoding.
 */
@Serializable
data class DailyHistoricData(
    var startTime: String = "",
    var activityStateData: ActivityStateData = ActivityStateData(),
    var stepData: StepData = StepData(),
    var heartRateData: HeartRateData = HeartRateData(),
    var caloriesData: CaloriesData = CaloriesData(),
    var bloodPressureData: BloodPressureData = BloodPressureData(),
    var hrvData: HRVData = HRVData(),
    var altitudeData: AltitudeData = AltitudeData(),
    var spo2Data: Spo2Data = Spo2Data(),
    var sleepPeriodData: SleepPeriodData = SleepPeriodData(),
    var upStairFloorData: UpStairFloorData = UpStairFloorData(),
    var atmosphericPressureData: AtmosphericPressureData = AtmosphericPressureData(),
    var gSensorStrengthData: GSensorStrengthData = GSensorStrengthData()
)
