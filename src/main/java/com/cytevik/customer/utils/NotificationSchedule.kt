/*
 * A WorkManager worker. Each run first registers the reminder channel, which newer Android
 * versions need before a notification on it can show, then builds and posts one notification. The
 * worker never asks for a retry and never fails: it returns success once notify has been called.
 */
package com.cytevik.customer.utils

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cytevik.ivjoint.R

/**
 * The appointment reminder (WorkManager work): posts a notification whose text is the "body" input.
 */
class NotificationSchedule(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val manager = NotificationManagerCompat.from(applicationContext)
        // Re-creating a channel that already exists leaves it as it is, so registering it on every
        // run is harmless.
        manager.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(applicationContext.getString(R.string.reminder_channel_name)).build())
        // A missing "body" input gives null text, and the notification then shows only the
        // app-name title.
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(applicationContext.getString(R.string.app_name))
            .setContentText(inputData.getString("body"))
            .setAutoCancel(true)
            .build()
        // The id comes from this work request's UUID, so separate requests post separate
        // notifications, while a rerun of the same request replaces its own.
        manager.notify(id.hashCode(), notification)
        return Result.success()
    }

    companion object {
        const val CHANNEL_ID = "appointment_reminders"
    }
}
