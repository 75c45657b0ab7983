/*
 * Application subclass that initializes analytics once, when the process starts.
 */
package com.lorretra.antar

import android.app.Application

import com.lorretra.antar.utilities.AnalyticsManager

class AntarApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AnalyticsManager.initialize(this)
    }
}
