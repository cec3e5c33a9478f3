/*
 * Starts the main activity with a "type_of_html" extra after placing terms and privacy text in the
 * global catalog settings, then checks which view shows it. Type 0 shows the terms as plain text
 * in a TextView with the WebView hidden; type 1 loads privacy HTML into the WebView as data; type
 * -1 with a privacy URL loads that URL; empty terms raise a warning dialog.
 */
package com.cytevik.customer.screen.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.cytevik.customer.models.AppSettings
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse
import com.cytevik.customer.screen.main.MainActivity
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.ivjoint.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrivacyTermsFragmentTest {

    /**
     * The settings go into the global singleton before the activity is built, so they are in place
     * when setup runs; every launch overwrites what an earlier test left.
     */
    private fun launch(type: Int, terms: String?, privacy: String?): MainActivity {
        AppGlobals.getInstance().organizationCatalogSettingsResponse = OrganizationCatalogSettingsResponse().apply {
            appSettings = AppSettings().apply { termsOfUse = terms; privacyPolicy = privacy }
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("type_of_html", type)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Idling runs the posted fragment work before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun termsTextIsShownAsPlainText() {
        val terms = "Members agree to the house rules at http://example.org/rules."
        val activity = launch(0, terms, "<p>We keep your data</p>")
        assertEquals(terms, activity.findViewById<TextView>(R.id.aboutus_header_content_about).text.toString())
        // the view built again (back from the back stack) shows the text once
        val fragment = activity.supportFragmentManager.fragments.single()
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(terms, activity.findViewById<TextView>(R.id.aboutus_header_content_about).text.toString())
        assertEquals("Terms & Conditions", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // the screen's own title only: the toolbar shows no label of its own
        assertNull(activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(View.GONE, activity.findViewById<WebView>(R.id.aboutus_webview).visibility)
    }

    @Test
    fun privacyHtmlAndUrlLoadTheWebView() {
        val html = "<p style=\"color:#336699\">We keep 100% of your data</p>"
        var webView = launch(1, "", html).findViewById<WebView>(R.id.aboutus_webview)
        assertEquals(View.VISIBLE, webView.visibility)
        // as is, with no URL escapes read in '#' and '%'
        assertEquals(html, shadowOf(webView).lastLoadDataWithBaseURL.data)
        // The privacy text here is a URL rather than HTML, so the WebView loads it as a URL.
        webView = launch(-1, null, "https://example.org/privacy").findViewById(R.id.aboutus_webview)
        assertEquals("https://example.org/privacy", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun emptyTermsShowTheWarningDialog() {
        launch(0, "", "https://example.org/privacy")
        // Empty terms text gives a dialog whose message is read from the platform's standard
        // message view.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog)
        assertEquals("Terms & Conditions is empty", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
