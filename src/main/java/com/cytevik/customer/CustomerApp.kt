/*
 * Builds the app's shared backend services once per process and hands them to
 * MembershipSelectionFragment. onCreate publishes the instance, starts WorkManager and points
 * FormResponseService at the same base_url that Retrofit uses. The backend chain is lazy: the
 * first read of bookingRepository creates fitnessApi, which creates the single Retrofit. The
 * fragment is served by androidInjector, which builds or reuses its ClassMembershipViewModel on
 * that repository and fills two more fields from AppGlobals.
 */
package com.cytevik.customer

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.cytevik.customer.fitnessmodule.api.FitnessApiService
import com.cytevik.customer.fitnessmodule.repository.BookingRepository
import com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership.ClassMembershipViewModel
import com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership.MembershipSelectionFragment
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.FormResponseService
import com.cytevik.ivjoint.R
import dagger.android.AndroidInjector
import dagger.android.HasAndroidInjector
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The application: creates at start what the screens use.
 */
class CustomerApp : Application(), HasAndroidInjector {

    /** Retrofit (Gson) at the base_url resource: the backend's clients are made from it. */
    val retrofit: Retrofit by lazy {
        // Read lazily, so base_url is resolved on first backend use. A base_url without a trailing
        // slash makes Retrofit's builder throw.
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
        FormResponseService.init(getString(R.string.base_url))
    }

    /** dagger-android's injector, written by hand: MembershipSelectionFragment's view model (on the repository) and globals. */
    override fun androidInjector() = AndroidInjector<Any> { target ->
        if (target is MembershipSelectionFragment) {
            // ViewModelProvider returns the model already in the fragment's store when there is
            // one, so the factory runs only on the first injection and a recreated fragment keeps
            // its model.
            target.viewModel = ViewModelProvider(target, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>) = ClassMembershipViewModel(bookingRepository) as T
            }).get(ClassMembershipViewModel::class.java)
            target.viewModelFactory = AppGlobals.getInstance()
            target.preferences = AppGlobals.getInstance()
        }
    }

    companion object {
        @JvmStatic
        lateinit var instance: CustomerApp
            /**
             * Only onCreate assigns it, and reading it before then throws.
             */
            private set
    }
}
