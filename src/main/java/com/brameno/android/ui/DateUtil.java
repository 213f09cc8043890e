/*
 * Builds US-locale SimpleDateFormat objects for short month-day patterns; every method creates a
 * new formatter, stores it in the static field and returns it.
 */
package com.brameno.android.ui;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
    public static SimpleDateFormat dateFormat_MMMM_d() {
        format = new SimpleDateFormat("MMMM d", Locale.US);
        return format;
    }

    private static SimpleDateFormat format;

    public static SimpleDateFormat dateFormat2() {
        format = new SimpleDateFormat("MMM d", Locale.US);
        return format;
    }

    public static SimpleDateFormat dateFormat_MMM_d_yy() {
        // Doubled single quotes print one literal apostrophe before the two-digit year.
        format = new SimpleDateFormat("MMM d ''yy", Locale.US);
        return format;
    }

    public static SimpleDateFormat dateFormat_MMM_d() {
        format = new SimpleDateFormat("MMM d", Locale.US);
        return format;
    }
}
