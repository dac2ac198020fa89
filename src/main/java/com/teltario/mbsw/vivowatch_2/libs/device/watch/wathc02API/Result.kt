/*
 * Outcome states carried by DataTransferResult, including an in-progress PROGRESS state.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

enum class Result{SUCCESS, FAIL, CANCEL, PROGRESS, NONE}
