/*
 * Constants shared by the database layer: database file names, table names, string command tags,
 * watch model ids and display names, and integer device categories. Everything is static final
 * with no methods or state, so other classes read these values directly. Each file name starts
 * with a slash, so code that joins one to a directory path should not add another separator.
 */
package com.teltario.mbsw.vivowatch_2.libs.database;

/**
 * Constants only, so the class is used through its static fields and never needs an instance.
 */
public class DataBaseDefine {
    // Database file names
    static public final String DATABASE_NAME_HANDWRITING                                = "/Handwriting_DailyData.db";
    static public final String DATABASE_NAME_DAILY01                                    = "/Hivivo01_DailyData.db";
    static public final String DATABASE_NAME_DAILY02                                     = "/Hivivo02_DailyData.db";
    static public final String DATABASE_NAME_HEALTHDATA                             = "/HealthData.db";

    /**
     * The names with the "_TableName02_" prefix belong to the second watch generation, while the
     * lower-case names below them have no prefix.
     */
    static public final String TABLE_NAME_SYNCDATE02                               = "_TableName02_SyncDate";
    public static final String TABLE_NAME_DAILY02                                  = "_TableName02_Daily";
    public static final String TABLE_NAME_GPS02                                    = "_TableName02_GPS";
    public static final String TABLE_NAME_DEVICE_INFO = "device_info";
    public static final String TABLE_NAME_USER_INFO                                     = "user_info";

    public static final String TABLE_NAME_RAW_HISTORIC                                     = "raw_historic";
    public static final String TABLE_NAME_RAW_EXERCISE                                     = "raw_exercise";
    public static final String TABLE_NAME_ALARM_SETTINGS                                     = "alarm_settings";

    /**
     * device info
     */
    public static final String DELETE_CMD_DEVICEID_UPLOAD = "DeleteCmd_deviceID_upload";
    /**
     * Device tags are plain strings, so matching one against a value built at run time must use
     * equals.
     */
    public static final String SEARCH_DEVICE_ID = "SearchDeviceID";

    /**
     * data info
     */
    public static final String GET_CMD_NONE = "GetCmd_None";
    /**
     * Get, search and update tags for data queries, each set to a distinct string.
     */
    public static final String GET_CMD_DATA_TYPE = "GetCmd_DataType";
    public static final String GET_CMD_ALL = "GetCmd_All";
    public static final String GET_CMD_UPLOAD = "GetCmd_Upload";
    public static final String GET_CMD_FIRST_LAST_UPLOAD_DATA = "GetCmd_first_last_upload_data";
    public static final String GET_CMD_LAST_DATA = "GetCmd_last_data";
    public static final String GET_CMD_LAST_DATA_TO_FIRST_DATA = "GetCmd_last_data_fist_data";
    public static final String GET_CMD_EXACTLY_TIME = "GetCmd_Exactly_Time";
    public static final String GET_CMD_ALL_UPLOAD = "GetCmd_All_Upload";
    public static final String SEARCH_DATA_TYPE ="SearchDataType";
    public static final String UPDATE_CMD_UPLOAD_BY_TIME = "UpdateCmd_Upload_by_time";
    public static final String UPDATE_CMD_ALL_UPLOAD = "UpdateCmd_All_Upload";

    /**
     * Model identifiers, with the three user-facing display names that follow.
     */
    public static final String MODEL_ID_A04 = "HC-A04";
    public static final String MODEL_ID_A05 = "HC-A05";
    public static final String MODEL_ID_A01B = "HC-A01B";
    public static final String DISPLAY_NORMAL = "VivoWatch";
    public static final String DISPLAY_SP   = "VivoWatch SP";
    public static final String DISPLAY_BP   = "VivoWatch BP";
    /**
     * Category numbers: handwriting is 0 and the second watch generation is 2.
     */
    public static final int DeviceCategory_VIVOWATCH_02 = 2;
    public static final int DeviceCategory_HANDWRITING = 0;

        /**
         * Handwriting tables, paired with DATABASE_NAME_HANDWRITING above.
         */
        public static final String TABLE_NAME_HANDWRITING            = "_TableNameHandwriting_Daily";
        public static final String TABLE_NAME_HANDWRITING_MEDICATION_TIME  = "_TableNameHandwriting_MedicationTime";

    /**
     * Tables for the first watch generation, paired with DATABASE_NAME_DAILY01.
     */
    public static final String TABLE_NAME_DAILY01                                    = "_TableName01_Daily";
    public static final String TABLE_NAME_GPS01                                    = "_TableName01_GPS";
}
