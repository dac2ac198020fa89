/*
 * Represents one row of the woman_settings table, keyed by an int id, with eleven nullable text
 * columns for the remaining settings.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "woman_settings")
public class WomanSettingsEntity {
    /**
     * The key is assigned by hand: without autoGenerate an unset id stays 0, and a REPLACE insert
     * with an id already present overwrites that row.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;

    /**
     * Kept as nullable text; nothing in this class ties it to a row in another table.
     */
    @ColumnInfo(name = "user_id")
    public String userId;

    @ColumnInfo(name = "physiological_cycle")
    public String physiologicalCycle;

    @ColumnInfo(name = "physiological_days")
    public String physiologicalDays;

    @ColumnInfo(name = "last_physiological_time")
    public String lastPhysiologicalTime;

    @ColumnInfo(name = "physiological_start_switch")
    public String physiologicalStartSwitch;

    @ColumnInfo(name = "physiological_start_before")
    public String physiologicalStartBefore;

    @ColumnInfo(name = "physiological_end_switch")
    public String physiologicalEndSwitch;

    @ColumnInfo(name = "physiological_end_before")
    public String physiologicalEndBefore;

    @ColumnInfo(name = "ovulation_switch")
    public String ovulationSwitch;

    @ColumnInfo(name = "ovulation_before")
    public String ovulationBefore;

    @ColumnInfo(name = "reminder_time")
    public String reminderTime;

    /**
     * Room builds entities through this constructor, matching parameters to fields by name;
     * callers passing values positionally must keep this order.
     */
    public WomanSettingsEntity(int id, String userId,
                               String physiologicalCycle, String physiologicalDays, String lastPhysiologicalTime,
                               String physiologicalStartSwitch, String physiologicalStartBefore,
                               String physiologicalEndSwitch, String physiologicalEndBefore,
                               String ovulationSwitch, String ovulationBefore,
                               String reminderTime) {
        this.id = id;
        this.userId = userId;
        this.physiologicalCycle = physiologicalCycle;
        this.physiologicalDays = physiologicalDays;
        this.lastPhysiologicalTime = lastPhysiologicalTime;
        this.physiologicalStartSwitch = physiologicalStartSwitch;
        this.physiologicalStartBefore = physiologicalStartBefore;
        this.physiologicalEndSwitch = physiologicalEndSwitch;
        this.physiologicalEndBefore = physiologicalEndBefore;
        this.ovulationSwitch = ovulationSwitch;
        this.ovulationBefore = ovulationBefore;
        this.reminderTime = reminderTime;
    }

}
