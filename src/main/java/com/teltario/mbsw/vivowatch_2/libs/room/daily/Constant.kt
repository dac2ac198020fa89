package com.teltario.mbsw.vivowatch_2.libs.room.daily

/**
 * Table and column names of the world-clock table, as the DailyDataRoomDatabase schema has them.
 */
object Constant {
    const val DATABASE_TABLE_NAME_WORLD_CLOCK = "WorldClockTable"
    const val WORLD_CLOCK_TABLE_COLUMN_SERIAL_NUMBER = "serial_number"
    const val WORLD_CLOCK_TABLE_COLUMN_MODEL_ID = "model_id"
    const val WORLD_CLOCK_TABLE_COLUMN_WHOLE_CITY_NAME = "whole_city_name"
    const val WORLD_CLOCK_TABLE_COLUMN_CITY = "city"
    const val WORLD_CLOCK_TABLE_COLUMN_TIMEZONE_OFFSET = "timezone_offset"
    const val WORLD_CLOCK_TABLE_COLUMN_IS_SELECT = "is_select"
}
