/*
 * Builds one Intent from system properties, then starts the in-process BackendStub and fetches a
 * session or workshop when a mode needs the backend, or points the Intent at the forms screen. The
 * activity then goes through Robolectric's setup while the main looper is idled. print writes the
 * visible text and web content of the activity's window, and of any dialog still showing.
 */
package com.cytevik.customer.tools

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.ui.signIn
import com.cytevik.customer.models.AppSettings
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse
import com.cytevik.customer.models.appointment.DigitalFormModel
import com.cytevik.customer.screen.webview.digitalforms.HtmlFormWebActivity
import com.cytevik.stub.BackendStub
import com.cytevik.customer.screen.main.MainActivity
import com.cytevik.customer.utils.AppGlobals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Not a test: starts MainActivity under Robolectric, as the README says, and prints what the screen shows.
 * mvn -B test -Dtest=LaunchApp -Dtype_of_html=0 -Dterms="..." -Dprivacy="..."
 * -Dactivity=forms -Dappointment=ID (or -Dguest_classes=true): HtmlFormWebActivity against the stub, started in process
 * unless -Dstub=external (one already running at base_url).
 * -Dclass_session=ID or -Dworkshop=ID: MainActivity's membership selection for that session / workshop of centre 1,
 * signed in as the stub's member 501.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        AppGlobals.getInstance().organizationCatalogSettingsResponse = OrganizationCatalogSettingsResponse().apply {
            appSettings = AppSettings().apply {
                termsOfUse = System.getProperty("terms")
                privacyPolicy = System.getProperty("privacy")
            }
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // toInt throws on a non-numeric value before anything launches, as it also does for
        // class_session and workshop.
        System.getProperty("type_of_html")?.let { intent.putExtra("type_of_html", it.toInt()) }
        val forms = System.getProperty("activity") == "forms"
        val session = System.getProperty("class_session")?.toInt()
        val workshop = System.getProperty("workshop")?.toInt()
        val remote = forms || session != null || workshop != null
        // start stops any server this process already runs, so each launch gets fresh seed state;
        // stub=external skips starting one.
        if (remote && System.getProperty("stub") != "external") BackendStub.start(BackendStub.DEFAULT_PORT)
        if (session != null || workshop != null) {
            signIn()
            val repository = CustomerApp.instance.bookingRepository
            kotlinx.coroutines.runBlocking {
                // first() throws if the found schedule has no sessions, while a null schedule
                // leaves the extra null.
                session?.let { intent.putExtra("class_session", repository.getSingleSessionFromTrainingSchedules("1", "org-1", it)?.sessions?.first()) }
                workshop?.let { intent.putExtra("workshop_info", repository.getSingleWorkshopFromSchedulesApi("1", it)) }
            }
        }
        // setClass keeps the extras already put, including type_of_html and any fetched session or
        // workshop; an unset appointment gives a form with a null group id.
        if (forms) {
            intent.setClass(ApplicationProvider.getApplicationContext(), HtmlFormWebActivity::class.java)
                .putExtra("is_guest_form_from_classes", System.getProperty("guest_classes") == "true")
                .putExtra("form_data", DigitalFormModel(appointmentGrpIdId = System.getProperty("appointment")))
                .putParcelableArrayListExtra("form_data_list", ArrayList<DigitalFormModel>())
        }
        // setup runs create, start, postCreate, resume and visible. Afterwards the looper is idled
        // 100 times with 20 ms sleeps, about two seconds, when remote, and once otherwise.
        val activity = (if (forms) Robolectric.buildActivity(HtmlFormWebActivity::class.java, intent)
            else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()
        // the stub answers on another thread
        repeat(if (remote) 100 else 1) { shadowOf(Looper.getMainLooper()).idle(); if (remote) Thread.sleep(20) }
        println("=== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, "")
        // getLatestDialog may return a dialog that was already dismissed, hence the isShowing
        // check.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("=== dialog"); print(it.window!!.decorView, "") }
    }

    /**
     * Pre-order walk: an INVISIBLE or GONE view hides its whole subtree, and each level adds two
     * spaces of indent; a WebView is a ViewGroup, so its children are walked too.
     */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is WebView -> println("${indent}WebView url=${shadowOf(view).lastLoadedUrl} data=${shadowOf(view).lastLoadDataWithBaseURL?.data}")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
