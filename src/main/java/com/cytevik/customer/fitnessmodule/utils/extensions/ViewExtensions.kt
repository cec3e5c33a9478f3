/*
 * Converts backend strings to plain text, and provides visibility toggles that Java calls as
 * static methods and Kotlin as View extensions.
 */
package com.cytevik.customer.fitnessmodule.utils.extensions

import android.text.Html
import android.view.View

/** Turns text from the backend (which may hold HTML) into plain text. */
object TextCleaner {

    /** The text without markup and surrounding blanks; null when nothing is left. */
    @JvmStatic
    fun clean(text: String?): String? {
        // Null or blank input returns null before any HTML parsing.
        if (text.isNullOrBlank()) return null
        // Markup with no text, such as "<p></p>", ends up empty and so returns null.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim().ifEmpty { null }
    }
}

/** Shows (VISIBLE) and hides (GONE) views, for Java callers. */
object ViewVisibility {

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        // GONE, unlike INVISIBLE, frees the view's layout space.
        view.visibility = View.GONE
    }
}

/** Makes the view VISIBLE. */
fun View.show() = ViewVisibility.show(this)

/** Makes the view GONE. */
fun View.hide() = ViewVisibility.hide(this)
