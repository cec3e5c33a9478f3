/*
 * Exercises the workshop schedule view model against the local backend stub, reading its results
 * from the observable state it publishes. Before each test the stub starts, a member signs in and
 * a fresh view model is built on the app's booking repository with its identifiers already
 * requested. The load helper drives paging and filtering and waits for loading to end before
 * reading the schedules. The booking test runs book, cancel and then the same calls with the stub
 * stopped, checking error codes, the error and loading flags and that no exception escapes.
 */
package com.cytevik.customer.fitnessmodule.ui.workshop

import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.model.FilterOption
import com.cytevik.customer.fitnessmodule.model.ScheduleFilter
import com.cytevik.customer.fitnessmodule.ui.await
import com.cytevik.customer.fitnessmodule.ui.signIn
import com.cytevik.customer.fitnessmodule.ui.uncaught
import com.cytevik.stub.BackendStub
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

/**
 * Robolectric supplies the Android environment that the app instance and the view model's
 * observable state need in a JVM test.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleWorkshopViewModelTest {

    /**
     * Rebuilt before every test, so paging and results from one test never carry into the next.
     */
    private lateinit var viewModel: ScheduleWorkshopViewModel

    @Before
    fun start() {
        // The stub starts first, then sign-in, then the view model, whose identifier load runs at
        // once inside apply.
        BackendStub.start(BackendStub.DEFAULT_PORT)
        signIn()
        viewModel = ScheduleWorkshopViewModel(CustomerApp.instance.bookingRepository).apply { loadIdentifiers() }
    }

    @After
    fun stop() = BackendStub.stop()

    /**
     * Requests a page with an empty search text, waits until the loading state reports false, then
     * returns the published schedules; the non-null assertion fails the test if nothing was
     * published.
     */
    private fun load(pageNumber: Int, filter: ScheduleFilter, lastPage: Int?) = viewModel.run {
        loadWorkshopSchedules(pageNumber, "", filter, lastPage)
        await(getLoadingState()) { it == false }
        schedules.value!!
    }

    @Test
    fun workshopPagesCarryTheirInstructors() {
        // centre 1 has 43 workshops not yet ended
        val first = load(1, ScheduleFilter(), null)
        assertEquals(20, first.workshops!!.size)
        assertEquals(43, first.pageInfo!!.totalCount)
        first.workshops!!.forEach { w ->
            // one tag names the workshop's instructor; two tags leave it unset; each event's from its session
            assertEquals(if (w.tags!!.size == 1) w.tags[0] else null, w.instructor?.id)
            // Each event's own instructor must match the instructor of the session it came from.
            w.events!!.forEach { assertEquals(it.session!!.instructor!!.id, it.instructor!!.id) }
        }
        // Proves the page holds a two-tag workshop, so the null-instructor branch of the check
        // above was really reached.
        assertTrue(first.workshops!!.any { it.tags!!.size == 2 })

        // With a last page of 2, the call starting at page 1 yields 40 workshops, two pages of 20,
        // all distinct as the next check shows.
        val two = load(1, ScheduleFilter(), 2)
        assertEquals(40, two.workshops!!.size)
        assertEquals(40, two.workshops!!.map { it.id }.toSet().size)
        // Page 3 then brings the total to all 43, so a later page adds its 3 to the 40 the view
        // model already holds.
        assertEquals(43, load(3, ScheduleFilter(), null).workshops!!.size)
    }

    @Test
    fun aSelectedCategoryKeepsOnlyItsWorkshops() {
        // the "all tracks" option (id 0) selects nothing
        val filter = ScheduleFilter(tracks = listOf(FilterOption(0, "All tracks", true)),
            categories = listOf(FilterOption(2, "Strength", true), FilterOption(1, "Yoga", false)))
        // The track option is selected but selects nothing, and the unselected category is
        // ignored, so only category 2 narrows the count to 11.
        val page = load(1, filter, null)
        assertEquals(11, page.pageInfo!!.totalCount)
        assertTrue(page.workshops!!.all { it.categoryId == 2 })
        // a selected centre keeps only its workshops, whatever the screen's own centre
        val riverside = load(1, ScheduleFilter(centers = listOf(FilterOption(2, "Riverside", true), FilterOption(1, "Downtown", false))), null)
        assertTrue(riverside.workshops!!.isNotEmpty())
        // The option id is the number 2, while a workshop's centre id comes back as the string
        // "2".
        assertTrue(riverside.workshops!!.all { it.centerId == "2" })

        viewModel.loadFilterData()
        val options = await(viewModel.filterData)!!
        // Centres come back in the stub's order, not sorted by name, and tracks keep the "all"
        // option with id 0.
        assertEquals(listOf("Downtown", "Riverside", "Hillside"), options.centers!!.map { it.name })
        assertEquals(listOf(0, 1, 2), options.tracks!!.map { it.id })
        assertEquals(listOf(1, 2, 3, 4), options.categories!!.map { it.id })
    }

    @Test
    fun bookingAndCancellingAWorkshop() {
        val repository = CustomerApp.instance.bookingRepository
        // A total capacity above 2 leaves room for both registrations made below.
        val workshop = load(1, ScheduleFilter(), null).workshops!!.first { it.capacity!!.total!! > 2 }
        // another member registers first; then this member books and cancels its own registration
        runBlocking { repository.bookWorkshopRequest("1", workshop.id, "777", null) }
        viewModel.bookWorkshop(workshop.id, null)
        val booked = await(viewModel.bookResult)!!.workshopInfo!!
        assertEquals(1, booked.registrationStatus)
        // Slots drop by two: one for the other member and one for this one.
        assertEquals(workshop.capacity!!.slots!! - 2, booked.capacity!!.slots)

        viewModel.cancelWorkshop(booked.registrationId!!, workshop.id)
        val cancelled = await(viewModel.cancelResult)!!
        assertNull(cancelled.errorInfo)
        assertNull(cancelled.workshopInfo!!.registrationStatus)
        // After the cancel only the other member's place is still taken, so slots end one below
        // the start.
        assertEquals(workshop.capacity.slots!! - 1, cancelled.workshopInfo!!.capacity!!.slots)
        // Reading the schedule as the other member shows its registration survived this member's
        // cancel.
        val other = runBlocking { repository.getWorkshopSchedules("1", 1, "777", null, null) }.workshops!!.first { it.id == workshop.id }
        assertEquals(1, other.registrationStatus)

        // With the stub stopped, every later request fails.
        BackendStub.stop()
        viewModel.bookWorkshop(workshop.id, null)
        // The predicate skips the earlier successful result and waits for one without workshop
        // info, whose error code is -1.
        assertEquals(-1, await(viewModel.bookResult) { it?.workshopInfo == null }!!.errorInfo!!.code)
        assertFalse(viewModel.getLoadingState().value!!)
        viewModel.loadWorkshopSchedules(1, "", ScheduleFilter(), null)
        assertTrue(await(viewModel.getErrorState())!!)
        // the filter load fails the same way, and nothing escapes to crash the app
        viewModel.getErrorState().value = false
        // The uncaught helper collects throwables that escape while the block runs, and the list
        // must stay empty.
        assertEquals(emptyList<Throwable>(), uncaught {
            viewModel.loadFilterData()
            assertTrue(await(viewModel.getErrorState()) { it == true }!!)
        })
        assertFalse(viewModel.getLoadingState().value!!)
    }
}
