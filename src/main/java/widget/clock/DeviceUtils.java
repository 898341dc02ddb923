/*
 * Device queries used by the clock widgets. They cover a system property read through reflection,
 * the layout family chosen by the theme, whether the screen reaches 1440 px on its shorter side,
 * and the locale's date pattern. Every reflective step falls back to 0 rather than throwing.
 */
package widget.clock;

import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

import util.reflect.ClassLookup;
import util.reflect.MethodLookup;

public class DeviceUtils {
    /**
     * Reads the system property through android.os.SystemProperties.getInt. An absent property, or
     * a failed lookup, reads 0.
     */
    public static int getIntProperty(String key) {
        // ClassLookup gives null for a class that cannot be loaded, as the reflection test shows
        // for an unknown name.
        Class cls = ClassLookup.forName("android.os.SystemProperties");
        if (cls == null) {
            return 0;
        }
        Method getInt = MethodLookup.findMethod(cls, "getInt", String.class, int.class);
        // The key and the default 0 are passed to getInt. A null Method and a null result both end
        // in 0 on the next line.
        Object value = getInt == null ? null : MethodLookup.invokeMethod(getInt, null, key, 0);
        return value == null ? 0 : (Integer) value;
    }

    /**
     * 2 (the red layouts) while the special theme is on, else 0 (the plain or yellow layouts).
     */
    public static int getCustomLayoutType(Context context) {
        return ThemeUtils.isSpecialTheme(context) ? 2 : 0;
    }

    /**
     * True when the display's shorter side is at least 1440 px.
     */
    public static boolean isQhdPlus(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the shorter side makes orientation irrelevant: 1440x2560 qualifies in portrait
        // and in landscape, while 1080x2400 does not.
        return Math.min(metrics.widthPixels, metrics.heightPixels) >= 1440;
    }

    public static String getDatePattern(Locale locale, FormatStyle style) {
        // Passing null for the time style gives a date-only pattern. For FormatStyle.LONG, the
        // clock test expects this exact pattern in both TextClock formats.
        return DateTimeFormatterBuilder.getLocalizedDateTimePattern(style, null,
                IsoChronology.INSTANCE, locale);
    }
}
