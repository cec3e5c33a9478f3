/*
 * Static helpers for the screens. They record the current screen in AppGlobals, check location
 * permission and distance, return fixed branded backgrounds, build red-suffixed labels and pick an
 * appointment's fillable forms as DigitalFormModels.
 */
package com.cytevik.customer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.cytevik.customer.models.appointment.AppointmentGroupWebstore;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.appointment.FormDetail;
import com.cytevik.customer.models.enums.FormType;

import java.util.ArrayList;

/**
 * Helpers shared by the screens.
 */
public final class AppUtils {

    /**
     * Private so the class cannot be instantiated.
     */
    private AppUtils() {
    }

    /** Records the screen being shown: its class name becomes AppGlobals' activity name. */
    public static void initScreen(Activity activity, int screenId) {
        // getName gives the fully qualified class name, such as
        // com.cytevik.customer.screen.main.MainActivity.
        AppGlobals.getInstance().setActivityNameDetail(activity.getClass().getName());
    }

    /** Whether the user allowed the app the device's location (fine or coarse). */
    public static boolean hasLocationPermission(Context context) {
        // Either permission is enough; the check says nothing about whether location is switched
        // on.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The distance in metres between two locations. */
    public static float distanceBetween(Location from, Location to) {
        // Location.distanceTo measures along the WGS84 ellipsoid.
        return from.distanceTo(to);
    }

    /** The branded app's background for the privacy screen. */
    public static Drawable getPrivacyBackground() {
        // Returns a new drawable on each call, so callers may alter it without affecting others.
        return new ColorDrawable(Color.WHITE);
    }

    /** The branded app's toolbar background. */
    public static Drawable getToolbarBackground() {
        return new ColorDrawable(Color.DKGRAY);
    }

    /** The text followed by the suffix, the suffix in red (the mark of a mandatory form). */
    public static Spannable highlightMandatory(String text, String suffix) {
        SpannableString spannable = new SpannableString(text + suffix);
        // The span runs from the end of text to the end of the whole string, so "Consent" with "
        // *" colours characters 7 to 9 (exclusive), which is the " *".
        spannable.setSpan(new ForegroundColorSpan(Color.RED), text.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The appointment's forms to fill: its guest forms and its active service and tag forms; null without forms. */
    public static ArrayList<DigitalFormModel> getDigitalForms(AppointmentGroupWebstore appointment) {
        // A missing appointment or form list gives null; an empty list gives an empty result.
        if (appointment == null || appointment.getFormDetails() == null)
            return null;
        ArrayList<DigitalFormModel> forms = new ArrayList<>();
        for (FormDetail detail : appointment.getFormDetails()) {
            int type = detail.getFormType();
            // && binds tighter than ||, so guest forms are always taken while service and tag
            // forms need isActiveForm. An inactive type 2 is skipped, an inactive type 1 is kept
            // and type 0 is never taken.
            if (type == FormType.GUEST_HTMLFORM.getValue() || detail.getIsActiveForm()
                    && (type == FormType.SERVICE_HTML_FORM.getValue() || type == FormType.TAG_HTML_FORM.getValue()))
                forms.add(new DigitalFormModel(detail, detail.getServiceForm(), appointment.getCenterId(), appointment.getAppointmentGroupId()));
        }
        return forms;
    }
}
