/*
 * Pairs a download outcome with the fetched bytes; data is null unless a response body was read.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

data class DownloadResult(val result: Result, val data: ByteArray? = null)
