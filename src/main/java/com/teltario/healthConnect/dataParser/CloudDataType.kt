/*
 * Lists the categories of data the cloud connector can handle.
 */
package com.teltario.healthConnect.dataParser

enum class CloudDataType {
    HISTORIC,
    EXERCISE,
    BLOOD_PRESSURE,
    GLUCOSE,
    WEIGHT,
    ECG_PPG,
    SLEEP_SUMMARY,
    Calibration;
}
