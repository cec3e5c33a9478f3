/*
 * Exercises the CommonUtilsNew singleton's location check-in prompt, its elapsed-seconds timer,
 * its WorkManager reminders and isSameDay. Each test starts signed in with location granted, with
 * a stored user name and centre name that the prompt text uses, and with MainActivity built after
 * that state is in place. Time moves only through idleFor on Robolectric's main looper, and
 * position only through userAt, so polling runs exactly as far as a test advances it.
 */
package com.cytevik.customer.utils

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.cytevik.customer.CustomerApp
import com.cytevik.customer.events.MapViewSuccessEvent
import com.cytevik.customer.fitnessmodule.ui.await
import com.cytevik.customer.fitnessmodule.ui.signIn
import com.cytevik.customer.models.appointment.AppointmentGroupWebstore
import com.cytevik.customer.models.appointment.CenterDetails
import com.cytevik.customer.models.center.CenterResponse
import com.cytevik.customer.screen.main.MainActivity
import com.cytevik.ivjoint.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CommonUtilsNewTest {

    private val app = ApplicationProvider.getApplicationContext<CustomerApp>()
    /**
     * There is one instance for the whole process, so start zeroes elapsedSeconds and stop cancels
     * its timers; a timer left running would tick into the next test.
     */
    private val utils = CommonUtilsNew.getInstance()
    private val interval = Duration.ofMillis(Constants.LOCATION_UPDATE_INTERVAL)
    private lateinit var activity: Activity

    /**
     * Registered and unregistered within one test, so the default EventBus keeps no subscriber
     * afterwards.
     */
    class MapViewEvents {
        val received = mutableListOf<MapViewSuccessEvent>()
        @Subscribe fun on(event: MapViewSuccessEvent) { received.add(event) }
    }

    /** Signed in as a user would be, location allowed, on the app's screen. */
    @Before
    fun start() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        loggedIn(true)
        AppGlobals.getInstance().centerNew = CenterResponse().apply { name = "Riverside Studio" }
        // AppGlobals is process-wide, so whatever the screens read from it is set or cleared here.
        AppGlobals.getInstance().organizationCatalogSettingsResponse = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        utils.elapsedSeconds = 0
    }

    @After
    fun stop() = utils.cancelTimers()

    private fun loggedIn(on: Boolean) = app.getSharedPreferences(Analytics2.PREFS_NAME, Context.MODE_PRIVATE).edit()
        .putBoolean("is_loggedin", on).putString("user_name", "Dana").commit()

    /** The fix the device would give, [metres] north of the centre. */
    private fun userAt(metres: Double?) = AppGlobals.getInstance().setCurrentLocation(metres?.let {
        // About 111,250 m per degree of latitude: 40 m gives about 52.52 + 0.00036 = 52.52036. A
        // null clears the fix.
        Location("fused").apply { latitude = 52.52 + it / 111_250.0; longitude = 13.405 }
    })

    /**
     * The centre sits at userAt's origin, so the distance checked against the radius is exactly
     * the metres given.
     */
    private fun appointment(id: String, radius: Int? = 100) = AppointmentGroupWebstore(id, CenterDetails().apply {
        selfCheckinRadius = radius; latitude = 52.52; longitude = 13.405
    })

    /**
     * Advances the paused main looper by d and runs whatever falls due; ZERO runs only what is
     * already queued.
     */
    private fun idleFor(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    /**
     * Counts every dialog shown so far, dismissed or not, so an unchanged count means no new
     * prompt appeared.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().size

    @Test
    fun insideTheRadiusPromptsOnceAndOkGoesToTheMap() {
        val events = MapViewEvents().also { EventBus.getDefault().register(it) }
        // an appointment prompted in an earlier run of the app
        Analytics2.getInstance().putStringSet("beacon_recent_center_id", setOf("grp-earlier"))
        userAt(40.0)
        utils.scheduleCheckin(activity, appointment("grp-near"))
        idleFor(Duration.ZERO)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.app_level_checkin_message, "Dana", "Riverside Studio"),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The prompted id joins the stored set, and the earlier id stays in it.
        assertEquals(setOf("grp-earlier", "grp-near"), Analytics2.getInstance().getStringSet("beacon_recent_center_id", emptySet()))
        // Two more intervals bring no second dialog and no counting, so polling ended with the
        // prompt.
        idleFor(interval.multipliedBy(2))
        assertEquals("polling stopped", 1, dialogs())
        assertEquals(0, utils.elapsedSeconds)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(Duration.ZERO)
        assertEquals(1, events.received.size)
        assertTrue(Analytics.events.any { it.first == AnalyticsEvents.GO_MAPVIEW_SUCCESS.eventName })
        EventBus.getDefault().unregister(events)

        // The test expects no prompt for either id, since both are in beacon_recent_center_id by
        // now.
        utils.scheduleCheckin(activity, appointment("grp-near"))
        idleFor(interval)
        utils.requestLocationCheckin(activity, appointment("grp-earlier"))
        idleFor(Duration.ZERO)
        assertEquals(1, dialogs())
    }

    @Test
    fun outsideTheRadiusTheTimerCountsUntilCancelledAndLoggedOutStopsPolling() {
        userAt(150.0)
        utils.scheduleCheckin(activity, appointment("grp-far"))
        idleFor(Duration.ofSeconds(3))
        assertEquals(0, dialogs())
        // Pins the counter at 4 after exactly 3 s of looper time.
        assertEquals(4, utils.elapsedSeconds)

        utils.cancelTimers()
        userAt(40.0)
        idleFor(interval.multipliedBy(2))
        assertEquals(0, dialogs())
        assertEquals(4, utils.elapsedSeconds)

        // While logged out, scheduleCheckin leaves timerRunnable null and shows nothing.
        loggedIn(false)
        utils.scheduleCheckin(activity, appointment("grp-logged-out"))
        idleFor(interval.multipliedBy(2))
        assertEquals(0, dialogs())
        assertNull(utils.timerRunnable)
        assertEquals(4, utils.elapsedSeconds)
    }

    @Test
    fun radiusRules() {
        userAt(40.0)
        // The centre's own 30 m radius applies, so 40 m away gives no prompt. A centre without a
        // radius gets the default, which includes 40 m.
        utils.requestLocationCheckin(activity, appointment("grp-own-radius", radius = 30))
        idleFor(Duration.ZERO)
        assertEquals("the centre's own radius applies", 0, dialogs())
        utils.requestLocationCheckin(activity, appointment("grp-default-radius", radius = null))
        idleFor(Duration.ZERO)
        assertEquals("the default radius applies", 1, dialogs())

        // A missing fix gives no prompt. Neither does the map screen being current, which also
        // keeps the id out of the set; that name is reset afterwards because AppGlobals outlives
        // the test.
        userAt(null)
        utils.requestLocationCheckin(activity, appointment("grp-no-fix"))
        userAt(40.0)
        AppGlobals.getInstance().activityNameDetail = "com.cytevik.customer.screen.map.CytevikGoMapActivity"
        utils.requestLocationCheckin(activity, appointment("grp-on-map"))
        idleFor(Duration.ZERO)
        assertEquals(1, dialogs())
        assertFalse(Analytics2.getInstance().getStringSet("beacon_recent_center_id", emptySet()).contains("grp-on-map"))
        AppGlobals.getInstance().activityNameDetail = ""
    }

    /**
     * singleOrNull gives null for no match or for several, so each tag must name exactly one piece
     * of work.
     */
    private fun work(tag: String) = await { WorkManager.getInstance(app).getWorkInfosByTag(tag).get().singleOrNull() }

    @Test
    fun reminderPostsItsBodyWhenItsJobRuns() {
        val delay = Duration.ofMinutes(30)
        val tag = "grp-7" + Constants.FIRST_NOTIFICATION_TAG_SUFFIX
        utils.scheduleNotification(delay.toMillis(), tag, "Your Pilates class starts in 30 minutes", "grp-7")
        val id = work(tag).id.toString()
        // The JobScheduler job that WorkManager created is found through the work id in its
        // extras.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs
            .single { it.extras.getString("EXTRA_WORK_SPEC_ID") == id }
        // Allows up to 10 s less than the delay, for the time spent between scheduling and this
        // check.
        assertTrue(job.minLatencyMillis in delay.toMillis() - 10_000..delay.toMillis())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(notifications.allNotifications.isEmpty())

        // once the latency has passed JobScheduler starts the job: SystemJobService hands its work id to WorkManager
        WorkManagerImpl.getInstance(app).startWork(id)
        val posted = await { notifications.allNotifications.firstOrNull() }
        assertEquals("Your Pilates class starts in 30 minutes", shadowOf(posted).contentText)
        assertEquals(WorkInfo.State.SUCCEEDED, work(tag).state)
    }

    @Test
    fun cancelNotificationsCancelsBothRemindersOfTheGroupOnly() {
        // Two reminders of grp-8, one of grp-9 and the bare id are all scheduled with grp-8 as the
        // last argument. Only the first two end up cancelled, so cancelling goes by id plus
        // suffix, not by that argument.
        val tags = listOf("grp-8" + Constants.FIRST_NOTIFICATION_TAG_SUFFIX, "grp-8" + Constants.SECOND_NOTIFICATION_TAG_SUFFIX,
            "grp-9" + Constants.FIRST_NOTIFICATION_TAG_SUFFIX, "grp-8")
        // An hour ahead, so none of them can run during the test.
        tags.forEach { utils.scheduleNotification(3_600_000, it, "Reminder", "grp-8") }
        utils.cancelNotifications("grp-8")
        // Waits for the cancel to reach one of the cancelled tags before reading all four states.
        await { work(tags[1]).state.takeIf { it == WorkInfo.State.CANCELLED } }
        assertEquals(listOf(WorkInfo.State.CANCELLED, WorkInfo.State.CANCELLED, WorkInfo.State.ENQUEUED, WorkInfo.State.ENQUEUED),
            tags.map { work(it).state })
    }

    @Test
    fun isSameDay() {
        // Only year through minute are set. Seconds and milliseconds stay from now, which cannot
        // move either time across midnight here.
        fun at(day: Int, hour: Int, minute: Int) = Calendar.getInstance().apply { set(2026, Calendar.MARCH, day, hour, minute) }.time
        assertTrue(utils.isSameDay(at(5, 0, 5), at(5, 23, 55)))
        assertFalse(utils.isSameDay(at(5, 23, 55), at(6, 0, 5)))
    }
}
