/*
 * Builds and shows the workshop pop-up dialogs as Activity extensions: a booking confirmation, an
 * information notice, a confirm prompt and a registration-cancel prompt. Each function inflates
 * its own layout and fills the header and message views from a WorkshopInfo,
 * WorkshopConfirmationDialogData or BookedSession. It then creates the AlertDialog with a
 * transparent window background, shows it, and only then wires the buttons. The private
 * bindInstructor fills the instructor views for the booking confirmation and runs again on every
 * tab change.
 */
package com.cytevik.customer.fitnessmodule.utils

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.cytevik.ivjoint.R.id as ViewIds
import com.cytevik.customer.fitnessmodule.model.Instructor
import com.cytevik.customer.fitnessmodule.model.session.BookedSession
import com.cytevik.customer.fitnessmodule.model.dialog.WorkshopConfirmationDialogData
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo
import com.cytevik.customer.fitnessmodule.utils.extensions.TextCleaner
import com.cytevik.customer.fitnessmodule.utils.extensions.hide
import com.cytevik.customer.fitnessmodule.utils.extensions.show
import com.cytevik.ivjoint.R

/**
 * show Instructor's description and image on UI
 */
private fun bindInstructor(instructors: List<Instructor>?, index: Int?, view: View) {
    // A null index means the first instructor. A null list or an index at or past its size leaves
    // instructor null, so nothing below runs and every view keeps what it showed before.
    val trueIndex = index ?: 0
    var instructor: Instructor? = null
    if (instructors != null && instructors.size > trueIndex)
        instructor = instructors[trueIndex]
    if (instructor != null) {
        view.findViewById<TextView>(ViewIds.txt_booked_event_instructor_name).text = instructor.name ?: ""
        val txtDescription = view.findViewById<TextView>(ViewIds.txt_booked_event_instructor_description)
        // The description is hidden first so that, after a tab switch to an instructor with no
        // description or one that TextCleaner.clean turns into null, the previous instructor's
        // text does not stay visible.
        txtDescription.hide()
        val desc = instructor.description
        if (desc != null) {
            val cleanDesc = TextCleaner.clean(desc)
            if (cleanDesc != null) {
                txtDescription.show()
                txtDescription.text = cleanDesc
                txtDescription.movementMethod = ScrollingMovementMethod.getInstance()
            }
        }
        // With an image under the "px100" key, Glide loads it into the image avatar,
        // centre-cropped into a circle with ic_profile as placeholder, and the text avatar is
        // hidden. Without one, the run block swaps the two views.
        instructor.images?.get("px100")?.let {
            val imgAvatar = view.findViewById<AppCompatImageView>(ViewIds.imgAvatar)
            imgAvatar.show()
            view.findViewById<TextView>(ViewIds.txtAvatar).hide()
            val requestOptions = RequestOptions().centerCrop().circleCrop()
                    .placeholder(R.drawable.ic_profile)
            Glide.with(imgAvatar.context).load(it).apply(requestOptions).into(imgAvatar)
        } ?: run {
            view.findViewById<TextView>(ViewIds.txtAvatar).show()
            view.findViewById<AppCompatImageView>(ViewIds.imgAvatar).hide()
            view.findViewById<TextView>(ViewIds.txtAvatar).text = InstructorNameFormatter.formatName(instructor.name ?: "")
        }
    }
}

/**
 * Shows the post-booking dialog with a success message, the workshop name, a date and count
 * summary, and the instructors of located events, shown behind tabs when there are several. Close
 * only dismisses.
 */
fun Activity.showWorkshopBookingConfirmation(workshop: WorkshopInfo) {
    val builder = AlertDialog.Builder(this)
    val dialogView = layoutInflater.inflate(R.layout.dialog_workshop_booking_confirmation, null)
    builder.setView(dialogView)
    // success_workshop_registration is used as a format pattern, filled with formatCapacity's text
    // for the capacity count (0 when capacity or count is null) and capacityLabel.
    dialogView.findViewById<TextView>(ViewIds.txt_workshop_booking_confirmation_message).text =
            String.format(dialogView.context.getString(R.string.success_workshop_registration),
                    InstructorNameFormatter.formatCapacity(dialogView.context, workshop.capacity?.count ?: 0, workshop.capacityLabel))
    dialogView.findViewById<TextView>(ViewIds.txt_booked_workshop_name).text = workshop.name

    // Events with a null location are left out of both the event total and the instructor list.
    val locatedEvents = workshop.events?.filter { it.location != null }
    // distinctBy on id keeps one entry per instructor, so an instructor teaching three events gets
    // a single tab. Events without an instructor are dropped.
    val instructors: List<Instructor> = locatedEvents.orEmpty().mapNotNull { it.instructor }.distinctBy { it.id }
    // A null events list counts as 1; an empty list gives 0.
    val totalEvents = locatedEvents?.size ?: 1
    // This count comes from instructorNames, not from the instructors list above, so the summary
    // and the tabs can show different numbers. Null falls back to 1.
    val totalInstructors = workshop.instructorNames?.size ?: 1

    // trimIndent strips the shared indentation, leaving two lines. For example, 3 located events
    // and 1 name give "3 Events, 1 Instructor", because the "s" is added only above 1.
    val info =
            """
            ${ClassFormatter.formatDateRange(workshop.startTime, workshop.endTime)}, ${ClassFormatter.formatDuration(workshop.startTime, workshop.endTime)}
            $totalEvents Event${if (totalEvents > 1) "s" else ""}, $totalInstructors Instructor${if (totalInstructors > 1) "s" else ""}
        """.trimIndent()
    dialogView.findViewById<TextView>(ViewIds.txt_booked_workshop_info).text = info

    // With no instructors neither branch runs, so the instructor views keep the layout defaults
    // and no tabs are added.
    if (instructors.size == 1)
        bindInstructor(instructors, 0, dialogView)

    else if (instructors.size > 1) {
        val tabLayout = dialogView.findViewById<TabLayout>(ViewIds.tabLayoutInstructors)
        // add tabs dynamically
        instructors.forEach {
            // Tabs are added in list order, so a tab's position equals its instructor's index,
            // which onTabSelected relies on.
            tabLayout.addTab(tabLayout.newTab().setText(it.name.orEmpty()))
        }

        // show first instructor info
        bindInstructor(instructors, 0, dialogView)

        // set click listener on tabs
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting needs no rebinding, and unselecting needs nothing cleared because the
            // next selection overwrites the views.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                bindInstructor(instructors, tab?.position, dialogView)
            }
        })
    }

    val bookedWorkshopDialog = builder.create()
    // The transparent background keeps the dialog window's default backdrop from drawing behind
    // the inflated layout.
    bookedWorkshopDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    bookedWorkshopDialog.show()
    // The listener captures the created dialog so it can dismiss it.
    dialogView.findViewById<Button>(ViewIds.btn_booked_workshop_close)
            .setOnClickListener {
                bookedWorkshopDialog.dismiss()
            }
}

/**
 * Shows an information-only dialog. Its header holds the title, workshop name, instructor avatar
 * and name, date range with duration, and an optional status, followed by a primary and an
 * optional secondary message. OK only dismisses.
 */
fun Activity.showInformationDialog(
    dialogTitle: String,
    registrationStatus: String?,
    msgPrimary: String,
    msgSecondary: String? = null,
    workshop: WorkshopInfo
) {
    val dialogView = layoutInflater.inflate(R.layout.dialog_workshop_popup_inform, null)
    val builder = AlertDialog.Builder(this)
    builder.setView(dialogView)


    val headerView = dialogView.findViewById<View>(ViewIds.include_header)
    headerView.findViewById<TextView>(ViewIds.txt_workshop_popup_header).text = dialogTitle
    headerView.findViewById<TextView>(ViewIds.txt_popup_workshop_name).text = workshop.name
    // A null instructorNames counts as 0, which takes the single-instructor branch using
    // instructor.
    val totalInstructors = workshop.instructorNames?.size ?: 0
    // Both avatar views start hidden so that each branch below reveals only the one it fills.
    headerView.findViewById<AppCompatImageView>(ViewIds.imgAvatar).hide()
    headerView.findViewById<TextView>(ViewIds.txtAvatar).hide()
    if (totalInstructors > 1) {
        headerView.findViewById<TextView>(ViewIds.txtAvatar).show()
        // With several instructors, the text avatar shows the count, for example "3", and the name
        // line shows the multiple string.
        headerView.findViewById<TextView>(ViewIds.txtAvatar).text = totalInstructors.toString()
        headerView.findViewById<TextView>(ViewIds.txtInstructorName)
            .text = headerView.findViewById<AppCompatImageView>(ViewIds.imgAvatar).context.getString(R.string.multiple)
    } else {
        // instructor may be null. In that case the text avatar is built from an empty name.
        val instructor = workshop.instructor
        // An image under "px100" goes into the circular image avatar; otherwise the text avatar
        // shows the formatted name. The name line is filled in both cases.
        instructor?.images?.get("px100")?.let {
            val imgAvatar = headerView.findViewById<AppCompatImageView>(ViewIds.imgAvatar)
            imgAvatar.show()
            val requestOptions = RequestOptions().centerCrop().circleCrop()
                .placeholder(R.drawable.ic_profile)
            Glide.with(imgAvatar.context).load(it).apply(requestOptions).into(imgAvatar)
        } ?: run {
            headerView.findViewById<TextView>(ViewIds.txtAvatar).show()
            headerView.findViewById<TextView>(ViewIds.txtAvatar)
                .text = InstructorNameFormatter.formatName(instructor?.name ?: "")
        }
        headerView.findViewById<TextView>(ViewIds.txtInstructorName)
            .text = InstructorNameFormatter.formatName(instructor?.name ?: "")
    }

    val dateTime = ClassFormatter.formatDateRange(workshop.startTime, workshop.endTime)
    val duration = "(${ClassFormatter.formatDuration(workshop.startTime, workshop.endTime)})"
    // For example, a date range followed by a parenthesised duration, separated by one space.
    headerView.findViewById<TextView>(ViewIds.txt_workshop_date_duration).text = "$dateTime $duration"

    // The status view is made visible only for a non-null status; otherwise it keeps the layout's
    // visibility. The secondary message below follows the same rule.
    registrationStatus?.let {
        headerView.findViewById<TextView>(ViewIds.txt_popup_registration_status)
            .apply {
                visibility = View.VISIBLE
                text = it
            }
    }

    dialogView.findViewById<TextView>(ViewIds.txt_workshop_booking_information_msg_primary)
        .text = msgPrimary
    msgSecondary?.let {
        dialogView.findViewById<TextView>(ViewIds.txt_workshop_booking_information_msg_secondary)
            .apply {
                visibility = View.VISIBLE
                text = it
            }
    }

    val bookedWorkshopDialog = builder.create()
    bookedWorkshopDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    bookedWorkshopDialog.show()
    dialogView.findViewById<View>(ViewIds.include_footer)
        .findViewById<TextView>(ViewIds.btn_class_popup_ok).setOnClickListener {
            bookedWorkshopDialog.dismiss()
        }
}

/**
 * Shows a confirm/cancel prompt whose header and messages come from WorkshopConfirmationDialogData
 * and are filled as in showInformationDialog. Cancel only dismisses; Confirm dismisses and then
 * calls whenConfirmed.
 */
fun Activity.showWorkshopConfirmationDialog(
    workshopConfirmationDialogData: WorkshopConfirmationDialogData,
    whenConfirmed: () -> Unit
) {
    val dialogView = layoutInflater.inflate(R.layout.dialog_workshop_popup_confirm, null)
    val builder = AlertDialog.Builder(this)
    builder.setView(dialogView)

    val headerView = dialogView.findViewById<View>(ViewIds.include_header)
    headerView.findViewById<TextView>(ViewIds.txt_workshop_popup_header)
        .text = workshopConfirmationDialogData.title

    val workshopInfo = workshopConfirmationDialogData.workshop
    headerView.findViewById<TextView>(ViewIds.txt_popup_workshop_name).text = workshopInfo.name
    val totalInstructors = workshopInfo.instructorNames?.size ?: 0
    headerView.findViewById<AppCompatImageView>(ViewIds.imgAvatar).hide()
    headerView.findViewById<TextView>(ViewIds.txtAvatar).hide()
    if (totalInstructors > 1) {
        headerView.findViewById<TextView>(ViewIds.txtAvatar).show()
        headerView.findViewById<TextView>(ViewIds.txtAvatar).text = totalInstructors.toString()
        headerView.findViewById<TextView>(ViewIds.txtInstructorName)
            .text = headerView.findViewById<AppCompatImageView>(ViewIds.imgAvatar).context.getString(R.string.multiple)
    } else {
        val instructor = workshopInfo.instructor
        instructor?.images?.get("px100")?.let {
            val imgAvatar = headerView.findViewById<AppCompatImageView>(ViewIds.imgAvatar)
            imgAvatar.show()
            val requestOptions = RequestOptions().centerCrop().circleCrop()
                .placeholder(R.drawable.ic_profile)
            Glide.with(imgAvatar.context).load(it).apply(requestOptions).into(imgAvatar)
        } ?: run {
            headerView.findViewById<TextView>(ViewIds.txtAvatar).show()
            headerView.findViewById<TextView>(ViewIds.txtAvatar)
                .text = InstructorNameFormatter.formatName(instructor?.name ?: "")
        }
        headerView.findViewById<TextView>(ViewIds.txtInstructorName)
            .text = InstructorNameFormatter.formatName(instructor?.name ?: "")
    }

    val dateTime = ClassFormatter.formatDateRange(workshopInfo.startTime, workshopInfo.endTime)
    val duration = "(${ClassFormatter.formatDuration(workshopInfo.startTime, workshopInfo.endTime)})"
    headerView.findViewById<TextView>(ViewIds.txt_workshop_date_duration).text = "$dateTime $duration"

    workshopConfirmationDialogData.registrationStatus?.let {
        headerView.findViewById<TextView>(ViewIds.txt_popup_registration_status)
            .apply {
                visibility = View.VISIBLE
                text = it
            }
    }

    dialogView.findViewById<TextView>(ViewIds.txt_workshop_booking_confirmation_msg_primary)
        .text = workshopConfirmationDialogData.primaryMessage
    workshopConfirmationDialogData.secondaryMessage?.let {
        dialogView.findViewById<TextView>(ViewIds.txt_workshop_booking_confirmation_msg_secondary)
            .apply {
                visibility = View.VISIBLE
                text = it
            }
    }

    val bookedWorkshopDialog = builder.create()
    bookedWorkshopDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    bookedWorkshopDialog.show()
    val footerView = dialogView.findViewById<View>(ViewIds.include_footer)
    // A null confirmText falls back to the confirm string resource.
    footerView.findViewById<TextView>(ViewIds.btn_class_popup_confirm).text =
        workshopConfirmationDialogData.confirmText ?: getString(R.string.confirm)
    dialogView.findViewById<View>(ViewIds.include_footer)
        .findViewById<TextView>(ViewIds.btn_class_popup_cancel)
        .setOnClickListener {
            bookedWorkshopDialog.dismiss()
        }
    dialogView.findViewById<View>(ViewIds.include_footer)
        .findViewById<TextView>(ViewIds.btn_class_popup_confirm).setOnClickListener {
            bookedWorkshopDialog.dismiss()
            whenConfirmed.invoke()
        }
}

/**
 * Shows the prompt for cancelling a workshop registration: title, session name, registration
 * status, then the primary and optional secondary messages. The session count decides which footer
 * appears, and every confirming button dismisses before calling whenConfirmed.
 */
fun Activity.showWorkshopRegCancelConfirmationDialog(
    dialogTitle: String,
    bookedSession: BookedSession,
    msgPrimary: String,
    msgSecondary: String? = null,
    whenConfirmed: () -> Unit
) {
    val dialogView = layoutInflater.inflate(R.layout.dialog_workshop_popup_cancel_reg_confirm, null)
    val builder = AlertDialog.Builder(this)
    builder.setView(dialogView)

    val headerView = dialogView.findViewById<View>(ViewIds.include_header)
    headerView.findViewById<TextView>(ViewIds.txt_workshop_popup_header).text = dialogTitle
    headerView.findViewById<TextView>(ViewIds.txt_popup_workshop_name).text = bookedSession.name
    // The status line is formatCapacity's text for the session's count and status. Unlike in the
    // other dialogs, it is always made visible here.
    val regStatus = InstructorNameFormatter.formatCapacity(headerView.context, bookedSession.count, bookedSession.status)
    headerView.findViewById<TextView>(ViewIds.txt_popup_registration_status)
        .apply {
            visibility = View.VISIBLE
            text = regStatus
        }


    dialogView.findViewById<TextView>(ViewIds.txt_workshop_booking_confirmation_msg_primary)
        .text = msgPrimary
    msgSecondary?.let {
        dialogView.findViewById<TextView>(ViewIds.txt_workshop_booking_confirmation_msg_secondary)
            .apply {
                visibility = View.VISIBLE
                text = it
            }
    }

    val bookedWorkshopDialog = builder.create()
    bookedWorkshopDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    bookedWorkshopDialog.show()
    // A count of exactly 1 shows only the single-button OK footer. Any other count, including 0,
    // shows Cancel and Confirm; for example, a count of 2 offers both.
    if (bookedSession.count == 1) {
        dialogView.findViewById<View>(ViewIds.include_footer).hide()
        dialogView.findViewById<View>(ViewIds.include_footer_ok).show()
    } else {
        dialogView.findViewById<View>(ViewIds.include_footer).show()
        dialogView.findViewById<View>(ViewIds.include_footer_ok).hide()
    }
    // Listeners are set on both footers whichever one is visible, since either may be the one
    // showing.
    dialogView.findViewById<View>(ViewIds.include_footer)
        .findViewById<TextView>(ViewIds.btn_class_popup_cancel)
        .setOnClickListener {
            bookedWorkshopDialog.dismiss()
        }
    dialogView.findViewById<View>(ViewIds.include_footer)
        .findViewById<TextView>(ViewIds.btn_class_popup_confirm).setOnClickListener {
            bookedWorkshopDialog.dismiss()
            whenConfirmed.invoke()
        }
    dialogView.findViewById<View>(ViewIds.include_footer_ok)
        .findViewById<TextView>(ViewIds.btn_class_popup_ok).setOnClickListener {
            bookedWorkshopDialog.dismiss()
            whenConfirmed.invoke()
        }
}
