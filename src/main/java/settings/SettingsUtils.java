/*
 * Reads Settings.System integer flags as booleans.
 */
package settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsUtils {
    /**
     * True when the Settings.System int of that name equals 1. A missing setting counts as 0.
     */
    public static boolean getBoolean(ContentResolver resolver, String name) {
        // Only exactly 1 counts; values such as 2 or -1 read false.
        return Settings.System.getInt(resolver, name, 0) == 1;
    }
}
