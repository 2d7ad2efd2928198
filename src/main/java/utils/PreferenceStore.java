/*
 * Every read and write opens the same private file again, so a value written by one screen is seen
 * by the others. Writes use apply, which updates memory at once and saves to disk later. Besides
 * plain string and int access, it formats the elapsed connection time and keeps the set of
 * excluded apps.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Static access to the "PREF" preferences file that every screen shares.
 */
public final class PreferenceStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    // A null value removes the key.
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Removing the key instead of storing null makes later reads return the caller's default.
        if (value == null) editor.remove(key);
        else editor.putString(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    // Time since CONNECTION_TIME as HH:mm:ss, "00:00:00" when it is unset or unreadable.
    public static String formatDuration(Context context) {
        String start = getString(context, "CONNECTION_TIME", null);
        if (start == null) return "00:00:00";
        Date date;
        try {
            // The stored time is read in the device's default time zone; any parse error is
            // treated like a missing value.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(start);
        } catch (Exception e) {
            return "00:00:00";
        }
        // A start stamped in the future gives a negative difference, which is clamped to zero.
        // Example: a start 3725 seconds ago gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so
        // "01:02:05"; hours past 99 just print more digits.
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static Set<String> getExcludedApps(Context context) {
        // Copied because the set that SharedPreferences returns must not be changed by the caller.
        return new HashSet<>(prefs(context).getStringSet("EXCLUDED_APPS", Collections.<String>emptySet()));
    }

    public static void putExcludedApps(Context context, Collection<String> apps) {
        prefs(context).edit().putStringSet("EXCLUDED_APPS", new HashSet<>(apps)).apply();
    }
}
