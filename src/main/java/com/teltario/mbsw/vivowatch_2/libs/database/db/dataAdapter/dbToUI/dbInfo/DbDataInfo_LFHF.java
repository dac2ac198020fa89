/*
 * Holds one LF and HF pair with its mode and timestamp.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo;

public class DbDataInfo_LFHF {
    public int Mode = 0;
    public long TimeLong = 0;
    public double LF = 0;
    public double HF = 0;

    public DbDataInfo_LFHF() {
    }

    /**
     * LF and HF arrive as int and are widened into the double fields.
     */
    public DbDataInfo_LFHF(int mode, long time, int LF, int HF) {
        this.Mode = mode;
        this.TimeLong = time;
        this.LF = LF;
        this.HF = HF;
    }
}
