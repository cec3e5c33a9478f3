/*
 * Checks how the workshop list adapter binds its rows, and the rules that choose each row's
 * booking button. The stubWorkshops helper books through the repository and returns three
 * workshops in a fixed order: free, two-instructor and full, then registered. The row test binds
 * them into a RecyclerView inside a real activity, lays it out by hand, and reads texts,
 * visibility, event tabs and listener calls. Expansion and the selected event live on each
 * WorkshopInfo object, so they survive a rebind. The second test calls resolveBookingAction
 * directly with chosen inputs.
 */
package com.cytevik.customer.fitnessmodule.ui.workshop

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo
import com.cytevik.customer.fitnessmodule.utils.InstructorNameFormatter
import com.cytevik.customer.fitnessmodule.utils.InstructorNameFormatter.BookingAction
import com.cytevik.customer.fitnessmodule.utils.InstructorNameFormatter.ButtonAction.*
import com.cytevik.customer.fitnessmodule.utils.InstructorNameFormatter.DisplayMode.*
import com.cytevik.ivjoint.R
import com.cytevik.stub.BackendStub
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Centre 1's workshops for member 501 from the stub: Pilates (free), Barbell (two instructors, full), Endurance (registered). */
fun stubWorkshops(): List<WorkshopInfo> = runBlocking {
    val repository = CustomerApp.instance.bookingRepository
    // Picks the first workshop whose name starts with the prefix, and throws if none does.
    fun List<WorkshopInfo>.named(name: String) = first { it.name!!.startsWith(name) }
    // This first listing only supplies the ids that the bookings below need.
    val listed = repository.getWorkshopSchedules("1", 1, "501", null, null).workshops!!
    repository.bookWorkshopRequest("1", listed.named("Endurance Camp").id, "501", 2)
    repository.bookWorkshopRequest("1", listed.named("Barbell Technique").id, "777", 2)
    // Read again after both bookings, so the returned objects already carry the registrations.
    val workshops = repository.getWorkshopSchedules("1", 1, "501", null, null).workshops!!
    // Fixed order: index 0 is Pilates, 1 is Barbell and 2 is Endurance, which both row positions
    // and destructuring in other tests rely on.
    listOf("Pilates Reformer Intro", "Barbell Technique", "Endurance Camp").map { workshops.named(it) }
}

@RunWith(RobolectricTestRunner::class)
class WorkshopAdapterTest {

    @Before
    fun startStub() {
        // stubWorkshops goes through the repository, so the stub must be up before any test body
        // runs.
        BackendStub.start(BackendStub.DEFAULT_PORT)
    }

    @After
    fun stopStub() = BackendStub.stop()

    @Test
    fun rowsShowInstructorsDatesBookingStateAndExpandIntoEventTabs() {
        val workshops = stubWorkshops()
        val clicks = ArrayList<String>()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val recycler = RecyclerView(activity)
        recycler.layoutManager = LinearLayoutManager(activity)
        // With no item animator, a changed row is rebound in place without a change animation, and
        // the lookup by position finds the laid-out holder.
        recycler.itemAnimator = null
        recycler.adapter = WorkshopAdapter(workshops, object : WorkshopAdapter.OnWorkshopClickListener {
            override fun onItemClick(workshop: WorkshopInfo, position: Int) { clicks += "book ${workshop.name} $position" }
            override fun onCancelClick(workshop: WorkshopInfo, position: Int) { clicks += "cancel ${workshop.name} $position" }
        })
        activity.setContentView(recycler)
        // Idles the main looper to run posted work, then measures and lays out at an exact 1080 by
        // 6000, tall enough for all three rows to be bound. The row is fetched anew on each call
        // because a rebind may attach a different holder, and a missing position fails the test.
        fun row(position: Int): View {
            shadowOf(Looper.getMainLooper()).idle()
            recycler.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 6000)
            return recycler.findViewHolderForAdapterPosition(position)!!.itemView
        }
        fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
        fun View.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }
        // The book button's three texts: header, counter and footer.
        val button = intArrayOf(R.id.txt_book_now_header, R.id.txt_book_now_counter, R.id.txt_book_now_footer)

        // One instructor without a picture: initials and name; one evening; free seats: book now, 6 left
        val pilates = row(0)
        // The expected date is formatted in the US locale from the workshop's own start time, so
        // the check follows the stub's data.
        val day = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US).format(LocalDateTime.parse(workshops[0].startTime))
        assertEquals(listOf("EN", "Eva Novak", day, "(1 hr 30 min)"), pilates.texts(R.id.txtAvatar, R.id.txtInstructorName, R.id.txtWorkshopDate, R.id.txtWorkshopDuration))
        assertEquals(listOf("Book now", "6", "slots left"), pilates.texts(*button))
        assertEquals(listOf(false, false), pilates.shown(R.id.txtRegistrationStatus, R.id.txt_cancel_button))
        // Two instructors: the count and "Multiple"; full: the waitlist button, nobody ahead
        val barbell = row(1)
        // With two instructors the avatar shows the count 2 instead of initials.
        assertEquals(listOf("2", "Multiple", "(2 days)", "2 Events"), barbell.texts(R.id.txtAvatar, R.id.txtInstructorName, R.id.txtWorkshopDuration, R.id.txtWorkshopInfo))
        assertEquals(listOf("Add to waitlist", "0", "people ahead"), barbell.texts(*button))
        // Registered: the status label instead of the button, and the cancel link
        var endurance = row(2)
        assertEquals(listOf("Registered"), endurance.texts(R.id.txtRegistrationStatus))
        // For a registered row the status is shown, the button layout is hidden, the cancel link
        // is shown and the expandable area stays closed until expanded.
        assertEquals(listOf(true, false, true, false), endurance.shown(R.id.txtRegistrationStatus, R.id.layout_header_button, R.id.txt_cancel_button, R.id.layout_expandable))

        // The header expands the row: a tab per event, the selected event's instructor and description
        endurance.findViewById<View>(R.id.layout_header_label).performClick()
        endurance = row(2)
        val tabs = endurance.findViewById<TabLayout>(R.id.tabLayoutEvents)
        // Four tabs, one for each of the workshop's events.
        assertEquals(true to 4, endurance.shown(R.id.layout_expandable)[0] to tabs.tabCount)
        val firstEvent = LocalDateTime.parse(workshops[2].events!![0].info!!.startTime)
        // The tab text is the event's number and name, then its start formatted on a second line.
        assertEquals("1 - Endurance Camp - part 1\n" + DateTimeFormatter.ofPattern("EEE, MMM d, h:mm a", Locale.US).format(firstEvent), tabs.getTabAt(0)!!.text)
        assertEquals(listOf("Chloe Martin", "Build your base."), endurance.texts(R.id.txtSessionInstructorName, R.id.txtSessionDescription))
        // Forward and back move the selection and the row's selected event
        repeat(2) { endurance.findViewById<View>(R.id.btnTabForward).performClick() }
        // Two forward clicks from the first event reach index 2 in both the tab bar and the
        // model's selectedEventIndex.
        assertEquals(2 to 2, tabs.selectedTabPosition to workshops[2].selectedEventIndex)
        endurance.findViewById<View>(R.id.btnTabBackward).performClick()
        assertEquals(1 to 1, tabs.selectedTabPosition to workshops[2].selectedEventIndex)
        // OK closes the row and keeps the selected (third) event, through every rebind
        endurance.findViewById<View>(R.id.btnTabForward).performClick()
        // Forward from index 1 selects the third event before OK collapses the row.
        endurance.findViewById<View>(R.id.txt_ok_close).performClick()
        assertEquals(listOf(false), row(2).shown(R.id.layout_expandable))
        // Expanding through the model and notifying shows that a bind reads expansion from the
        // model and keeps the selected event.
        workshops[2].isExpanded = true
        recycler.adapter!!.notifyItemChanged(2)
        assertEquals(listOf(true), row(2).shown(R.id.layout_expandable))
        assertEquals(2, workshops[2].selectedEventIndex)

        // Book and cancel clicks reach the listener with the row's position
        row(1).findViewById<View>(R.id.layout_header_button).performClick()
        row(2).findViewById<View>(R.id.txt_cancel_button).performClick()
        // Each listener gets the row's adapter position, 1 for book and 2 for cancel.
        assertEquals(listOf("book ${workshops[1].name} 1", "cancel ${workshops[2].name} 2"), clicks)
    }

    @Test
    fun bookingActionRules() {
        // The third argument is fixed at 3 for every case.
        fun action(available: Boolean?, statusCode: Int?, waitlist: Int?, slots: Int?) =
            InstructorNameFormatter.resolveBookingAction(available, statusCode, 3, waitlist, slots)
        // Not available: a label; free slots: book now with the slots left, above ten null ("10+")
        assertEquals(BookingAction(LABEL), action(null, 1, 0, 5))
        // Ten free slots keep the count 10, while 11 becomes null.
        assertEquals(BookingAction(BUTTON, BOOK_NOW, 10), action(true, 1, 0, 10))
        assertEquals(BookingAction(BUTTON, BOOK_NOW, null), action(true, 1, 0, 11))
        // Full (no slots, or status 2): the waitlist with the people ahead, else (no waitlist) a label
        assertEquals(BookingAction(BUTTON, WAITLIST, 4), action(true, 2, 4, 0))
        // Twelve people ahead also become null, as slots above ten do.
        assertEquals(BookingAction(BUTTON, WAITLIST, null), action(true, 2, 12, null))
        // Full with no waitlist count: a plain label, no button.
        assertEquals(BookingAction(LABEL), action(true, 2, null, 0))
        // Open without a slot count: book now, "10+"; nothing known: nothing
        assertEquals(BookingAction(BUTTON, BOOK_NOW, null), action(true, 1, null, null))
        // With no status code nothing is shown.
        assertEquals(BookingAction(NONE), action(true, null, null, null))
    }
}
