/*
 * Keeps a static reference to the application so any code can get its context through
 * applicationContext(), and starts LaunchService when the process is created.
 */
package com.teltario.mbsw.vivowatch_2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.multidex.MultiDexApplication

import com.teltario.mbsw.vivowatch_2.kotlin.LaunchService

import kotlin.jvm.JvmStatic

class MainApplication : MultiDexApplication() {

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        val intent = Intent(applicationContext(), LaunchService::class.java)
        // From API 26 a background app must start services with startForegroundService, and that
        // service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.startForegroundService(intent)
        } else {
            startService(intent)
        }
        Log.d("MainApplication", "Application created")

    }

    companion object {
        private var instance: Application? = null

        @JvmStatic
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }
}
