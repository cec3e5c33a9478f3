/*
 * A shared instance holds a weak reference to an activity set by callers and shows alerts on it.
 */
package com.cytevik.customer.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference

/**
 * Shows a message in an AlertDialog on the current activity.
 */
class Dialogs {

    /**
     * Weak, so the activity can still be garbage-collected once destroyed.
     */
    var activity: WeakReference<Activity>? = null

    fun show(
        message: String,
        title: String,
        positive: DialogInterface.OnClickListener? = null,
        negative: DialogInterface.OnClickListener? = null
    ): AlertDialog? {
        // Returns null, showing nothing, when no activity is set or it has been collected.
        val host = activity?.get() ?: return null
        val builder = AlertDialog.Builder(host).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, positive)
        // Cancel is added only when a listener is given; OK with a null listener just dismisses.
        if (negative != null) builder.setNegativeButton(android.R.string.cancel, negative)
        return builder.show()
    }

    companion object {
        private val instance = Dialogs()

        @JvmStatic
        fun getInstance(): Dialogs = instance
    }
}
