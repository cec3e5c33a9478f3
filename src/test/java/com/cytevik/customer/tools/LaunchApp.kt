package com.cytevik.customer.tools

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytevik.customer.models.AppSettings
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse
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
        System.getProperty("type_of_html")?.let { intent.putExtra("type_of_html", it.toInt()) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("=== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, "")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("=== dialog"); print(it.window!!.decorView, "") }
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is WebView -> println("${indent}WebView url=${shadowOf(view).lastLoadedUrl} data=${shadowOf(view).lastLoadData?.data}")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
