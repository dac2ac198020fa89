/*
 * Maps each supported watch variant to its model code string.
 */
package com.teltario.mbsw.vivowatch_2.model

enum class DeviceModel(val model: String) {
    VIVOWATCH_BP("HC-A04"),
    VIVOWATCH_SP("HC-A05")
}
