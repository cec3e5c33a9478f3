/*
 * Shows each workshop dialog from a Robolectric activity and checks its texts, visibility, tabs
 * and buttons. The dialog helper runs a show call with the activity as receiver, idles the main
 * looper and returns the latest dialog. clickCloses clicks a view and asserts the dialog is no
 * longer showing. The confirmed counter grows with each callback across a test, so its checks read
 * running totals. Workshop data comes from stubWorkshops and the repository while the stub runs.
 */
package com.cytevik.customer.fitnessmodule.utils

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.model.dialog.WorkshopConfirmationDialogData
import com.cytevik.customer.fitnessmodule.ui.workshop.stubWorkshops
import com.cytevik.ivjoint.R
import com.cytevik.stub.BackendStub
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The four workshop dialogs, shown from an activity with the stub's workshops of one and of two instructors. */
@RunWith(RobolectricTestRunner::class)
class WorkshopDialogsTest {

    /**
     * A getter, so each use reads the app instance's current repository.
     */
    private val repository get() = CustomerApp.instance.bookingRepository
    /**
     * Lazy, so the activity is only built when the first dialog is shown, after the stub has
     * started.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    /**
     * Counts confirm callbacks within one test; JUnit makes a new instance per test, so it starts
     * at 0 each time.
     */
    private var confirmed = 0

    @Before
    fun startStub() {
        BackendStub.start(BackendStub.DEFAULT_PORT)
    }

    @After
    fun stopStub() = BackendStub.stop()

    /**
     * Idling flushes the posted show, and the cast fails the test if the latest dialog is not an
     * AlertDialog.
     */
    private fun dialog(show: AppCompatActivity.() -> Unit): AlertDialog {
        activity.show()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun AlertDialog.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }
    /**
     * The click must dismiss the dialog, otherwise the assertion fails.
     */
    private fun AlertDialog.clickCloses(id: Int) = findViewById<View>(id).performClick().let { assertFalse(isShowing) }

    @Test
    fun bookingConfirmationShowsTheWorkshopAndATabPerInstructor() {
        // Destructuring skips the first workshop and keeps the full and the registered ones.
        val (_, full, endurance) = stubWorkshops()
        // Member 501 joins the full two-instructor workshop: a waitlist place
        val barbell = runBlocking {
            // Member 501 books the full workshop, so the confirmation reads as waitlisted.
            repository.bookWorkshopRequest("1", full.id, "501", 2)
            repository.getWorkshopSchedules("1", 1, "501", null, null).workshops!!.first { it.id == full.id }
        }
        var dialog = dialog { showWorkshopBookingConfirmation(endurance) }
        val (message, name, info, instructor) = dialog.texts(R.id.txt_workshop_booking_confirmation_message, R.id.txt_booked_workshop_name,
            R.id.txt_booked_workshop_info, R.id.txt_booked_event_instructor_name)
        assertEquals(listOf("You are Registered for this workshop.", endurance.name, "Chloe Martin"), listOf(message, name, instructor))
        // The info text starts with a date, so only its suffix is checked; the first argument is
        // printed if the check fails.
        assertTrue(info, info.endsWith(", 4 days\n4 Events, 1 Instructor"))
        // One instructor: no instructor tabs, and the avatar image is shown in place of the
        // initials text.
        assertEquals(0, dialog.findViewById<TabLayout>(R.id.tabLayoutInstructors).tabCount)
        assertEquals(listOf(true, false), dialog.shown(R.id.imgAvatar, R.id.txtAvatar))
        dialog.clickCloses(R.id.btn_booked_workshop_close)

        dialog = dialog { showWorkshopBookingConfirmation(barbell) }
        assertEquals(listOf("You are Waitlisted for this workshop."), dialog.texts(R.id.txt_workshop_booking_confirmation_message))
        assertTrue(dialog.texts(R.id.txt_booked_workshop_info)[0].endsWith(", 2 days\n2 Events, 2 Instructors"))
        val tabs = dialog.findViewById<TabLayout>(R.id.tabLayoutInstructors)
        // One tab per instructor, in the workshop's order.
        assertEquals(listOf("Ben Okafor", "Dev Patel"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val ids = intArrayOf(R.id.txt_booked_event_instructor_name, R.id.txtAvatar)
        // In this dialog the avatar text holds the full name, not initials.
        assertEquals(listOf("Ben Okafor", "Ben Okafor", "Strength coach."), dialog.texts(*ids, R.id.txt_booked_event_instructor_description))
        // Selecting the second tab swaps both the name and the avatar text to that instructor.
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("Dev Patel", "Dev Patel"), dialog.texts(*ids))
        assertEquals(listOf(false), dialog.shown(R.id.txt_booked_event_instructor_description))
    }

    @Test
    fun informationAndConfirmationDialogsShowTheHeaderAndConfirmRunsTheCallbackOnce() {
        val (pilates, barbell) = stubWorkshops()
        var dialog = dialog { showInformationDialog("Booked", "Registered", "See you there.", workshop = pilates) }
        assertEquals(listOf("Booked", pilates.name, "Eva Novak", "Eva Novak", "Registered", "See you there."), dialog.texts(R.id.txt_workshop_popup_header,
            R.id.txt_popup_workshop_name, R.id.txtAvatar, R.id.txtInstructorName, R.id.txt_popup_registration_status, R.id.txt_workshop_booking_information_msg_primary))
        assertTrue(dialog.texts(R.id.txt_workshop_date_duration)[0].endsWith(" (1 hr 30 min)"))
        // No secondary message is passed, so its view stays hidden.
        assertEquals(listOf(false), dialog.shown(R.id.txt_workshop_booking_information_msg_secondary))
        dialog.clickCloses(R.id.btn_class_popup_ok)

        // With no confirm text given the button reads "Confirm", and a confirm click runs the
        // callback once.
        dialog = dialog { showWorkshopConfirmationDialog(WorkshopConfirmationDialogData("Join?", barbell, null, "It is full.", "We will tell you.")) { confirmed++ } }
        assertEquals(listOf("2", "Multiple", "Confirm", "We will tell you."), dialog.texts(R.id.txtAvatar, R.id.txtInstructorName, R.id.btn_class_popup_confirm,
            R.id.txt_workshop_booking_confirmation_msg_secondary))
        assertEquals(listOf(false), dialog.shown(R.id.txt_popup_registration_status))
        dialog.clickCloses(R.id.btn_class_popup_confirm)
        assertEquals(1, confirmed)
        // Cancel closes without the callback
        dialog = dialog { showWorkshopConfirmationDialog(WorkshopConfirmationDialogData("Book?", pilates, confirmText = "Book it")) { confirmed++ } }
        assertEquals(listOf("Book it"), dialog.texts(R.id.btn_class_popup_confirm))
        dialog.clickCloses(R.id.btn_class_popup_cancel)
        // Still 1: the cancel click closed the dialog without running the callback.
        assertEquals(1, confirmed)
    }

    @Test
    fun cancelRegistrationWithOneSeatShowsOnlyOkWhichAlsoConfirms() {
        stubWorkshops()
        // stubWorkshops left member 501 with registrations, and the first entry of type 2 is used.
        val session = runBlocking { repository.getUserClassesRegistrations("1", "501", null, null, null)!!.classes!!.first { it.type == 2 } }
        var dialog = dialog { showWorkshopRegCancelConfirmationDialog("Cancel?", session, "Your seat is released.") { confirmed++ } }
        assertEquals(listOf(session.name, "Registered"), dialog.texts(R.id.txt_popup_workshop_name, R.id.txt_popup_registration_status))
        // A single seat shows only the OK footer, and OK also runs the callback.
        assertEquals(listOf(false, true), dialog.shown(R.id.include_footer, R.id.include_footer_ok))
        dialog.clickCloses(R.id.btn_class_popup_ok)
        assertEquals(1, confirmed)
        // Two seats: cancel and confirm
        dialog = dialog { showWorkshopRegCancelConfirmationDialog("Cancel?", session.copy(count = 2), "Both seats are released.") { confirmed++ } }
        assertEquals(listOf("Registered (2 spots)"), dialog.texts(R.id.txt_popup_registration_status))
        assertEquals(listOf(true, false), dialog.shown(R.id.include_footer, R.id.include_footer_ok))
        dialog.clickCloses(R.id.btn_class_popup_confirm)
        assertEquals(2, confirmed)
    }
}
