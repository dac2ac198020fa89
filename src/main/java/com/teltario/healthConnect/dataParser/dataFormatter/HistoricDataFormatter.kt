/*
 * Declares how a nullable raw byte array is turned into typed health records, one method per
 * metric, plus a start-time string. Implementations choose the byte layout and decide what a null
 * array yields.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

interface HistoricDataFormatter {
    fun getStepsData (dataArray:ByteArray?): StepData
    /**
     * Unlike the other methods, this returns the start time as plain text rather than as a typed
     * record.
     */
    fun getStartTime (dataArray:ByteArray?): String
    fun getCaloriesData (dataArray:ByteArray?): CaloriesData
    fun getUpStairFloorData (dataArray:ByteArray?): UpStairFloorData
    fun getAltitudeData (dataArray:ByteArray?): AltitudeData
    fun getActivityStateData (dataArray:ByteArray?): ActivityStateData
    fun getGSensorStrengthData (dataArray:ByteArray?): GSensorStrengthData
    fun getBloodPressureData (dataArray:ByteArray?): BloodPressureData
    fun getHeartRateData (dataArray:ByteArray?): HeartRateData
    fun getHRVData (dataArray:ByteArray?): HRVData
    fun getSpo2Data (dataArray:ByteArray?): Spo2Data
    fun getAtmosphericPressureData (dataArray:ByteArray?): AtmosphericPressureData
    fun getSleepPeriodData (dataArray:ByteArray?): SleepPeriodData

}
