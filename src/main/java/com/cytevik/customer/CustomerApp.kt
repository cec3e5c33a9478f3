package com.cytevik.customer

import android.app.Application

/**
 * The application: creates at start what the screens use.
 */
class CustomerApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @JvmStatic
        lateinit var instance: CustomerApp
            private set
    }
}
