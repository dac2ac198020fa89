/*
 * Receives a DownloadResult; FWSyncher calls it on the download thread.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

interface FwDownloadListener {
    fun onResult(result: DownloadResult)
}
