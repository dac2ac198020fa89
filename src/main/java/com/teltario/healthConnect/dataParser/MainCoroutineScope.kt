/*
 * Provides a coroutine scope whose context is mainContext plus its own Job, so that onDestroy
 * cancels the coroutines launched in it.
 */
package com.teltario.healthConnect.dataParser

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class MainCoroutineScope() : CoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = mainContext + job

    fun onDestroy() = job.cancel()
}
