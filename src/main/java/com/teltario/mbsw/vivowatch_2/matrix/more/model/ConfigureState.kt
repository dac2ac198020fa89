/*
 * Lists the states a DeviceConfigureEvent can carry: device lookups, commands, GATT changes and
 * battery notices.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.model

enum class ConfigureState {
    REPOSITORY_GET_DEVICE_INFORMATION,
    COMMAND_GET_DEVICE_BATTERY,
    COMMAND_GET_DEVICE_CONFIGURE,
    COMMAND_GET_DEVICE_SERIAL_NUMBER,
    COMMAND_SET_LANGUAGE,
    GATT_SERVICES_SUBSCRIBED,
    GATT_DISCONNECT,
    NOTIFY_BY_BATTERY
}
