/*
 * Drives BookedClassViewModel against the backend stub after signIn. Bookings are created first
 * through the schedule and workshop view models, so the booked list has something to show. Results
 * are read by polling the view model's LiveData with await. load clears bookedClasses before
 * reloading, so the poll cannot return an earlier list. Tests cover listing and cancelling,
 * check-in and its undo (including refused and failed calls), cancelling a workshop registration,
 * and loading a centre through FormResponseService.ResultListener.
 */
package com.cytevik.customer.fitnessmodule.ui.bookedclasses

import android.os.Looper
import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.ui.await
import com.cytevik.customer.fitnessmodule.ui.scheduleclass.ScheduleClassViewModel
import com.cytevik.customer.fitnessmodule.ui.signIn
import com.cytevik.customer.fitnessmodule.ui.workshop.ScheduleWorkshopViewModel
import com.cytevik.customer.models.center.CenterResponse
import com.cytevik.customer.utils.Analytics2
import com.cytevik.customer.utils.FormResponseService
import com.cytevik.stub.BackendStub
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookedClassViewModelTest {

    private lateinit var viewModel: BookedClassViewModel
    private lateinit var userId: String

    @Before
    fun start() {
        BackendStub.start(BackendStub.DEFAULT_PORT)
        signIn()
        // The member id signIn stored; loadPastClasses is asked for this member's bookings.
        userId = Analytics2.getInstance().getString("user_id", "")!!
        viewModel = BookedClassViewModel(CustomerApp.instance.bookingRepository)
    }

    @After
    fun stop() = BackendStub.stop()

    /** Books sessions of today's centre-1 schedule through the schedule screen's view model; their ids. */
    private fun bookSessions(count: Int): List<Int> {
        // Prepared with loadOrganizationInfo before any schedule call, the same way its own tests
        // prepare it.
        val schedule = ScheduleClassViewModel(CustomerApp.instance.bookingRepository).apply { loadOrganizationInfo() }
        val day = LocalDate.now().atStartOfDay()
        schedule.getTrainingSchedules(day.toString(), day.plusDays(1).toString())
        // Only sessions with free slots are taken, since a full session is refused. Each booking
        // is awaited by matching the result's session id, so an earlier booking's result is not
        // mistaken for it.
        return await(schedule.trainingSchedules)!!.sessions!!.filter { it.freeSlots > 0 }.take(count).map {
            schedule.bookSession(it.id)
            assertTrue(await(schedule.bookingResult) { r -> r?.sessionResponse?.id == it.id }!!.isSuccess())
            it.id
        }
    }

    private fun load() = viewModel.run {
        // Clearing first makes await wait for the new answer instead of returning the list already
        // held.
        bookedClasses.value = null
        loadPastClasses(userId, null)
        await(bookedClasses)!!.classes!!
    }

    @Test
    fun bookedClassesAreListedAndACancelledOneIsGone() {
        val booked = bookSessions(2)
        val classes = load()
        // List equality also checks order: the bookings come back in the order they were made.
        assertEquals(booked, classes.map { it.sessionId })
        assertTrue(classes.all { it.status == "Booked" && it.type == 1 })
        assertFalse(viewModel.getLoading().value!!)

        viewModel.cancelSession(classes[0].id)
        // After cancelling the first booking, only the second remains on reload.
        assertTrue(await(viewModel.cancelResult)!!.isSuccess())
        assertEquals(listOf(booked[1]), load().map { it.sessionId })
    }

    @Test
    fun checkInAndUndoChangeTheBooking() {
        val registration = bookSessions(1).let { load().single() }
        viewModel.callClassCheckIn(RuntimeEnvironment.getApplication(), registration.id, 501)
        val checkIn = await(viewModel.checkInResult)!!
        assertTrue(checkIn.success)
        // The check-in reference is derived from the registration id: registration 7 would give
        // "CI-7".
        assertEquals("CI-${registration.id}", checkIn.checkInRef)
        assertTrue(load().single().checkedIn)

        viewModel.callClassUndoCheckIn(RuntimeEnvironment.getApplication(), registration.id, 501, checkIn.checkInRef)
        assertTrue(await(viewModel.undoCheckInResult)!!.success)
        assertFalse(load().single().checkedIn)

        // the stub's refusal is published as it came; a failed call as -1 with the app's message
        viewModel.callClassUndoCheckIn(RuntimeEnvironment.getApplication(), registration.id, 501, null)
        // The predicate waits for an errorInfo, because undoCheckInResult still holds the earlier
        // successful undo.
        assertEquals(409, await(viewModel.undoCheckInResult) { it?.errorInfo != null }!!.errorInfo!!.code)
        // With the stub stopped, the next call fails at the connection, which exercises the -1
        // path.
        BackendStub.stop()
        viewModel.callClassCheckIn(RuntimeEnvironment.getApplication(), registration.id, 501)
        // checkInResult still holds the earlier success, so the wait is for code -1 specifically.
        val failed = await(viewModel.checkInResult) { it?.errorInfo?.code == -1 }!!.errorInfo!!
        assertEquals("Something went wrong. Please try again.", failed.message)
        viewModel.loadPastClasses(userId, null)
        // With the backend gone, loading past classes ends with completed false and loading
        // switched off again.
        assertFalse(await(viewModel.getCompleted())!!)
        assertFalse(viewModel.getLoading().value!!)
    }

    @Test
    fun cancellingAWorkshopRegistration() {
        val workshops = ScheduleWorkshopViewModel(CustomerApp.instance.bookingRepository).apply { loadIdentifiers() }
        workshops.bookWorkshop(310, null)
        assertEquals(1, await(workshops.bookResult)!!.workshopInfo!!.registrationStatus)
        val registration = load().single()
        assertEquals(310, registration.workshopId)

        viewModel.cancelWorkshop(310, registration.id)
        val result = await(viewModel.workshopResult)!!
        assertNull(result.errorInfo)
        // A cancelled workshop registration comes back with no registrationStatus and drops out of
        // the booked list.
        assertNull(result.workshopInfo!!.registrationStatus)
        assertTrue(load().isEmpty())
    }

    @Test
    fun centreReachesTheListenerAndAnUnknownOneItsError() {
        val loaded = ArrayList<String>()
        val listener = object : FormResponseService.ResultListener {
            override fun onCenterLoaded(centerResponse: CenterResponse?) { loaded.add(centerResponse!!.name) }
            override fun onError() { loaded.add("error") }
        }
        // The two loads run at the same time, so the results are compared as a set rather than in
        // order.
        viewModel.loadCenter("2", listener)
        viewModel.loadCenter("99", listener)
        // This loop does not fail by itself; if an answer never comes, the assertion below reports
        // it.
        repeat(500) { if (loaded.size < 2) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(setOf("Riverside", "error"), loaded.toSet())
    }
}
