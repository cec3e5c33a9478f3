/*
 * Keeps one shared instance that polls for a location check-in on the calling thread's Handler
 * while the user is logged in. Each poll asks the fused provider for one high-accuracy fix and
 * checks the stored location against the appointment's center. Inside the radius, it shows a
 * check-in dialog once per appointment group, recording shown groups in a persisted string set.
 * Otherwise it restarts a one-second counter that measures time since the last fix. The instance
 * also enqueues and cancels tagged WorkManager notification jobs.
 */
package com.cytevik.customer.utils

import android.content.Context
import android.location.Location
import android.os.Handler
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.cytevik.customer.events.MapViewSuccessEvent
import com.cytevik.customer.models.appointment.AppointmentGroupWebstore
import com.cytevik.customer.utils.analytics.EventTracker
import com.cytevik.ivjoint.R
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

class CommonUtilsNew {

    private val tag = CommonUtilsNew::class.java.simpleName

    /**
     * The Handler and Runnable pair drives the check-in poll; both are nulled by cancelTimers, so
     * the next scheduleCheckin call builds a fresh loop.
     */
    private var locationHandler: Handler? = null
    private var locationRunnable: Runnable? = null

    var timerHandler: Handler? = null
        private set
    var timerRunnable: Runnable? = null
        private set

    /**
     * Delay in milliseconds between polls of the check-in loop.
     */
    private var updateInterval: Long = Constants.LOCATION_UPDATE_INTERVAL
    /**
     * Reset to 0 by every non-null location fix and increased by one each second by the elapsed
     * timer.
     */
    var elapsedSeconds: Int = 0
    /**
     * In-memory copy of the persisted set of appointment group ids that already got the check-in
     * dialog.
     */
    private var recentCenterIds: MutableSet<String?> = LinkedHashSet()

    companion object {
        private var instance: CommonUtilsNew? = null

        @JvmStatic
        fun getInstance(): CommonUtilsNew {
            if (instance == null) {
                synchronized(this) {
                    instance = CommonUtilsNew()
                }
            }
            return instance as CommonUtilsNew
        }
    }

    /**
     * Compares day, month and year as text in the default time zone, so two times on the same
     * calendar day give identical strings and return true whatever their hours.
     */
    fun isSameDay(firstDate: Date, secondDate: Date): Boolean {
        val fmt = SimpleDateFormat("d-M-yyyy")
        return fmt.format(firstDate).equals(fmt.format(secondDate))
    }

    fun isCustomBuild(): Boolean {
        return "com.example.clientapp".contains("sampleclient") ||
                "com.example.clientapp".contains("com.example.queue")
    }

    // Polls the location check-in while the user stays logged in.
    fun scheduleCheckin(context: Context, appointmentGroupWebStore: AppointmentGroupWebstore) {
        // While a loop already exists, the call returns without change, and the loop keeps the
        // context and appointment captured when it was created.
        if (locationHandler == null) locationHandler = Handler()
        if (locationRunnable == null) {
            locationRunnable = object : Runnable {
                override fun run() {
                    if (Analytics2.getInstance().getBoolean("is_loggedin", false)) {
                        requestLocationCheckin(context, appointmentGroupWebStore)
                        // The runnable reposts itself after updateInterval, so polling continues
                        // until the user is logged out, and then cancelTimers stops both loops.
                        locationHandler?.postDelayed(locationRunnable, updateInterval)
                    } else cancelTimers()
                }
            }
            locationHandler?.post(locationRunnable)
        }
    }

    fun requestLocationCheckin(context: Context, appointment: AppointmentGroupWebstore) {
        if (AppUtils.hasLocationPermission(context)) {
            val locationRequest: LocationRequest = LocationRequest.create()
            locationRequest.setInterval(Constants.LOCATION_UPDATE_INTERVAL)
            // One update only, so the callback below runs at most once per request.
            locationRequest.setNumUpdates(1)
            locationRequest.setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            val locationCallback: LocationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    for (location in locationResult.locations) {
                        if (location != null) {
                            AppGlobals.getInstance().setCurrentLocation(location)
                            elapsedSeconds = 0
                        }
                    }
                }
            }
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationCallback, null)
            // The fix requested above arrives asynchronously, so the radius check below uses
            // whatever location was stored before this call. The whole check is skipped while the
            // current activity name contains the map screen name.
            if (!isOnMapActivity) {
                val recentCenterIds = Analytics2.getInstance().getStringSet("beacon_recent_center_id", HashSet<String?>())
                if (isWithinCheckinRadius(appointment) && !recentCenterIds.contains(appointment.appointmentGroupId)) {
                    // Merges the stored set with this group id and writes it back, so this group
                    // does not get the dialog again.
                    this.recentCenterIds = (recentCenterIds + appointment.appointmentGroupId).toMutableSet()
                    Analytics2.getInstance().putStringSet("beacon_recent_center_id",this.recentCenterIds)
                    // Stops both the poll and the counter before the dialog, so no further
                    // check-ins run until scheduleCheckin is called again.
                    cancelTimers()
                    showCheckinDialog(context)
                } else {
                    startElapsedTimer(context)
                }
            }
        }
    }

    private fun showCheckinDialog(context: Context) {
        val msg = String.format(context.getString(R.string.app_level_checkin_message), SessionData.getCustomerName(), SessionData.getCenterName())
        // The callback receives true when the user picks the OK option, and only that case records
        // the map view success.
        DialogUtils.showConfirmDialog(context, msg, context.getString(R.string.ok_lable),
            context.getString(R.string.cacel)) { isOnViewOnMap ->
            if (isOnViewOnMap) {
                trackMapViewSuccess()
            }
        }
    }

    private val isOnMapActivity: Boolean
        get() {
            val appGlobals = AppGlobals.getInstance()
            val currentActivityName = appGlobals.getActivityNameDetail()
            return currentActivityName.contains("CytevikGoMapActivity")
        }

    /**
     * Records the event with two analytics trackers, then posts MapViewSuccessEvent on the default
     * EventBus for any subscribers.
     */
    private fun trackMapViewSuccess() {
        EventTracker.getInstance().trackEvent("Example Go Mapview Success", "Example Go Mapview")
        Analytics.logEvent(AnalyticsEvents.GO_MAPVIEW_SUCCESS.eventName, HashMap<String, String?>())
        EventBus.getDefault().post(MapViewSuccessEvent())
    }

    /**
     * Returns false when the center details or the stored current location are null.
     */
    private fun isWithinCheckinRadius(webstore: AppointmentGroupWebstore): Boolean {
        var isWithinRadius = false
        val details = webstore.centerDetails
        if (details != null) {
            // Falls back to the default radius when the center has none set.
            val checkinRadius = if (details.getSelfCheckinRadius() != null) details.getSelfCheckinRadius() else Constants.DEFAULT_CHECKIN_RADIUS
            val centerLoc: Location = Location("location_provider")
            centerLoc.latitude = details.getLatitude()
            centerLoc.longitude = details.getLongitude()
            val currentLoc: Location? = AppGlobals.getInstance().getCurrentLocation()
            if (currentLoc != null) {
                val distanceInM: Float = AppUtils.distanceBetween(currentLoc,centerLoc)
                // Strict comparison: with a radius of 100, a distance of 99.5 m is inside, while
                // exactly 100 m is not.
                if (distanceInM < checkinRadius) {
                    isWithinRadius = true
                }
            }
        }
        return isWithinRadius
    }

    fun startElapsedTimer(context: Context) {
        // Removes the previous counter's callback before replacing it, so only one one-second
        // chain runs on the handler.
        if (timerRunnable != null) timerHandler?.removeCallbacks(timerRunnable as Runnable)
        if (timerHandler == null) timerHandler = Handler()
        timerRunnable =  object : Runnable {
            override fun run() {
                elapsedSeconds++
                showLastUpdated(elapsedSeconds.toLong(), context)
                timerHandler?.postDelayed(timerRunnable, 1000L)
            }
        }
        timerHandler?.post(timerRunnable as Runnable)
    }

    private fun showLastUpdated(elapsed: Long, context: Context) {
        // Splits whole seconds into minutes and remainder, for example 125 gives 2 and 5, which
        // fills the text as "2:5 mins", while 45 gives "45 secs".
        val minutes = elapsed / 60
        val seconds = elapsed - minutes * 60
        if (minutes > 0) String.format(context.resources.getString(R.string.location_last_updated), "$minutes:$seconds" + " mins") else String.format(context.resources.getString(R.string.location_last_updated), "$seconds secs")
    }

    fun cancelTimers() {
        // Each loop is stopped only if both its handler and runnable exist; nulling them lets a
        // later call create new ones.
        if (locationRunnable != null && locationHandler != null) {
            locationHandler!!.removeCallbacks(locationRunnable as Runnable)
            locationHandler = null
            locationRunnable = null
        }
        if (timerRunnable != null && timerHandler != null) {
            timerHandler!!.removeCallbacks(timerRunnable as Runnable)
            timerHandler = null
            timerRunnable = null
        }
    }

    /**
     * The body and group id go to the NotificationSchedule worker as input data under those keys,
     * and the job waits delay milliseconds before it runs.
     */
    fun scheduleNotification(delay: Long, tag: String, body: String, apptmentGroupID: String) {
        val inputData: Data = Data.Builder()
                .putString("body", body)
                .putString("apptmentGroupID", apptmentGroupID)
                .build()

        val notificationWork = OneTimeWorkRequest.Builder(NotificationSchedule::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder()
                    .setTriggerContentUpdateDelay(1, TimeUnit.MILLISECONDS)
                        .build())
                .setInputData(inputData)
                .addTag(tag)
                .build()

        WorkManager.getInstance().enqueue(notificationWork)

    }

    fun cancelNotifications(appointmentGrpId: String) {
        // Cancels both of the group's notification tags, so any pending jobs with either tag are
        // cancelled.
        WorkManager.getInstance().cancelAllWorkByTag(appointmentGrpId + Constants.FIRST_NOTIFICATION_TAG_SUFFIX)
        WorkManager.getInstance().cancelAllWorkByTag(appointmentGrpId + Constants.SECOND_NOTIFICATION_TAG_SUFFIX)
    }

    fun isTrackingDisabled(): Boolean {
        return false
    }

}
