/*
 * Turns one raw byte buffer into blood pressure, HRV, altitude and SpO2 results by reading fixed
 * byte regions whose offsets and sizes come from the open properties, so a subclass with a
 * different layout reuses the same loops. Blood pressure and HRV share one region of 8-byte
 * records and tell them apart by each record's first byte. Each method builds its own result
 * object, returns it empty for a null buffer, and skips any record or sample that does not fit
 * entirely inside the buffer, so a short buffer gives partial data rather than an exception. Min,
 * max and average are worked out in the same single pass that collects the records.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlin.math.ln

open class HistoricFormat3DataFormatter : HistoricFormat1DataFormatter() {
    /**
     * Offsets and lengths are in bytes and are read through the property getters inside the
     * methods, so an override in a subclass moves or shrinks the whole region; with these values
     * the altitude region holds 720 two-byte samples and the SpO2 region 1440 one-byte samples.
     */
    open val ALTITUDE_BASE = 0x0e80
    open val ALTITUDE_LENGTH = 1440
    open val ALTITUDE_SIZE = 2
    open val SPO2_BASE = 0x1420
    open val SPO2_LENGTH = 1440
    open val PTT_HRV_BASE = 0x19c0
    /**
     * 4096 bytes of 8-byte records gives 512 slots, each holding either a PTT or an HRV record.
     */
    open val PTT_HRV_LENGTH = 4096
    open val PTT_HRV_SIZE = 8
    /**
     * Manual and background codes differ only in the top bit (0x01 and 0x81, 0x02 and 0x82);
     * records with any other type byte are ignored by both parsers.
     */
    val MANUAL_PTT_TYPE = 0x01
    val BACKGROUND_PTT_TYPE = 0x81
    val MANUAL_HRV_TYPE = 0x02
    val BACKGROUND_HRV_TYPE = 0x82

    /**
     * Walks every 8-byte slot in the shared region, keeps PTT-type records, and derives averages,
     * the peak reading and the DeStressIndex range from those that pass the diastolic check.
     */
    override fun getBloodPressureData(dataArray: ByteArray?): BloodPressureData {
        val bloodPressureData = BloodPressureData()

        var totalSys = 0
        var totalDia = 0
        var totalDeStress = 0
        var totalValidDeStress = 0

        dataArray?.let {
            for (i in PTT_HRV_BASE until PTT_HRV_BASE + PTT_HRV_LENGTH step PTT_HRV_SIZE) {
                // The whole 8-byte record must lie inside the buffer; a slot cut off by the end of
                // the array is skipped.
                if((i + 7) < it.size) {
                    val type = it[i].toPositiveInt()
                    if (type == MANUAL_PTT_TYPE || type == BACKGROUND_PTT_TYPE) {
                        // Time is little-endian over two bytes: 0x34 then 0x12 gives 0x1234 =
                        // 4660. Byte 7 of a PTT record is not read.
                        val time = it[i + 1].toPositiveInt() + (it[i + 2].toPositiveInt() shl 8)
                        val sys = it[i + 3].toPositiveInt()
                        val dia = it[i + 4].toPositiveInt()
                        val heartRate = it[i + 5].toPositiveInt()
                        val rmssd = it[i + 6].toPositiveInt()

                        // DeStressIndex = (natural logarithm of RMSSD) * 25
                        var deStressIndex = when {
                            // Example: rmssd 40 gives 25 × 3.689 = 92.2, truncated to 92; rmssd 1
                            // gives ln 1 = 0, so a score of 0 can also come from a nonzero
                            // reading.
                            rmssd > 0 -> {
                                (25 * ln(rmssd.toDouble())).toInt()
                            }

                            rmssd == 0 -> {
                                0
                            }

                            else -> {
                                0
                            }
                        }

                        // DeStressIndex should not larger than 100
                        deStressIndex = when {
                            // From rmssd 55 upward the score reaches 100 (25 × ln 55 ≈ 100.2), so
                            // every larger RMSSD is reported as 100.
                            deStressIndex > 100 -> {
                                100
                            }

                            else -> {
                                deStressIndex
                            }
                        }

                        // Readings with a zero diastolic value, or with systolic not above
                        // diastolic, are dropped entirely: they are neither listed nor counted in
                        // any total.
                        if (dia > 0 && sys > dia){
                            bloodPressureData.bloodPressure.add(mutableMapOf(
                                "Type" to type,
                                "Time" to time,
                                "SYS" to sys,
                                "DIA" to dia,
                                "HR" to heartRate,
                                "RMSSD" to rmssd,
                                "DeStressIndex" to deStressIndex))

                            totalSys += sys
                            totalDia += dia

                            totalDeStress += deStressIndex

                            // The peak is chosen by systolic value and carries that reading's
                            // diastolic; on a systolic tie the higher diastolic wins, so readings
                            // 120/80, 130/70 and 130/85 give a maximum of 130/85.
                            when {
                                sys > bloodPressureData.maxSYS -> {
                                    bloodPressureData.maxSYS = sys
                                    bloodPressureData.maxDIA = dia
                                }
                                sys == bloodPressureData.maxSYS -> {
                                    if (dia > bloodPressureData.maxDIA){
                                        bloodPressureData.maxDIA = dia
                                    }
                                }
                            }

                            // Zero scores add nothing to totalDeStress and are left out of the
                            // divisor, so they do not lower the average; minDeStressIndex treats 0
                            // as not yet set.
                            if (deStressIndex > 0) {
                                totalValidDeStress++

                                if (deStressIndex > bloodPressureData.maxDeStressIndex) {
                                    bloodPressureData.maxDeStressIndex = deStressIndex
                                }
                                if (deStressIndex < bloodPressureData.minDeStressIndex || bloodPressureData.minDeStressIndex == 0) {
                                    bloodPressureData.minDeStressIndex = deStressIndex
                                }
                            }
                        }
                    }
                }
            }
        }
        // Integer division truncates: a systolic sum of 251 over 2 readings gives 125.
        if (bloodPressureData.bloodPressure.size > 0) {
            bloodPressureData.averageSYS = totalSys / bloodPressureData.bloodPressure.size
            bloodPressureData.averageDIA = totalDia / bloodPressureData.bloodPressure.size
        }
        if (totalValidDeStress > 0) {
            bloodPressureData.averageDeStressIndex = totalDeStress / totalValidDeStress
        }
        return bloodPressureData
    }

    /**
     * Same slot walk as blood pressure, but for HRV-type records laid out as byte 3 SDNN, 4 RMSSD,
     * 5 LF, 6 HF and 7 BR; the score uses the same logarithm formula and cap of 100.
     */
    override fun getHRVData(dataArray: ByteArray?): HRVData {
        val hrvData = HRVData()

        var hrvScoreSum = 0
        dataArray?.let {
            for (i in PTT_HRV_BASE until PTT_HRV_BASE + PTT_HRV_LENGTH step PTT_HRV_SIZE) {
                if ((i + 7) < it.size) {
                    val type = it[i].toPositiveInt()
                    if (type == MANUAL_HRV_TYPE || type == BACKGROUND_HRV_TYPE) {
                        // time [i + 1] & [i + 2]
                        val time = it[i + 1].toPositiveInt() + (it[i + 2].toPositiveInt() shl 8)
                        // SDNN [i + 3]
                        val sdnn = it[i + 3].toPositiveInt()
                        // RMSSD := Root Mean Square of the Successive Differences
                        // RMSSD [i + 4]
                        val rmssd = it[i + 4].toPositiveInt()

                        // DeStressIndex = (natural logarithm of RMSSD) * 25
                        var hrvScore = when {
                            rmssd > 0 -> {
                                (25 * ln(rmssd.toDouble())).toInt()
                            }

                            rmssd == 0 -> {
                                0
                            }

                            else -> {
                                0
                            }
                        }

                        // DeStressIndex should not larger than 100
                        hrvScore = when {
                            hrvScore > 100 -> {
                                100
                            }

                            else -> {
                                hrvScore
                            }
                        }

                        // LF [i + 5]
                        val lf = it[i + 5].toPositiveInt()
                        // HF [i + 6]
                        val hf = it[i + 6].toPositiveInt()
                        // BR [i + 7]
                        val br = it[i + 7].toPositiveInt()

                        // Records with a zero LF or HF are dropped from the list and from all
                        // statistics.
                        if (lf > 0 && hf > 0){
                            hrvData.hrv.add(mutableMapOf(
                                "Type" to type,
                                "Time" to time,
                                "SDNN" to sdnn,
                                "RMSSD" to rmssd,
                                "DeStressIndex" to hrvScore,
                                "LF" to lf,
                                "HF" to hf,
                                "BR" to br))

                            hrvScoreSum += hrvScore
                            if (hrvScore > hrvData.maxScore) {
                                hrvData.maxScore = hrvScore
                            }
                            // The first kept record sets the minimum, so a 0 score stays the
                            // minimum whatever follows.
                            if (hrvScore < hrvData.minScore || hrvData.hrv.size == 1) {
                                hrvData.minScore = hrvScore
                            }
                        }
                    }
                }
            }
        }
        // Unlike the blood pressure average, every kept record counts in the divisor, including
        // ones scoring 0: scores 80, 0 and 40 average to 40.
        if (hrvData.hrv.size > 0) {
            hrvData.averageScore = hrvScoreSum / hrvData.hrv.size
        }

        return hrvData
    }

    /**
     * Collects every two-byte little-endian sample in the region as a signed value, without
     * skipping zeros or computing statistics.
     */
    override fun getAltitudeData(dataArray: ByteArray?): AltitudeData {
        val altitudeData = AltitudeData()

        dataArray?.let {
            for (i in ALTITUDE_BASE until ALTITUDE_BASE + ALTITUDE_LENGTH step ALTITUDE_SIZE) {
                if ((i + 1) < it.size) {
                    var altitude = it[i].toPositiveInt() + (it[i + 1].toPositiveInt() shl 8)
                    // 16-bit two's complement to signed value
                    if (altitude > 0x7fff) {
                        altitude = (altitude.inv() and 0x0000ffff) + 0x00000001
                        altitude *= -1
                    }
                    altitudeData.altitude.add(altitude)
                }
            }
        }
        return altitudeData
    }

    /**
     * The list keeps each raw byte unchanged, while the statistics use only its low 7 bits and
     * skip samples whose low 7 bits are zero.
     */
    override fun getSpo2Data(dataArray: ByteArray?): Spo2Data {
        val spo2Data = Spo2Data()

        var spo2Sum = 0
        var spo2Counter = 0
        dataArray?.let {
            for (i in SPO2_BASE until SPO2_BASE + SPO2_LENGTH) {
                if (i < it.size) {
                    spo2Data.spo2.add(it[i].toPositiveInt())
                    // Example: raw 0xE2 (226) is listed as 226 but counts as 98 for max, min and
                    // average.
                    val spo2 = it[i].toPositiveInt() and 0x7F
                    if (spo2 > 0) {
                        spo2Counter++
                        spo2Sum += spo2
                        if (spo2 > spo2Data.maxSpo2) {
                            spo2Data.maxSpo2 = spo2
                        }
                        // minSpo2 treats 0 as not yet set, so the first nonzero sample always
                        // becomes the minimum.
                        if (spo2 < spo2Data.minSpo2 || spo2Data.minSpo2 == 0) {
                            spo2Data.minSpo2 = spo2
                        }
                    }
                }
            }
        }
        if (spo2Counter > 0) {
            spo2Data.averageSpo2 = spo2Sum / spo2Counter
        }
        return spo2Data
    }
}
