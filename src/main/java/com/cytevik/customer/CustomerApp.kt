package com.cytevik.customer

import android.app.Application
import com.cytevik.customer.utils.FormResponseService
import com.cytevik.ivjoint.R

/**
 * The application: creates at start what the screens use.
 */
class CustomerApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        FormResponseService.init(getString(R.string.base_url))
    }

    companion object {
        @JvmStatic
        lateinit var instance: CustomerApp
            private set
    }
}
