/*
 * Tests ScheduleClassViewModel against the backend stub, with organisation info loaded after
 * signIn. It covers a three-day schedule window and the instructor, day and class lists derived
 * from it, and booking and cancelling a session with its free-slot count updated. It also covers
 * how refused bookings, unreachable-backend bookings and failed filter loads are published.
 * Results are read by polling LiveData with await, and the session helper picks its fixture
 * session straight from the repository.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass

import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.ui.await
import com.cytevik.customer.fitnessmodule.ui.signIn
import com.cytevik.customer.fitnessmodule.ui.uncaught
import com.cytevik.stub.BackendStub
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleClassViewModelTest {

    /**
     * Midnight today, so each window starts on a day boundary.
     */
    private val today = LocalDate.now().atStartOfDay()
    private lateinit var viewModel: ScheduleClassViewModel

    @Before
    fun start() {
        BackendStub.start(BackendStub.DEFAULT_PORT)
        signIn()
        viewModel = ScheduleClassViewModel(CustomerApp.instance.bookingRepository)
        viewModel.loadOrganizationInfo()
    }

    @After
    fun stopStub() = BackendStub.stop()

    private fun session(free: (Int) -> Boolean) = runBlocking {
        // Asks the repository with only centre and organisation, no window, and takes the first
        // session whose free-slot count passes the test.
        CustomerApp.instance.bookingRepository.getTrainingSchedules("1", "org-1")!!.sessions!!.first { free(it.freeSlots) }
    }

    @Test
    fun schedulesOfAWindowAndTheDefaultWindowArePublishedOnceEach() {
        viewModel.getTrainingSchedules(today.toString(), today.plusDays(3).toString())
        val schedule = await(viewModel.trainingSchedules)!!
        // centre 1 has 48 sessions a day: two pages of 100 whose instructors, classes and days repeat
        assertEquals(144, schedule.sessions!!.size)
        // Distinct ids equal the list size, so merging page 2 added no duplicates.
        assertEquals(144, schedule.sessions!!.map { it.id }.toSet().size)
        assertEquals(5, schedule.instructors!!.size)
        // A window from midnight spanning three days yields exactly today and the next two days,
        // with no fourth day at the end.
        assertEquals(listOf(0L, 1L, 2L).map { today.toLocalDate().plusDays(it).toString() }, schedule.days!!.map { it.day })
        // Classes that repeat across both pages appear once each, giving six entries.
        assertEquals(6, schedule.entries!!.size)
        assertEquals("Power Lift", schedule.entries!!.first { it.id == 102 }.title)
        assertEquals("Morning Flow", schedule.entries!!.first { it.id == 101 }.title)
        assertFalse(viewModel.getLoadingState().value!!)

        viewModel.getFilterData()
        val filter = await(viewModel.filterData)!!
        // The filter data carries the same sessions, in the same order, as the schedule published
        // above.
        assertEquals(schedule.sessions!!.map { it.id }, filter.sessions!!.map { it.id })
    }

    @Test
    fun bookingAndCancellingReloadTheSession() {
        val session = session { it > 0 }
        viewModel.bookSession(session.id)
        val booking = await(viewModel.bookingResult)!!
        assertTrue(booking.isSuccess())
        assertEquals(session.id, booking.sessionResponse.id)
        // Booking takes one free slot, and the reloaded session shows it.
        assertEquals(session.freeSlots - 1, booking.sessionResponse.freeSlots)

        viewModel.cancelSession(booking.registrationId, session.id)
        val cancel = await(viewModel.cancelResult)!!
        assertTrue(cancel.isSuccess())
        // Cancelling returns the slot: the count is back to what it was before booking.
        assertEquals(session.freeSlots, cancel.session.freeSlots)
        assertFalse(viewModel.getLoadingState().value!!)
    }

    @Test
    fun refusedAndFailedBookingsArePublishedAsTheyCame() {
        // A session with no free slots, which the stub refuses with 409.
        val full = session { it == 0 }
        viewModel.bookSession(full.id)
        val refused = await(viewModel.bookingResult)!!
        assertFalse(refused.isSuccess())
        assertEquals(409, refused.error.code)
        assertEquals(0, refused.sessionResponse.freeSlots)

        BackendStub.stop()
        viewModel.bookSession(full.id)
        // Identity comparison waits for a new result object, since await's default non-null test
        // would return the refused one still held.
        val failed = await(viewModel.bookingResult) { it !== refused }!!
        assertFalse(failed.isSuccess())
        assertEquals(-1, failed.error.code)
        // A failed call has no session to reload, so sessionResponse is null.
        assertNull(failed.sessionResponse)
        assertFalse(viewModel.getLoadingState().value!!)

        // the filter load fails the same way, and nothing escapes to crash the app
        assertEquals(emptyList<Throwable>(), uncaught {
            // Anything reaching the thread's handler during the filter load would land in the
            // list, which must stay empty.
            viewModel.getFilterData()
            assertTrue(await(viewModel.getErrorState())!!)
        })
        assertFalse(viewModel.getLoadingState().value!!)
    }
}
