/*
 * Drives the digital form activity against the backend stub, in both its single-form and list
 * modes. launch polls the main looper until the container fragment has a view, because the stub
 * answers on another thread. The http helper calls the stub directly to read form pages and submit
 * forms outside the app, and submit then plays the WebView's finish callback by hand. Tests cover
 * opening an appointment's one active service form, list rows marked filled by background colour,
 * a clicked row started for request 117 whose OK result reopens the list, guest forms for classes,
 * and an unknown appointment.
 */
package com.cytevik.customer.screen.webview.digitalforms

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cytevik.customer.models.appointment.AppointmentGroupWebstore
import com.cytevik.customer.models.appointment.DigitalFormModel
import com.cytevik.customer.models.appointment.FormDetail
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.ivjoint.R
import com.cytevik.stub.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HtmlFormWebActivityTest {

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Relative paths in http and the expected URLs are all joined to this base.
     */
    private val base = "http://localhost:8089/"

    @Before
    fun start() {
        BackendStub.start(BackendStub.DEFAULT_PORT)
        // The access token is the value the WebView must send as its Authorization header.
        AppGlobals.getInstance().accessToken = "token-100"
    }

    @After
    fun stop() = BackendStub.stop()

    /** As an appointment screen starts it: the appointment's ids; the activity fetches its forms. */
    private fun forAppointment(id: String) = Intent(context, HtmlFormWebActivity::class.java)
        .putExtra("form_data", DigitalFormModel(centerId = "c-1", appointmentGrpIdId = id))
        .putParcelableArrayListExtra("form_data_list", ArrayList<DigitalFormModel>())

    private fun launch(intent: Intent): HtmlFormWebActivity {
        val activity = Robolectric.buildActivity(HtmlFormWebActivity::class.java, intent).setup().get()
        // Up to 200 tries 20 ms apart, roughly four seconds, before the test fails with "no form
        // screen".
        repeat(200) { // the stub answers on another thread
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.supportFragmentManager.findFragmentById(R.id.container)?.view != null) return activity
            Thread.sleep(20)
        }
        error("no form screen")
    }

    private fun http(method: String, path: String, form: String? = null): String {
        // Absolute URLs such as a WebView's loaded URL are used as given, and any other path is
        // joined to the base.
        val connection = URL(if (path.startsWith("http")) path else base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (form != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // The form body is sent URL-encoded, so a plus sign reaches the stub as a space.
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        // Returns the whole response body as text; HttpURLConnection throws here when the answer
        // is an error status.
        return connection.inputStream.bufferedReader().readText()
    }

    private fun webView(activity: HtmlFormWebActivity) =
        activity.supportFragmentManager.findFragmentByTag("fragment_html_webview")!!.view as WebView

    /** Submits the form through the stub as its page does; the WebView then finishes on the submit answer. */
    private fun submit(webView: WebView, formId: String) {
        http("POST", "forms/$formId/submit", "signature=Ann+Lee")
        // The shadow WebView never loads pages itself, so the finish callback for the submit URL
        // is called by hand, as a real page load would.
        shadowOf(webView).webViewClient.onPageFinished(webView, "${base}forms/$formId/submit")
    }

    private fun list(activity: HtmlFormWebActivity) = activity.findViewById<RecyclerView>(R.id.digitalFormRv).also {
        // Zero specs measure unbounded, and the fixed layout gives the list room to create its
        // rows.
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
    }

    /** Each row as "[header] text", "+ filled" when its status shows it filled. */
    private fun rows(activity: HtmlFormWebActivity): List<String> {
        val list = list(activity)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val header = row.findViewById<View>(R.id.service_form_name_layout)
            // A row counts as filled when its background colour equals form_submitted_color; the
            // cast fails if the background is not a plain colour.
            val filled = (row.findViewById<View>(R.id.form_full_rl).background as ColorDrawable).color ==
                context.getColor(R.color.form_submitted_color)
            (if (header.visibility == View.VISIBLE) "[" + row.findViewById<TextView>(R.id.service_form_name).text + "] " else "") +
                row.findViewById<TextView>(R.id.htmlform_list__form_text).text + if (filled) " + filled" else ""
        }
    }

    private fun message(activity: HtmlFormWebActivity) = activity.findViewById<TextView>(R.id.formScreenMsg).text.toString()

    @Test
    fun anAppointmentWithOneActiveServiceFormShowsThatFormsPage() {
        val activity = launch(forAppointment("apt-100"))
        val webView = webView(activity)
        val url = shadowOf(webView).lastLoadedUrl
        // Only the prefix with the appointment and centre ids is fixed; the rest of the query is
        // not checked.
        assertTrue(url, url.startsWith("${base}forms/f-intake/page?appointmentId=apt-100&centerId=c-1&"))
        assertEquals("token-100", shadowOf(webView).lastAdditionalHttpHeaders["Authorization"])
        assertTrue(http("GET", url).contains("<h1>Deep tissue intake</h1>"))

        submit(webView, "f-intake")
        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        // The stub's page then echoes the submitted fields as JSON, with the plus sign decoded to
        // a space.
        assertTrue(http("GET", url).contains("Submitted: {\"signature\":\"Ann Lee\"}"))
    }

    @Test
    fun theListMarksGuestFormsHeadsEachServiceAndShowsWhatIsFilled() {
        var activity = launch(forAppointment("apt-200"))
        assertEquals(listOf(
            "Guest Form (Mandatory)",
            "[Facial care Forms] Skin questionnaire (Mandatory)",
            "[Massage Forms] Massage health check (Mandatory)"), rows(activity))
        val guest = list(activity).getChildAt(0).findViewById<TextView>(R.id.htmlform_list__form_text).text as Spanned
        // One coloured span starting at index 10, the length of "Guest Form", so only the
        // mandatory suffix is coloured.
        assertEquals(listOf(10), guest.getSpans(0, guest.length, ForegroundColorSpan::class.java).map { guest.getSpanStart(it) })
        assertEquals(context.getString(R.string.To_ensure_forms), message(activity))

        http("POST", "forms/f-facial/submit", "signature=Ann")
        // The list reflects the backend at launch, so the activity is started again after each
        // submit.
        activity = launch(forAppointment("apt-200"))
        assertEquals(listOf(false, true, false), rows(activity).map { it.endsWith("+ filled") })
        assertEquals(context.getString(R.string.To_ensure_forms), message(activity))

        http("POST", "forms/f-guest/submit", "signature=Ann")
        http("POST", "forms/f-massage/submit", "signature=Ann")
        activity = launch(forAppointment("apt-200"))
        assertEquals(listOf(true, true, true), rows(activity).map { it.endsWith("+ filled") })
        // The message changes only once all three forms are filled.
        assertEquals(context.getString(R.string.click_forms_to_view), message(activity))
    }

    @Test
    fun aClickedRowOpensItsFormForRequest117AndItsOkResultFlowsBack() {
        // Three forms, one of them an inactive service form; the reopened list below keeps only
        // the guest form and the active one.
        val appointment = AppointmentGroupWebstore("apt-200", centerId = "c-1", formDetails = listOf(
            FormDetail("f-guest", formType = 1), FormDetail("f-facial", formType = 2, serviceForm = true, isActiveForm = true),
            FormDetail("f-old", formType = 2, serviceForm = true, isActiveForm = false)))
        val listActivity = launch(forAppointment("apt-200").putExtra("appointment", appointment))
        // Row 1 is the active service form, after the guest form.
        list(listActivity).getChildAt(1).findViewById<View>(R.id.form_full_rl).performClick()
        val started = shadowOf(listActivity).nextStartedActivityForResult
        assertEquals(117, started.requestCode)
        assertEquals(HtmlFormWebActivity::class.java.name, started.intent.component!!.className)

        val formActivity = launch(started.intent)
        assertEquals("Service Form", formActivity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertTrue(shadowOf(webView(formActivity)).lastLoadedUrl.contains("/forms/f-facial/page?"))
        submit(webView(formActivity), "f-facial")
        assertEquals(RESULT_OK, shadowOf(formActivity).resultCode)

        // the list passes OK on, closes and reopens the appointment's forms, now showing the form filled
        shadowOf(listActivity).receiveResult(started.intent, RESULT_OK, null)
        assertEquals(RESULT_OK, shadowOf(listActivity).resultCode)
        assertTrue(listActivity.isFinishing)
        val reopened = shadowOf(listActivity).nextStartedActivity
        assertTrue(reopened.getBooleanExtra("is_multiple_forms", false))
        assertEquals(listOf("f-guest", "f-facial"),
            reopened.getParcelableArrayListExtra<DigitalFormModel>("form_data_list")!!.map { it.formDetail!!.id })
        assertTrue(rows(launch(reopened))[1].endsWith("Skin questionnaire (Mandatory) + filled"))
    }

    @Test
    fun guestFormsOfClassesComeFromTheStub() {
        // Only the guest-form flag is set, with no appointment data, so the form comes from the
        // stub's class guest form.
        val activity = launch(Intent(context, HtmlFormWebActivity::class.java).putExtra("is_guest_form_from_classes", true))
        assertEquals("Guest Form", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertTrue(shadowOf(webView(activity)).lastLoadedUrl.contains("/forms/cls-guest/page?"))
    }

    @Test
    fun anAppointmentTheBackendDoesNotKnowStillEndsLoading() {
        val activity = launch(forAppointment("apt-404"))
        assertTrue(shadowOf(webView(activity)).lastLoadedUrl.contains("appointmentId=apt-404"))
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        // The progress bar is found among the content view's children; single() fails unless there
        // is exactly one, and it must end hidden.
        assertEquals(View.GONE, (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ProgressBar>().single().visibility)
    }
}
