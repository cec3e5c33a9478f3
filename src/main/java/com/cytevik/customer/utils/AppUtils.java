package com.cytevik.customer.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Helpers shared by the screens.
 */
public final class AppUtils {

    private AppUtils() {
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
