/*
 * Starts Koin once per process with the application context and appModule, so later koinInject and
 * GlobalContext lookups can resolve.
 */
package com.evsavel.everdialer.by.svhp

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class DialerApp : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@DialerApp)
            modules(appModule)
        }
    }
}
