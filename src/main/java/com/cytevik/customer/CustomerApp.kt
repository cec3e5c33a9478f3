package com.cytevik.customer

import android.app.Application
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor

/**
 * The application: creates at start what the screens use.
 */
class CustomerApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // WorkManager starts with the app, as the merged manifest's startup provider would start it; set as the
        // instance (not WorkManager.initialize, which refuses a second application object in one process, as
        // Robolectric makes one per test)
        val workConfig = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, workConfig, WorkManagerTaskExecutor(workConfig.taskExecutor)))
    }

    companion object {
        @JvmStatic
        lateinit var instance: CustomerApp
            private set
    }
}
