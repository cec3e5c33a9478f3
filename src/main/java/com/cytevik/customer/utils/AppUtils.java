package com.cytevik.customer.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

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
}
