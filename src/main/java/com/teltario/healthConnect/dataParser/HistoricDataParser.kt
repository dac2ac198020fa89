/*
 * Turns one day's raw historic data, given as bytes or as a Base64 string, into a single
 * DailyHistoricData held in this instance. The first 8 bytes act as an ASCII signature that picks
 * one of four formatters, and that formatter extracts each measurement set from the same array. A
 * getter pair then exposes each set, one returning the object and one returning it encoded as
 * JSON. Call setHistoricRawData before the getters: until then, or after input with an unknown or
 * malformed signature, every getter returns an empty string or a default-constructed object.
 */
package com.teltario.healthConnect.dataParser

import com.teltario.healthConnect.dataParser.dataFormatter.ActivityStateData
import com.teltario.healthConnect.dataParser.dataFormatter.AltitudeData
import com.teltario.healthConnect.dataParser.dataFormatter.AtmosphericPressureData
import com.teltario.healthConnect.dataParser.dataFormatter.BloodPressureData
import com.teltario.healthConnect.dataParser.dataFormatter.CaloriesData
import com.teltario.healthConnect.dataParser.dataFormatter.DailyHistoricData
import com.teltario.healthConnect.dataParser.dataFormatter.GSensorStrengthData
import com.teltario.healthConnect.dataParser.dataFormatter.HRVData
import com.teltario.healthConnect.dataParser.dataFormatter.HeartRateData
import com.teltario.healthConnect.dataParser.dataFormatter.HistoricDataFormatter
import com.teltario.healthConnect.dataParser.dataFormatter.HistoricFormat1DataFormatter
import com.teltario.healthConnect.dataParser.dataFormatter.HistoricFormat2DataFormatter
import com.teltario.healthConnect.dataParser.dataFormatter.HistoricFormat3DataFormatter
import com.teltario.healthConnect.dataParser.dataFormatter.HistoricHourblk0DataFormatter
import com.teltario.healthConnect.dataParser.dataFormatter.SleepPeriodData
import com.teltario.healthConnect.dataParser.dataFormatter.Spo2Data
import com.teltario.healthConnect.dataParser.dataFormatter.StepData
import com.teltario.healthConnect.dataParser.dataFormatter.UpStairFloorData

import kotlinx.serialization.json.Json

class HistoricDataParser {

    /**
     * Each signature is exactly 8 characters and is compared against the whole 8-byte prefix, so a
     * partial match selects nothing.
     */
    val HISTORIC_DATA_FORMAT1_SIGNATURE = "HISTORY1"
    val HISTORIC_DATA_FORMAT2_SIGNATURE = "HISTORY2"
    val HISTORIC_DATA_FORMAT3_SIGNATURE = "HISTORY3"
    val HISTORIC_DATA_FORMAT3_HOUR_SIGNATURE = "HOURBLK0"

    /**
     * Null until a parse succeeds and reset on every new input; all getters below fall back to
     * defaults while it is null.
     */
    private var dailyHistoricData: DailyHistoricData? = null

    fun setHistoricRawData(historicDataStr: String){
        // The Base64 text is decoded and handed to the byte-array overload, so both entry points
        // share one parsing path.
        setHistoricRawData(Base64Utils().decodeBase64String(historicDataStr))
    }

    fun setHistoricRawData(historicDataArray: ByteArray){
        // Cleared first so that input that matches no signature does not leave the previous day's
        // data readable through the getters.
        this.dailyHistoricData = null

        // Each field comes from the same full array, signature bytes included, using the formatter
        // chosen for that signature; nothing is stored when no formatter matches.
        this.getDataFormatter(historicDataArray)?.let { dataFormatter ->
            this.dailyHistoricData = DailyHistoricData(
                startTime = dataFormatter.getStartTime(historicDataArray),
                activityStateData = dataFormatter.getActivityStateData(historicDataArray),
                stepData = dataFormatter.getStepsData(historicDataArray),
                heartRateData = dataFormatter.getHeartRateData(historicDataArray),
                caloriesData = dataFormatter.getCaloriesData(historicDataArray),
                bloodPressureData = dataFormatter.getBloodPressureData(historicDataArray),
                hrvData = dataFormatter.getHRVData(historicDataArray),
                altitudeData = dataFormatter.getAltitudeData(historicDataArray),
                spo2Data = dataFormatter.getSpo2Data(historicDataArray),
                sleepPeriodData = dataFormatter.getSleepPeriodData(historicDataArray),
                upStairFloorData = dataFormatter.getUpStairFloorData(historicDataArray),
                atmosphericPressureData = dataFormatter.getAtmosphericPressureData(historicDataArray),
                gSensorStrengthData = dataFormatter.getGSensorStrengthData(historicDataArray)
            )
        }
    }

    private fun getDataFormatter(dataArray: ByteArray?): HistoricDataFormatter? {
        // The array must be longer than 8 bytes, so a signature with no payload is rejected. Null
        // or short input becomes the empty string, which matches no branch below.
        val signatureString = if(dataArray != null && dataArray.size > 8)
            dataArray.copyOfRange(0,8).let { getSignatureString(it) } else ""
        // For example, an array starting with the bytes of "HOURBLK0" followed by payload selects
        // HistoricHourblk0DataFormatter, while "HISTORY4" falls to the else branch and yields
        // null.
        return when(signatureString) {
            HISTORIC_DATA_FORMAT1_SIGNATURE -> HistoricFormat1DataFormatter()
            HISTORIC_DATA_FORMAT2_SIGNATURE -> HistoricFormat2DataFormatter()
            HISTORIC_DATA_FORMAT3_SIGNATURE -> HistoricFormat3DataFormatter()
            HISTORIC_DATA_FORMAT3_HOUR_SIGNATURE -> HistoricHourblk0DataFormatter()
            else -> null
        }
    }

    fun getSignatureString(signatureByteArray: ByteArray): String {
        // Only bytes between '0' and 'z' are accepted as a signature
        for (i in signatureByteArray) {
            // Bytes are signed, so values of 128 and above are negative and fail the range 48..122
            // ('0'..'z'), as do spaces and control bytes. Punctuation between the digits and the
            // letters, such as ':' or '_', still passes. One rejected byte empties the whole
            // signature.
            if(i !in '0'.toByte()..'z'.toByte()){
                return ""
            }
        }
        // This line is reached only when every byte is printable ASCII, so the UTF-8 decode gives
        // one character per byte.
        return String(signatureByteArray,Charsets.UTF_8)
    }

    fun getStartTime(): String{
        // The empty string means no data has been parsed.
        return dailyHistoricData?.startTime ?: ""
    }

    fun getActivityStateData(): String {
        // Each JSON getter encodes the result of its object getter, so with no data it yields the
        // JSON of a default object instead of failing. Every getter pair below follows the same
        // pattern.
        return Json.encodeToString(ActivityStateData.serializer(), getActivityStateDataObject())
    }

    fun getActivityStateDataObject(): ActivityStateData{
        return dailyHistoricData?.activityStateData ?: ActivityStateData()
    }

    fun getStepsData(): String{
        return Json.encodeToString(StepData.serializer(), getStepsDataObject())
    }

    fun getStepsDataObject(): StepData {
        return dailyHistoricData?.stepData ?: StepData()
    }

    fun getHeartRateData(): String{
        return Json.encodeToString(HeartRateData.serializer(), getHeartRateDataObject())
    }

    fun getHeartRateDataObject(): HeartRateData{
        return dailyHistoricData?.heartRateData ?: HeartRateData()
    }

    fun getCaloriesData(): String{
        return Json.encodeToString(CaloriesData.serializer(), getCaloriesDataObject())
    }

    fun getCaloriesDataObject(): CaloriesData{
        return dailyHistoricData?.caloriesData ?: CaloriesData()
    }

    fun getBloodPressureData(): String {
        return Json.encodeToString(BloodPressureData.serializer(), getBloodPressureDataObject())
    }

    fun getBloodPressureDataObject(): BloodPressureData{
        return dailyHistoricData?.bloodPressureData ?: BloodPressureData()
    }

    fun getHRVData(): String{
        return Json.encodeToString(HRVData.serializer(), getHRVDataObject())
    }

    fun getHRVDataObject(): HRVData{
        return dailyHistoricData?.hrvData ?: HRVData()
    }

    fun getSleepPeriodData(): String{
        return Json.encodeToString(SleepPeriodData.serializer(), getSleepPeriodDataObject())
    }

    fun getSleepPeriodDataObject(): SleepPeriodData{
        return dailyHistoricData?.sleepPeriodData ?: SleepPeriodData()
    }

    fun getAltitudeData(): String{
        return Json.encodeToString(AltitudeData.serializer(), getAltitudeDataObject())
    }

    fun getAltitudeDataObject(): AltitudeData{
        return dailyHistoricData?.altitudeData ?: AltitudeData()
    }

    fun getSpo2Data(): String{
        return Json.encodeToString(Spo2Data.serializer(), getSpo2DataObject())
    }

    fun getSpo2DataObject(): Spo2Data{
        return dailyHistoricData?.spo2Data ?: Spo2Data()
    }

    fun getUpStairFloorData(): String{
        return Json.encodeToString(UpStairFloorData.serializer(), getUpStairFloorDataObject())
    }

    fun getUpStairFloorDataObject(): UpStairFloorData{
        return dailyHistoricData?.upStairFloorData ?: UpStairFloorData()
    }

    fun getAtmosphericPressureData(): String{
        return Json.encodeToString(AtmosphericPressureData.serializer(), getAtmosphericPressureDataObject())
    }

    fun getAtmosphericPressureDataObject(): AtmosphericPressureData{
        return dailyHistoricData?.atmosphericPressureData ?: AtmosphericPressureData()
    }

    fun getGSensorStrengthData(): String {
        return Json.encodeToString(GSensorStrengthData.serializer(), getGSensorStrengthDataObject())
    }

    fun getGSensorStrengthDataObject(): GSensorStrengthData {
        return dailyHistoricData?.gSensorStrengthData ?: GSensorStrengthData()
    }

    fun getDailyHistoricData(): String {
        return Json.encodeToString(DailyHistoricData.serializer(), getDailyHistoricDataObject())
    }

    fun getDailyHistoricDataObject(): DailyHistoricData {
        // Returns the whole parsed set, or an empty default when nothing has been parsed.
        return dailyHistoricData ?: DailyHistoricData()
    }

}
