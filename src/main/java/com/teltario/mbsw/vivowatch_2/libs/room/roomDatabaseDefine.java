/*
 * Shared string constants naming the Room tables, their columns and the cache data type tags, so
 * queries and entities refer to the same identifiers.
 */
package com.teltario.mbsw.vivowatch_2.libs.room;

public class roomDatabaseDefine {

    // table
    public static final String TABLE_NAME_CACHE_DATA = "CacheDataTable";
    /**
     * Columns of the cache data table; CacheDataDao filters on end_time, type and serial_number
     * and sorts by start_time as a tie-breaker.
     */
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_START_TIME = "start_time";
    public static final String COLUMN_NAME_END_TIME = "end_time";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_DATA = "data";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_NAME_SERIAL_NUMBER = "serial_number";
    public static final String COLUMN_NAME_MODEL_ID = "model_id";

    public static final String TABLE_NAME_RAW_SLEEP = "raw_sleep";
    public static final String TABLE_NAME_WORLD_CLOCK = "WorldClockTable";
    public static final String COLUMN_NAME_CITY = "city";
    public static final String COLUMN_NAME_WHOLE_CITY_NAME = "whole_city_name";
    public static final String COLUMN_NAME_TIMEZONE_OFFSET = "timezone_offset";
    public static final String COLUMN_NAME_IS_SELECT = "is_select";


    public static final String TABLE_NAME_SYNC_TIME_CHECK = "SyncTimeCheckTable";
    public static final String COLUMN_NAME_CONNECTED_TIME = "connected_time";
    public static final String COLUMN_NAME_INSERT_TIME = "insert_time";
    public static final String COLUMN_NAME_MAC_ADDRESS = "mac_address";
    public static final String COLUMN_NAME_DATE_INT = "date_int";

    // type
    public static final String CACHE_DATA_TYPE_DASHBOARD = "dashboard";
    public static final String CACHE_DATA_TYPE_HISTORY = "history";
    public static final String CACHE_DATA_TYPE_SLEEP = "sleep";
    public static final String CACHE_DATA_TYPE_EXERCISE = "exercise";
    public static final String CACHE_DATA_TYPE_PTT_LOG = "ptt_log";
    public static final String CACHE_DATA_TYPE_ALL = "all";
}
