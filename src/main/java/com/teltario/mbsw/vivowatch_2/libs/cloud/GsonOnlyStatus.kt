/*
 * Holds only a status string from a JSON object, empty when the key is absent.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.google.gson.annotations.SerializedName

data class GsonOnlyStatus(
		@SerializedName("status")
		var status: String = ""
)
