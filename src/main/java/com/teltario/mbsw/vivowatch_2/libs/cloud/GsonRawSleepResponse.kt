/*
 * Gson target for a response that pairs a status code with a list of SleepSummaryRawData records.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.teltario.healthConnect.dataParser.SleepSummaryRawData
import com.google.gson.annotations.SerializedName

/**
 * The status code is kept as a string, and an absent data key leaves an empty list.
 */
data class GsonRawSleepResponse(
    @SerializedName("status_code")
    var statusCode: String = "",
    @SerializedName("data")
    var data: ArrayList<SleepSummaryRawData> = java.util.ArrayList()
)
