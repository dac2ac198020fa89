/*
 * Parses one hourly block whose regions are much shorter than the larger layout, by overriding the
 * inherited offsets and lengths so inherited parsers such as the SpO2, altitude and PTT/HRV ones
 * read the smaller regions unchanged. It adds readers of its own for the start hour, the
 * floors-climbed byte, atmospheric pressure and G-sensor strength, and reports no sleep periods.
 * Every reader checks the buffer length before indexing, so a short or null buffer gives empty or
 * partial results.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime

class HistoricHourblk0DataFormatter : HistoricFormat3DataFormatter() {
    /**
     * The regions sit back to back: each base plus its length equals the next base, from steps at
     * 0x0010 through PTT/HRV ending at 0x024c, where the G-sensor region begins.
     */
    override val STEPS_BASE = 0x0010
    override val STEPS_LENGTH = 60
    override val ACTIVITY_STATE_BASE = 0x004c
    override val ACTIVITY_STATE_LENGTH = 30
    override val CALORIES_BASE = 0x006a
    override val CALORIES_LENGTH = 2
    override val HEART_RATE_BASE = 0x006c
    override val HEAET_RATE_LENGTH = 60
    override val SPO2_BASE = 0x00a8
    /**
     * This gives 60 one-byte SpO2 samples, 60 two-byte altitude samples and 30 eight-byte PTT/HRV
     * records, since the record sizes are inherited unchanged.
     */
    override val SPO2_LENGTH = 60
    override val ALTITUDE_BASE = 0x00e4
    override val ALTITUDE_LENGTH = 120
    override val PTT_HRV_BASE = 0x015c
    override val PTT_HRV_LENGTH = 240
    /**
     * The pressure region runs from 0x0300 for 240 bytes and ends exactly at this floors byte; the
     * support flag sits five bytes after it.
     */
    private val UPSTAIR_FLOORS = 0x03f0
    private val ATMOSPHERIC_PRESSURE_BASE = 0x0300
    private val ATMOSPHERIC_PRESSURE_LENGTH = 240
    private val ATMOSPHERIC_PRESSURE_SIZE = 4
    private val ATMOSPHERIC_PRESSURE_SUPPORT_INDEX = 0x03f5
    private val G_SENSOR_STRENGTH_BASE = 0x024c
    private val G_SENSOR_STRENGTH_LENGTH = 120
    private val G_SENSOR_STRENGTH_SIZE = 2

    /**
     * Builds the block start from year (2000 plus byte 0x0b), month (0x0a), day (0x09) and hour
     * (0x08); minutes and seconds always format as 00 because only the hour is passed. A buffer of
     * 0x10 bytes or fewer, or a zero month or day byte, returns an empty string.
     */
    override fun getStartTime(dataArray: ByteArray?): String {
        dataArray?.let {
            if (it.size > 0x0010) {
                val year = 2000 + it[0x000b].toPositiveInt()
                val month = it[0x000a].toPositiveInt()
                val date = it[0x0009].toPositiveInt()
                val hour = it[0x0008].toPositiveInt()
                if (year != 0 && month != 0 && date != 0) {
                    return DateTime(year, month, date, hour).format(DateFormat("yyyy/MM/dd HH:mm:ss"))
                }
            }
        }
        return ""
    }

    /**
     * Hourly blocks carry no sleep periods here, so the result is always empty whatever the buffer
     * holds.
     */
    override fun getSleepPeriodData(dataArray: ByteArray?): SleepPeriodData {
        return SleepPeriodData()
    }

    /**
     * The block holds a single floors count, which is added to the total and stored as the only
     * list entry.
     */
    override fun getUpStairFloorData(dataArray: ByteArray?): UpStairFloorData {
        val upStairFloorData = UpStairFloorData()
        dataArray?.let {
            if (it.size > UPSTAIR_FLOORS) {
                val floors = it[UPSTAIR_FLOORS].toPositiveInt()
                upStairFloorData.totalUpStairFloors += floors
                upStairFloorData.upStairFloor.add(floors)
            }
        }
        return upStairFloorData
    }

    override fun getAtmosphericPressureData(dataArray: ByteArray?): AtmosphericPressureData {
        val atmosphericPressureData = AtmosphericPressureData()

        dataArray?.let {
            // Nothing is read unless the support byte is nonzero; otherwise the result stays empty
            // even if pressure bytes are present.
            if (it.size > ATMOSPHERIC_PRESSURE_SUPPORT_INDEX) {
                val isSupported = it[ATMOSPHERIC_PRESSURE_SUPPORT_INDEX].toPositiveInt()

                if (isSupported > 0) {
                    var pressureSum = 0
                    var pressureCounter = 0

                    for (i in ATMOSPHERIC_PRESSURE_BASE until ATMOSPHERIC_PRESSURE_BASE + ATMOSPHERIC_PRESSURE_LENGTH step ATMOSPHERIC_PRESSURE_SIZE) {
                        if ((i + 3) < it.size) {
                            // Four bytes little-endian into an Int: 0x40, 0x9C, 0x01, 0x00 give
                            // 0x00019C40 = 105536. A top byte of 0x80 or more makes the Int
                            // negative, so such values are listed but left out of the statistics
                            // like zeros.
                            val pressure =
                                it[i].toPositiveInt() + (it[i + 1].toPositiveInt() shl 8) + (it[i + 2].toPositiveInt() shl 16) + (it[i + 3].toPositiveInt() shl 24)

                            atmosphericPressureData.atmosphericPressure.add(pressure)

                            if (pressure > 0) {
                                pressureCounter++
                                pressureSum += pressure

                                if (pressure > atmosphericPressureData.maxAtmosphericPressure) {
                                    atmosphericPressureData.maxAtmosphericPressure = pressure
                                }
                                // 0 stands for not yet set, so the first positive pressure becomes
                                // the minimum.
                                if (pressure < atmosphericPressureData.minAtmosphericPressure || atmosphericPressureData.minAtmosphericPressure == 0) {
                                    atmosphericPressureData.minAtmosphericPressure = pressure
                                }
                            }
                        }
                    }
                    if (pressureCounter > 0) {
                        atmosphericPressureData.averageAtmosphericPressure =
                            pressureSum / pressureCounter
                    }
                }
            }
        }
        return atmosphericPressureData
    }

    /**
     * Lists up to sixty two-byte little-endian values starting right after the PTT/HRV region,
     * with no filtering and no statistics.
     */
    override fun getGSensorStrengthData(dataArray: ByteArray?): GSensorStrengthData {
        val gSensorStrengthData = GSensorStrengthData()

        dataArray?.let {
            for (i in G_SENSOR_STRENGTH_BASE until G_SENSOR_STRENGTH_BASE + G_SENSOR_STRENGTH_LENGTH step G_SENSOR_STRENGTH_SIZE) {
                if ((i + 1) < it.size) {
                    val strength =
                        it[i].toPositiveInt() + (it[i + 1].toPositiveInt() shl 8)
                    gSensorStrengthData.gSensorStrength.add(strength)
                }
            }
        }
        return gSensorStrengthData
    }

}
