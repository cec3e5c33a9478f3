package com.cytevik.customer

import android.app.Application
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cytevik.customer.fitnessmodule.a.FitnessApiService
import com.cytevik.customer.fitnessmodule.e.BookingRepository
import com.cytevik.ivjoint.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The application: creates at start what the screens use.
 */
class CustomerApp : Application() {

    /** Retrofit (Gson) at the base_url resource: the backend's clients are made from it. */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(getString(R.string.base_url)).addConverterFactory(GsonConverterFactory.create()).build()
    }
    val fitnessApi: FitnessApiService by lazy { retrofit.create(FitnessApiService::class.java) }
    val bookingRepository by lazy { BookingRepository(fitnessApi) }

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
