/*
 * Gathers the app's shared constants in one singleton: string keys, default profile values,
 * request codes, notification type numbers and initial values for several settings. Each `const
 * val` is copied into its callers at compile time, so changing a value takes effect only after
 * those callers are rebuilt. `TIMEZONE_FILTER_ARRAY` is the exception: it is a single mutable list
 * shared by all callers.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

object CommonConstants {
    const val SYNC_YEAR = "sync_year"
    const val SYNC_MONTH = "sync_month"
    const val SYNC_DAY = "sync_day"
    const val SYNC_HOUR = "sync_hour"
    const val NEW_DATA_AVAILABLE = "new_data_available"

    const val IS_FROM_SYNC = "isFromSync"
    const val IS_FROM_CLOUD = "isFromCloud"

    const val CHART_HEART_RATE_GAP = 30
    const val CHART_O2X_GAP = 12
    const val YESTERDAY_HISTORIC = "yesterdayHistoric"
    const val DATA_TYPE = "dataType"

    const val BLE_RESPONSE_RESULT = "ble_response_result"
    const val EXERCISE_RECORDS = "exercise_records"

    const val EXERCISE_SUMMARY = "exercise_summary"

    const val HISTORIC_DATA = "historic_data"
    const val SERVER_KEY = "server_key"
    const val SHARE_PREF = "server_key_pref"

    const val SERIAL_NUMBER = "serialNumber"
    const val DAILY_STEPS = "daily_steps"
    const val DAILY_CALORIE = "daily_calorie"

    const val FACE_ID = "face_id"
    const val FACE_LIST = "face_list"

    const val IS_NEED_REFRESH = "isNeedRefresh"
    const val WORLD_CLOCK = "world_clock"

    const val MY_MAX_HEART_RATE = "my_max_heart_rate"

    const val MY_BIRTH_YEAR = "my_birth_year"
    const val MY_BIRTH_MONTH = "my_birth_month"
    const val MY_BIRTH_DAY = "my_birth_day"

    const val MY_GENDER = "my_gender"
    const val MY_HEIGHT = "my_height"
    const val MY_WEIGHT = "my_weight"
    const val MY_WEAR_HAND = "my_wear_hand"
    const val MY_TARGET_STEPS = "my_target_steps"
    const val MY_TARGET_CALORIES = "my_target_calories"


    const val MODEL_ID = "modelId"

    const val QUERY_MILLIS_TIME = "queryMillisTime"

    const val DEFAULT_MAX_HEART_RATE = 10
    /**
     * Each default pairs by name with the `MY_*` key of the same suffix above.
     */
    const val DEFAULT_BIRTH_YEAR = 1989
    const val DEFAULT_BIRTH_MONTH = 1
    const val DEFAULT_BIRTH_DAY = 1
    const val DEFAULT_GENDER = 1
    const val DEFAULT_HEIGHT = 170
    const val DEFAULT_WEIGHT = 65
    const val DEFAULT_WEAR_HAND = 0
    const val DEFAULT_TARGET_STEPS = 8000
    const val DEFAULT_TARGET_CALORIES = 400

    /**
     * A zone ID such as Europe/Paris begins with the "Europe/" entry, while UTC begins with none
     * of these entries.
     */
    val TIMEZONE_FILTER_ARRAY = arrayListOf("Africa/", "America/", "Antarctica/", "Arctic/", "Asia/", "Atlantic/",
            "Australia/", "Europe/", "Indian/", "Pacific/")

    const val CITY_NAME = "city_name"

    /**
     * This is the status-line text, not the number 200, so a check against it must compare
     * strings.
     */
    const val HTTP_STATUS_OK = "200 OK"

    /**
     * NONE is a third state, separate from both SUCCESS and FAIL.
     */
    enum class BleResponseResult {
        SUCCESS, FAIL, NONE
    }

    /**
     * Each code below adds one to this base, giving 60001, 60002 and 60003, all distinct and under
     * 65536.
     */
    const val REQUEST_ENABLE_BLUETOOTH = 60001
    const val REQUEST_ENABLE_GPS = REQUEST_ENABLE_BLUETOOTH + 1
    const val REQUEST_ENABLE_GOOGLE_FIT = REQUEST_ENABLE_BLUETOOTH + 2

    const val CALIBRATION_READY = "calibration_ready"

    const val TIMEZONE_MINUTES = "timezone_minutes"


    // Notification
    const val PASSIVE_NOTIFICATION = 0
    /**
     * These values skip some numbers, so a new type should take one not already listed here.
     */
    const val ACTIVE_NOTIFICATION_BP = 3
    const val ACTIVE_NOTIFICATION_BATTERY = 4
    const val ACTIVE_NOTIFICATION_CALIBRATION = 5
    const val ACTIVE_NOTIFICATION_SPO2 = 6
    const val ACTIVE_NOTIFICATION_BODY_HARMONY = 7
    const val ACTIVE_NOTIFICATION_END_EXERCISE = 8
    const val ACTIVE_NOTIFICATION_FW_UPDATE = 10
    const val ACTIVE_NOTIFICATION_HOURLY_UPDATE = 11


    const val BACKGROUND_O2_PERIOD = 5
    const val BACKGROUND_O2_SWITCH_ON = 1
    const val BACKGROUND_O2_SWITCH_OFF = 0

    //Initialization fields:
    const val DEFAULT_PHYSIOLOGICAL_START_SWITCH = "0"
    /**
     * The "- -" placeholder stands for an unset day count or user ID, while the switches start as
     * the string "0" rather than an integer.
     */
    const val DEFAULT_PHYSIOLOGICAL_START_DAY_BEFORE = "- -"
    const val DEFAULT_PHYSIOLOGICAL_END_SWITCH = "0"
    const val DEFAULT_PHYSIOLOGICAL_END_DAY_BEFORE = "- -"
    const val DEFAULT_USERID = "- -"
    /**
     * The hour has no leading zero, so any parser of this default must accept a single-digit hour.
     */
    const val DEFAULT_REMINDER_TIME = "9:00"
    const val DEFAULT_OVULATION_SWITCH= "0"
    const val DEFAULT_OVULATION_DAY_BEFORE = "- -"




    const val FORCE_SYNC = "force_sync"

}
