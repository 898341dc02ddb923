/*
 * Reads and writes strings in the app-private shared preferences file widget_prefs. The weather
 * widgets keep their last good weather name and temperature there.
 */
package widget.clock;

import android.content.Context;

/**
 * The cached weather name and temperature, shared by the weather clock widget and the 2x1 weather
 * widget.
 */
public class WidgetPrefs {
    private static final String PREFS_NAME = "widget_prefs";

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a getString
        // right after this sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }
}
