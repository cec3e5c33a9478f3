/*
 * Shared helpers for the Robolectric UI tests. signIn seeds the global state that screens and view
 * models read when they start. The await and until helpers poll the main looper because backend
 * answers are posted there from other threads. uncaught records exceptions that would otherwise
 * crash the process.
 */
package com.cytevik.customer.fitnessmodule.ui

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import com.cytevik.customer.CustomerApp
import com.cytevik.customer.models.OrganisationCatalogResModel
import com.cytevik.customer.models.center.CenterResponse
import com.cytevik.customer.utils.AppGlobals
import org.robolectric.Shadows.shadowOf

/** Sets AppGlobals and the stored "user_id" as sign-in leaves them: organisation org-1, centre 1, the stub's member 501. */
fun signIn() {
    // The default centre id "1" is the centre the tests' schedules and memberships come from.
    AppGlobals.getInstance().organisationCatalogResModel = OrganisationCatalogResModel().apply {
        organization = OrganisationCatalogResModel.Organization().apply { id = "org-1"; defaultCenterId = "1" }
    }
    AppGlobals.getInstance().centerNew = CenterResponse()
    // commit rather than apply, so the value is on disk before the caller reads it.
    CustomerApp.instance.getSharedPreferences("customer_prefs", Context.MODE_PRIVATE).edit().putString("user_id", "501").commit()
}

/** Idles the main looper until the value passes [until] (network answers come on other threads). */
fun <T> await(data: LiveData<T>, until: (T?) -> Boolean = { it != null }): T? {
    // 500 rounds of idling plus a 10 ms sleep give roughly five seconds before giving up.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until(data.value)) return data.value
        Thread.sleep(10)
    }
    // On timeout this returns the last value instead of failing, leaving the caller's assertion to
    // report the problem.
    return data.value
}

/** Idles the main looper until [what] gives a value (answers and work come on other threads); fails if none comes. */
fun <T> await(what: () -> T?): T {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        what()?.let { return it }
        Thread.sleep(10)
    }
    // Unlike the LiveData variant, running out of rounds fails the test here; until reaches this
    // too, because takeIf turns false into null.
    throw AssertionError("timed out")
}

/** Idles the main looper until [done]. */
fun until(done: () -> Boolean) = await { done().takeIf { it } }

/** What reaches the thread's uncaught-exception handler (a crash on a device) while [block] runs. */
fun uncaught(block: () -> Unit): List<Throwable> {
    val thread = Thread.currentThread()
    val handler = thread.uncaughtExceptionHandler
    val caught = ArrayList<Throwable>()
    // Only exceptions routed to this handler are collected; one thrown straight out of block still
    // propagates after the old handler is restored.
    thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> caught += e }
    try {
        block()
    } finally {
        thread.uncaughtExceptionHandler = handler
    }
    return caught
}
