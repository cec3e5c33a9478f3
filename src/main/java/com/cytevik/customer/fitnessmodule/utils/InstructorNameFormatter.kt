/*
 * Turns raw names into display forms and maps a workshop's availability fields onto what its row
 * shows. The name helpers share one word splitter, and the label helpers read string resources
 * through the passed Context. resolveBookingAction picks a display mode, a button and a capped
 * count by checking its inputs in a fixed order.
 */
package com.cytevik.customer.fitnessmodule.utils

import android.content.Context
import com.cytevik.customer.fitnessmodule.utils.extensions.TextCleaner
import com.cytevik.ivjoint.R
import java.util.Locale

/** Formats instructor names and workshop statuses, and works out what a workshop row offers (book, waitlist, label). */
object InstructorNameFormatter {

    /** How a row shows its booking state. */
    enum class DisplayMode { BUTTON, LABEL, NONE }

    /** What the row's button does. */
    enum class ButtonAction { BOOK_NOW, WAITLIST }

    /** A row's booking state; count is the slots left or the people ahead, null meaning more than ten ("10+"). */
    data class BookingAction(val type: DisplayMode, val action: ButtonAction? = null, val count: Int? = null)

    /**
     * This is the largest count shown as a number; anything above it becomes null, which rows show
     * as "10+".
     */
    private const val MAX_SHOWN_COUNT = 10

    /**
     * Trims, splits on runs of whitespace and drops empty pieces, so a blank name gives an empty
     * list rather than one empty word.
     */
    private fun words(name: String) = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }

    /** The first letters of the first and last names, upper case: "ana de silva" gives "AS". */
    fun getInitials(name: String): String {
        val words = words(name)
        if (words.isEmpty()) return ""
        // One word gives one letter, so "ana" gives "A"; middle words are skipped.
        val initials = if (words.size > 1) "${words.first()[0]}${words.last()[0]}" else "${words.first()[0]}"
        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        return initials.uppercase(Locale.ROOT)
    }

    /** The name as shown: single spaces, each word starting upper case. */
    fun formatName(name: String): String =
        words(name).joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.ROOT) } }

    /** The user's seats with their state: "Registered", or "Registered (2 spots)" for more than one seat. */
    fun formatCapacity(context: Context, count: Int, label: String?): String =
        if (count > 1) context.getString(R.string.workshop_capacity, label.orEmpty(), count) else label.orEmpty()

    /** The user's registration (1 registered, 2 waitlisted) as a label; null without one. */
    fun formatStatus(context: Context, registrationStatus: Int?): String? = when (registrationStatus) {
        1 -> context.getString(R.string.workshop_registered)
        2 -> context.getString(R.string.workshop_waitlisted)
        else -> null
    }

    /** A row's label from its free slots: the workshop's own label text if it has one, else "Full" or the slots left. */
    fun formatLabel(context: Context, slots: Int?, labelText: String?): String =
        TextCleaner.clean(labelText)
            ?: if ((slots ?: 0) <= 0) context.getString(R.string.workshop_full)
            else context.getString(R.string.workshop_slots_left_label, slots)

    /** A row's label from its status code (2 full); other codes have none. */
    fun formatLabel(context: Context, statusCode: Int?): String =
        if (statusCode == 2) context.getString(R.string.workshop_full) else ""

    /**
     * What a workshop row offers: not available gives a label; free slots give "book now" with the slots left;
     * full (status code 2 or no slots left) gives "add to waitlist" with the people ahead when the workshop keeps a
     * waitlist (waitlistCount given), else a label; open (status code 1) without a slot count gives "book now" with
     * "10+"; anything else nothing. Counts above ten are null ("10+"). The registered count does not change it.
     */
    fun resolveBookingAction(available: Boolean?, statusCode: Int?, registeredCount: Int?, waitlistCount: Int?, slots: Int?): BookingAction {
        // Keeps counts up to ten, so 12 becomes null and shows as "10+".
        fun shown(count: Int) = count.takeIf { it <= MAX_SHOWN_COUNT }
        // Order matters: slots are checked before the status code, so status 2 with 5 slots still
        // offers booking with 5.
        return when {
            // A null availability counts as not available.
            available != true -> BookingAction(DisplayMode.LABEL)
            slots != null && slots > 0 -> BookingAction(DisplayMode.BUTTON, ButtonAction.BOOK_NOW, shown(slots))
            // Slots 0 with waitlistCount 4 gives a waitlist button with 4; with waitlistCount null
            // it gives only a label.
            statusCode == 2 || slots == 0 ->
                if (waitlistCount != null) BookingAction(DisplayMode.BUTTON, ButtonAction.WAITLIST, shown(waitlistCount))
                else BookingAction(DisplayMode.LABEL)
            // Reached only when slots is null or negative.
            statusCode == 1 -> BookingAction(DisplayMode.BUTTON, ButtonAction.BOOK_NOW, null)
            else -> BookingAction(DisplayMode.NONE)
        }
    }
}
