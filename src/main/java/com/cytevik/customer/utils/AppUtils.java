package com.cytevik.customer.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.cytevik.customer.models.appointment.AppointmentGroupWebstore;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.appointment.FormDetail;
import com.cytevik.customer.models.enums.FormType;

import java.util.ArrayList;

/**
 * Helpers shared by the screens.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** Records the screen being shown: its class name becomes AppGlobals' activity name. */
    public static void initScreen(Activity activity, int screenId) {
        AppGlobals.getInstance().setActivityNameDetail(activity.getClass().getName());
    }

    /** The branded app's background for the privacy screen. */
    public static Drawable getPrivacyBackground() {
        return new ColorDrawable(Color.WHITE);
    }

    /** The branded app's toolbar background. */
    public static Drawable getToolbarBackground() {
        return new ColorDrawable(Color.DKGRAY);
    }

    /** The text followed by the suffix, the suffix in red (the mark of a mandatory form). */
    public static Spannable highlightMandatory(String text, String suffix) {
        SpannableString spannable = new SpannableString(text + suffix);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), text.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The appointment's forms to fill: its guest forms and its active service and tag forms; null without forms. */
    public static ArrayList<DigitalFormModel> getDigitalForms(AppointmentGroupWebstore appointment) {
        if (appointment == null || appointment.getFormDetails() == null)
            return null;
        ArrayList<DigitalFormModel> forms = new ArrayList<>();
        for (FormDetail detail : appointment.getFormDetails()) {
            int type = detail.getFormType();
            if (type == FormType.GUEST_HTMLFORM.getValue() || detail.getIsActiveForm()
                    && (type == FormType.SERVICE_HTML_FORM.getValue() || type == FormType.TAG_HTML_FORM.getValue()))
                forms.add(new DigitalFormModel(detail, detail.getServiceForm(), appointment.getCenterId(), appointment.getAppointmentGroupId()));
        }
        return forms;
    }
}
