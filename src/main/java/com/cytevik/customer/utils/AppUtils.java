package com.cytevik.customer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import androidx.core.content.ContextCompat;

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

    /** Whether the user allowed the app the device's location (fine or coarse). */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The distance in metres between two locations. */
    public static float distanceBetween(Location from, Location to) {
        return from.distanceTo(to);
    }

    /** The branded app's background for the privacy screen. */
    public static Drawable getPrivacyBackground() {
        return new ColorDrawable(Color.WHITE);
    }

    /** The branded app's toolbar background. */
    public static Drawable getToolbarBackground() {
        return new ColorDrawable(Color.DKGRAY);
    }
}
