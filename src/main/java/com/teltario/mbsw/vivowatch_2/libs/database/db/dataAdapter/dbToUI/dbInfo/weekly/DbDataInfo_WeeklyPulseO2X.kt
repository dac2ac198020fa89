/*
 * Holds one pulse O2X value with its month and day; the empty constructor leaves all three at
 * zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly

/**
 * 包含血氧數據, 以及記錄這些數據的日期(月-日)
 */
class DbDataInfo_WeeklyPulseO2X
{
    var mPulseO2X: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0

    constructor()

    constructor(pulseO2X: Int, month: Int, day: Int)
    {
        this.mPulseO2X = pulseO2X
        this.mMonth = month
        this.mDay = day
    }
}
