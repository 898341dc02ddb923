/*
 * Reports a special theme when either the system property persist.sys.oem.special.theme or the
 * system setting oem_special_theme equals 1; the setting reads as 0 when absent.
 */
package widget.clock;

import android.content.Context;
import android.provider.Settings;

public class ThemeUtils {
    public static boolean isSpecialTheme(Context context) {
        if (DeviceUtils.getIntProperty("persist.sys.oem.special.theme") == 1
                || Settings.System.getInt(context.getContentResolver(), "oem_special_theme", 0) == 1) {
            return true;
        } else {
            return false;
        }
    }
}
