/*
 * Reads a second record layout that keeps the first format's regions below byte 3712 and redefines
 * the pressure and HRV regions. The base getters read the offset properties through their
 * overridable getters, so the inherited getBloodPressureData walks the new 8-byte pressure
 * records. getHRVData is replaced so that it reads its fields at different positions.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

class HistoricFormat2DataFormatter : HistoricFormat1DataFormatter() {
    /**
     * 4480 bytes in 8-byte steps give at most 560 records, and the inherited pressure parser reads
     * only bytes i to i+5 of each.
     */
    override val PTT_BASE = 3712
    override val PTT_LENGTH = 4480
    override val PTT_SIZE = 8

    /**
     * The HRV region uses the same base, length and step as the pressure region.
     */
    override val HRV_BASE = 3712
    override val HRV_LENGTH = 4480
    override val HRV_SIZE = 8

    override fun getHRVData(dataArray: ByteArray?): HRVData {
        val hrvData = HRVData()
        var totalScore = 0
        if (dataArray != null) {
            for (i in HRV_BASE until HRV_BASE + HRV_LENGTH step HRV_SIZE) {
                if ((i + 7) >= dataArray.size) {
                    continue
                }
                val hrv = mutableMapOf(
                    "Time" to dataArray[i].toPositiveInt() + (dataArray[i + 1].toPositiveInt() shl 8),
                    "Mode" to dataArray[i + 2].toPositiveInt(),
                    "HRV" to dataArray[i + 6].toPositiveInt(),
                    "Score" to dataArray[i + 7].toPositiveInt(),
                )
                val currentScore = hrv["Score"] as Int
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

}
