/*
 * Decodes packed binary exercise data into one detail object per session and exposes the result as
 * an object or as JSON. The summary bytes are split into 5-byte entries, and each entry gives a
 * session start time and how many detail records belong to it. The detail records are taken in
 * order through a running index. Each 32-byte record is then unpacked into parallel per-sample
 * lists. Each setExerciseRawData call replaces the stored sessions, so it must run before
 * getExerciseData or getExerciseDataObject.
 */
package com.teltario.healthConnect.dataParser

import com.teltario.healthConnect.dataParser.dataFormatter.DailyExerciseData
import com.teltario.healthConnect.dataParser.dataFormatter.ExerciseDetailData
import kotlinx.serialization.json.Json
import kotlin.math.abs

class ExerciseDataParser {

    /**
     * Byte length of one summary entry; prepareSummaryList steps by it.
     */
    private val SUMMARY_SIZE = 5
    /**
     * Holds the sessions from the last setExerciseRawData call; getExerciseDataObject wraps this
     * same list.
     */
    private val exerciseDetailDataList = arrayListOf<ExerciseDetailData>()
    /**
     * The mets field value that marks a paused sample; such samples are dropped entirely.
     */
    private val pauseStatus : Int = 3

    /**
     * The summary is one Base64 string, and the details are comma-separated Base64 strings that
     * are decoded only for indices some summary claims.
     */
    fun setExerciseRawData(summaryDataString: String, detailDataString: String) {

        exerciseDetailDataList.clear()
        val summaryRawData = Base64Utils().decodeBase64String(summaryDataString)

        val detailRawData = detailDataString.split(",")
        val summaryList = prepareSummaryList(summaryRawData)
        var finishDetail = arrayListOf<ByteArray>()
        // Running offset into the detail records: counts 3 then 2 take indices 0..2, then 3..4.
        var startIndex = 0
        summaryList.forEach { summary ->
            finishDetail.clear()
            summary["NumberOfRecords"]?.let { numberOfRecord ->
                for (index in startIndex until startIndex + numberOfRecord) {
                    // Missing records are skipped, so a short input yields fewer samples instead
                    // of an exception.
                    if (index < detailRawData.size) {
                        finishDetail.add(Base64Utils().decodeBase64String(detailRawData[index]))
                    }
                }
                exerciseDetailDataList.add(parseExerciseDetailData(summary, finishDetail))
                startIndex += numberOfRecord
            }
        }

    }

    /**
     * Same pairing as the string overload, but with details already decoded.
     */
    fun setExerciseRawData(summaryDataArray: ByteArray, detailDataArray: ArrayList<ByteArray>) {

        exerciseDetailDataList.clear()
        val summaryList = prepareSummaryList(summaryDataArray)
        var finishDetail = arrayListOf<ByteArray>()

        var startIndex = 0
        summaryList.forEach { summary ->
            finishDetail.clear()
            summary["NumberOfRecords"]?.let { numberOfRecord ->
                for (index in startIndex until startIndex + numberOfRecord) {
                    if (index < detailDataArray.size) {
                        finishDetail.add(detailDataArray[index])
                    }
                }
                exerciseDetailDataList.add(parseExerciseDetailData(summary, finishDetail))
                startIndex += numberOfRecord
            }
        }

    }

    // Each summary entry is 5 bytes: hour, minute, second, record count (little-endian, 2 bytes)
    private fun prepareSummaryList(summaryDataArray: ByteArray): List<Map<String, Int>> {

        val summaryList = arrayListOf<Map<String, Int>>()
        // With 12 bytes, the indices are 0, 5 and 10; index 10 fails the check below, so the
        // trailing partial entry is dropped.
        for (index in summaryDataArray.indices.step(SUMMARY_SIZE)) {

            if (index + 4 < summaryDataArray.size) {
                summaryList.add(
                    mapOf(Pair("Hour", summaryDataArray[index].toPositiveInt()),
                        Pair("Minute", summaryDataArray[index + 1].toPositiveInt()),
                        Pair("Second", summaryDataArray[index + 2].toPositiveInt()),
                        Pair(
                            "NumberOfRecords",
                            summaryDataArray[index + 3].toPositiveInt() + (summaryDataArray[index + 4].toPositiveInt() shl 8)
                        ))
                )
            }
        }

        return summaryList
    }

    private fun parseExerciseDetailData(
        summary: Map<String, Int>,
        detailArray: ArrayList<ByteArray>
    ): ExerciseDetailData {
        val detailData = ExerciseDetailData()
        val dataConvertUtils = DataConvertUtils()
        // Parts are not zero-padded, so 9:05:03 becomes "9:5:3".
        detailData.startTime = "${summary["Hour"]}:${summary["Minute"]}:${summary["Second"]}"

        detailArray.forEach { sourceArray ->

            // Only 32-byte detail records are parsed
            if (sourceArray.size == 32) {
                val latitude = dataConvertUtils.convertByteArrayToDouble(
                    sourceArray.copyOfRange(0, 8))
                val longitude = dataConvertUtils.convertByteArrayToDouble(
                    sourceArray.copyOfRange(8, 16))
                val speed =
                    sourceArray[16].toPositiveInt() + (sourceArray[17].toPositiveInt() shl 8)
                var altitude = dataConvertUtils.convertByteArrayToFloat(
                    sourceArray.copyOfRange(18, 22))
                // A NaN altitude is stored as 0 instead.
                if (altitude.isNaN()) {
                    altitude = 0f
                }
                val heartRate = sourceArray[22].toPositiveInt()
                // Byte 23 is shared: its top 2 bits are mets (0–3) and its low 6 bits start the
                // distance; 0xC5 gives mets 3 and distance bits 5.
                val mets = sourceArray[23].toPositiveInt() shr 6
                // This is a 22-bit value assembled from 6 + 8 + 8 bits.
                val distance = (sourceArray[23].toPositiveInt() and 0x3f) +
                        (sourceArray[24].toPositiveInt() shl 6) +
                        (sourceArray[25].toPositiveInt() shl 14)
                // 24-bit little-endian values, as is calories below.
                val totalStep =
                    sourceArray[26].toPositiveInt() +
                            (sourceArray[27].toPositiveInt() shl 8) +
                            (sourceArray[28].toPositiveInt() shl 16)
                val calories =
                    sourceArray[29].toPositiveInt() +
                            (sourceArray[30].toPositiveInt() shl 8) +
                            (sourceArray[31].toPositiveInt() shl 16)

                // Paused samples add nothing to any list and do not advance totalTime.
                if(mets != pauseStatus) {
                    // A position is kept only if it is in range and not within 0.001 of zero on
                    // both axes, so the coordinate lists can be shorter than the other lists.
                    if (longitude > -180 && longitude < 180 && latitude > -90 && latitude < 90
                        && (abs(longitude) >0.001 || abs(latitude)>0.001)
                    ) {
                        detailData.latitudeArrayList.add(latitude)
                        detailData.longitudeArrayList.add(longitude)
                    }
                    detailData.speedArrayList.add(speed)
                    detailData.altitudeArrayList.add(altitude)
                    detailData.distanceArrayList.add(distance)
                    detailData.heartRateArrayList.add(heartRate)
                    detailData.aerobicArrayList.add(mets)
                    detailData.stepArrayList.add(totalStep)
                    detailData.caloriesArrayList.add(calories)
                    // Each kept sample adds 2 to totalTime.
                    detailData.totalTime += 2
                }

            }

        }

        // Totals take the last kept sample's value, not a sum; with no kept samples they keep
        // ExerciseDetailData's defaults.
        if (detailData.stepArrayList.isNotEmpty()) detailData.totalStep =
            detailData.stepArrayList.last()
        if (detailData.caloriesArrayList.isNotEmpty()) detailData.totalCalories =
            detailData.caloriesArrayList.last()
        if (detailData.distanceArrayList.isNotEmpty()) detailData.totalDistance =
            detailData.distanceArrayList.last()

        return detailData
    }

    fun getExerciseData(): String {
        return Json.encodeToString(DailyExerciseData.serializer(), getExerciseDataObject())
    }

    fun getExerciseDataObject(): DailyExerciseData {
        return DailyExerciseData(exerciseDetailDataList)
    }

    /**
     * Masks away sign extension, so byte -1 becomes 255.
     */
    fun Byte.toPositiveInt() = toInt() and 0xFF


}
