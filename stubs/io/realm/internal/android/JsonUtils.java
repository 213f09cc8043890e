/*
 * Stand-in for Realm's Android library (io.realm.internal.android.JsonUtils; the real one is
 * native code that cannot load here): reads a JSON date string.
 */
package io.realm.internal.android;

import java.time.OffsetDateTime;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonUtils {

    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    /**
     * Accepts "/Date(milliseconds)/", plain milliseconds, or ISO 8601 with an offset such as
     * "2015-06-01T12:00:00Z". Null or empty gives null.
     */
    public static Date stringToDate(String date) {
        if (date == null || date.length() == 0) {
            return null;
        }
        Matcher matcher = JSON_DATE.matcher(date);
        if (matcher.matches()) {
            return new Date(Long.parseLong(matcher.group(1)));
        }
        if (date.matches("-?\\d+")) {
            return new Date(Long.parseLong(date));
        }
        return new Date(OffsetDateTime.parse(date).toInstant().toEpochMilli());
    }
}
