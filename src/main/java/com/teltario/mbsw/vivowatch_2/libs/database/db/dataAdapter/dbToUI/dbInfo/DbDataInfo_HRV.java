/*
 * Holds one HRV reading with its mode, timestamp and score. The no-argument constructor leaves
 * every field at zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo;

public class DbDataInfo_HRV {
    public int Mode = 0;
    public long TimeLong = 0;
    public int HRV = 0;
    public int Score = 0;

    public DbDataInfo_HRV() {
    }

    public DbDataInfo_HRV(int mode, long time, int HRV, int Score) {
        this.Mode = mode;
        this.TimeLong = time;
        this.HRV = HRV;
        this.Score = Score;
    }
}
