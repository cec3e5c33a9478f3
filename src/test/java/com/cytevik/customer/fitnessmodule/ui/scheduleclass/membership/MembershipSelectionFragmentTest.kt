/*
 * Launches MainActivity with a class session or workshop extra, which opens the membership
 * selection screen. It checks the header, the centre's membership and package lists, the selection
 * rules, and the purchase paths against the backend stub. Purchases create invoices. Free
 * purchases are closed at once and finish the screen with RESULT_OK. Priced purchases go to
 * PaymentActivity and close only when it returns OK. Dialogs are read from Robolectric's
 * latest-dialog shadow, and invoices straight from the repository.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.model.ClassSession
import com.cytevik.customer.fitnessmodule.model.Instructor
import com.cytevik.customer.fitnessmodule.ui.signIn
import com.cytevik.customer.fitnessmodule.ui.until
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopEvent
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo
import com.cytevik.customer.screen.main.MainActivity
import com.cytevik.customer.screen.payment.PaymentActivity
import com.cytevik.ivjoint.R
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MembershipSelectionFragmentTest {

    /**
     * The instructor name is in lower case so the header's title-casing and initials can be
     * checked.
     */
    private val session = ClassSession(id = 1005, className = "Yoga Flow", startTime = "2026-12-15T18:40:00", duration = 45,
        instructor = Instructor(11, "ana silva"))

    @Before
    fun start() {
        BackendStub.start(BackendStub.DEFAULT_PORT)
        signIn()
    }

    @After
    fun stop() = BackendStub.stop()

    private fun launch(key: String, value: Parcelable): MainActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra(key, value)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The packages list fills only after the network answer, so its first item is taken as the
        // sign that the screen is ready.
        until { list(activity, R.id.recyclerViewPackages).adapter!!.itemCount > 0 }
        return activity
    }

    private fun list(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)!!

    /** Each card of the list, bound as the list binds it. */
    private fun cards(activity: Activity, id: Int): List<View> {
        val rv = list(activity, id)
        val adapter = rv.adapter as MembershipAdapter
        // Binding every position into a fresh holder yields a view for each item, including rows
        // the RecyclerView has not laid out.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(rv, 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun card(activity: Activity, id: Int, name: String) = cards(activity, id).first { it.text(R.id.txtMembershipName) == name }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Selects the card, presses Continue and confirms the dialog. */
    private fun buy(activity: MainActivity, id: Int, name: String) {
        card(activity, id, name).performClick()
        activity.findViewById<View>(R.id.btnContinue).performClick()
        // Idling lets the click handlers run and show the confirmation dialog before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles again so the work started by confirming gets under way.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the invoice from the repository, so the checks cover the backend's state rather than
     * what the screen shows.
     */
    private fun invoice(id: String) = runBlocking { CustomerApp.instance.bookingRepository.getInvoiceDetails(id) }!!

    @Test
    fun classSessionShowsItsHeaderAndTheCentresActiveMembershipsAndPackagesByName() {
        val activity = launch("class_session", session)
        assertEquals("Yoga Flow", text(activity, R.id.txt_class_name))
        // The lower-case name is shown title-cased, and its initials fill the avatar.
        assertEquals("Ana Silva", text(activity, R.id.txt_instructor_name))
        assertEquals("AS", text(activity, R.id.txtAvatar))
        assertEquals("Tue, Dec 15, 2026 at 6:40 PM", text(activity, R.id.txt_class_start_time))
        assertEquals("45 min", text(activity, R.id.txt_class_duration))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutWorkshop).visibility)
        // centre 1 has 112 memberships over two pages, every 7th inactive, and 6 packages, the 5th inactive
        val memberships = cards(activity, R.id.recyclerViewMemberships)
        val names = memberships.map { it.text(R.id.txtMembershipName) }
        // 112 memberships minus every 7th (7, 14, …, 112), which is 16 of them, leaves 96.
        assertEquals(96, names.size)
        // Sorted by name, ignoring case.
        assertEquals(names.sortedBy { it.lowercase() }, names)
        // #7 and #112 are the first and last of the inactive memberships.
        assertTrue(names.none { it.endsWith("#7") || it.endsWith("#112") })
        assertTrue(memberships.all { it.text(R.id.txtMembershipDescription).endsWith("at Downtown") })
        assertEquals("Renews every 1 Month", card(activity, R.id.recyclerViewMemberships, "Monthly Unlimited #1").text(R.id.txtMembershipValidity))
        assertEquals("Valid for 12 Months", card(activity, R.id.recyclerViewMemberships, "Annual Pass #3").text(R.id.txtMembershipValidity))
        val packages = cards(activity, R.id.recyclerViewPackages).map { it.text(R.id.txtMembershipName) to it.text(R.id.txtMembershipPrice) }
        // Packages are sorted by name as well; #5, the inactive one, is absent, and the tasters
        // show "Free" instead of an amount.
        assertEquals(listOf("10 Class Pack #2" to "$110.00", "5 Class Pack #1" to "$60.00", "5 Class Pack #4" to "$60.00",
            "Free Taster #3" to "Free", "Free Taster #6" to "Free"), packages)
    }

    @Test
    fun workshopShowsTheWorkshopHeader() {
        // Two events with a time and one without; the "2 Events" below shows that only timed
        // events are counted.
        val event = WorkshopEvent(time = "18:00")
        val activity = launch("workshop_info", WorkshopInfo(id = 301, name = "Handstand Basics", startTime = "2026-12-15T18:00:00",
            endTime = "2026-12-17T19:30:00", instructorNames = arrayListOf("Ana Silva"), instructor = Instructor(11, "Ana Silva"),
            events = arrayListOf(event, event, WorkshopEvent())))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutClasses).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutWorkshop).visibility)
        assertEquals("Handstand Basics", text(activity, R.id.txtWorkshopName))
        assertEquals("Ana Silva", text(activity, R.id.txtInstructorName))
        assertEquals("Tue, Dec 15 - Thu, Dec 17, 2026", text(activity, R.id.txtWorkshopDate))
        // Start day through end day inclusive makes three calendar days.
        assertEquals("(3 days)", text(activity, R.id.txtWorkshopDuration))
        assertEquals("2 Events", text(activity, R.id.txtWorkshopInfo))
        // A workshop is offered the same 96 active memberships as a class.
        assertEquals(96, list(activity, R.id.recyclerViewMemberships).adapter!!.itemCount)
    }

    @Test
    fun selectingMarksOneCardAndEnablesContinue() {
        val activity = launch("class_session", session)
        val continueButton = activity.findViewById<View>(R.id.btnContinue)
        // Continue with nothing selected shows the no-selection message instead of starting a
        // purchase.
        continueButton.performClick()
        assertEquals(activity.getString(R.string.membership_no_selection_error), message())

        card(activity, R.id.recyclerViewMemberships, "Trial Week #2").performClick()
        // The card is rebound from the adapter on each call, so isSelected reflects the adapter's
        // current state, not a stale view.
        assertTrue(card(activity, R.id.recyclerViewMemberships, "Trial Week #2").isSelected)
        assertTrue(continueButton.isEnabled)
        // a package chosen next replaces the membership
        card(activity, R.id.recyclerViewPackages, "Free Taster #3").performClick()
        assertFalse(card(activity, R.id.recyclerViewMemberships, "Trial Week #2").isSelected)
        assertEquals(listOf("Free Taster #3"), cards(activity, R.id.recyclerViewPackages).filter { it.isSelected }.map { it.text(R.id.txtMembershipName) })
        // the same card again clears the choice
        card(activity, R.id.recyclerViewPackages, "Free Taster #3").performClick()
        assertTrue(cards(activity, R.id.recyclerViewPackages).none { it.isSelected })
        assertFalse(continueButton.isEnabled)
    }

    @Test
    fun freeMembershipIsInvoicedClosedAndFinishesOk() {
        val activity = launch("class_session", session)
        card(activity, R.id.recyclerViewMemberships, "Trial Week #2").performClick()
        activity.findViewById<View>(R.id.btnContinue).performClick()
        // The confirmation names the membership and its price, which shows as "Free" here.
        assertEquals("Buy Trial Week #2 for Free?", message())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The screen finishes only after the invoice calls return, so the test polls for it.
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A free purchase closes invoice INV-1 itself, and no payment screen is opened.
        assertTrue(invoice("INV-1").isClosed)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun payment(activity: MainActivity): Intent {
        // peek leaves the started intent in place; the next line then takes it, so a later call
        // sees only newer starts.
        until { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun pricedPackageGoesToPaymentAndClosesOnlyWhenPaid() {
        val activity = launch("class_session", session)
        buy(activity, R.id.recyclerViewPackages, "5 Class Pack #1")
        val payment = payment(activity)
        assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
        assertEquals("INV-1", payment.getStringExtra("invoice_id"))
        assertEquals("2026-00001", payment.getStringExtra("invoice_number"))
        assertEquals("1", payment.getStringExtra("center_id"))
        // The type extra is 1 for this package, against 0 for the membership in the promo case.
        assertEquals(1, payment.getSerializableExtra("fitness_membership_type"))
        // The invoice carries the package's price shown on its card.
        assertEquals(60.0, invoice("INV-1").finalAmount!!, 0.0)

        // unpaid, as the billing stand-in answers: the invoice stays open and the screen stays
        shadowOf(activity).receiveResult(payment, Activity.RESULT_CANCELED, null)
        // The activity result is handled on the main looper; idling processes it before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertFalse(invoice("INV-1").isClosed)

        // Continue again: a new invoice, and this time the payment succeeds
        activity.findViewById<View>(R.id.btnContinue).performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(activity).receiveResult(payment(activity), Activity.RESULT_OK, null)
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The second attempt creates INV-2 rather than reusing the open INV-1, which stays
        // unclosed.
        assertTrue(invoice("INV-2").isClosed)
        assertFalse(invoice("INV-1").isClosed)
    }

    @Test
    fun promoMembershipAsksForTheRenewalFirst() {
        val activity = launch("class_session", session)
        buy(activity, R.id.recyclerViewMemberships, "Annual Pass #3")
        // The renewal warning comes first, and no payment screen has been started yet.
        assertEquals(activity.getString(R.string.membership_renewal_message, "Annual Pass #3", "Spring promotion"), message())
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val payment = payment(activity)
        assertEquals(0, payment.getSerializableExtra("fitness_membership_type"))
        assertEquals(false, payment.getSerializableExtra("fitness_is_recurring_membership"))
        // priced from the membership less its promo discount
        assertEquals(530.0, invoice(payment.getStringExtra("invoice_id")!!).finalAmount!!, 0.0)
    }

    @Test
    fun recurringMembershipGoesToPaymentAsRecurring() {
        val activity = launch("class_session", session)
        buy(activity, R.id.recyclerViewMemberships, "Monthly Unlimited #1")
        // A membership that renews every month is sent to payment as recurring, unlike the annual
        // promo pass.
        assertEquals(true, payment(activity).getSerializableExtra("fitness_is_recurring_membership"))
    }

    @Test
    fun refusedInvoiceAndLostBackendAreReported() {
        val viewModel = ClassMembershipViewModel(CustomerApp.instance.bookingRepository)
        // an inactive membership is not sold: the refusal comes back as the invoice's error
        viewModel.createInvoiceForMembership("M1-7")
        until { viewModel.getInvoice().value != null }
        assertEquals("Membership not available", viewModel.getInvoice().value!!.error!!.message)
        assertEquals(404, viewModel.getInvoice().value!!.error!!.statusCode)

        // the screen shows the error dialog when the backend cannot be reached
        BackendStub.stop()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("class_session", session)
        // Built directly instead of through launch, whose wait for packages would never end
        // without a backend.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Polls until the error dialog is showing.
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.something_wrong), message())
    }
}
