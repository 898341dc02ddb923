/*
 * Holds shared constants and helpers for the widgets: the weather provider Uri, three view class
 * names that useOnePlusClassNames can swap on older API levels, a density helper, a package check,
 * and the column indexes of weather rows.
 */
package widget.clock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class WidgetClasses {
    public static final Uri weatherProviderUri = Uri.parse("content://com.oneplus.weather.ContentProvider/data");
    /**
     * Mutable so useOnePlusClassNames can replace all three; code reading them sees the swapped
     * names only after that call.
     */
    public static String textClockClass = "com.oplus.widget.OplusTextClock";
    public static String hollowTextViewClass = "com.oplus.widget.OplusHollowTextView";
    public static String hollowTextClockClass = "com.oplus.widget.OplusHollowTextClock";

    /**
     * Pixels per dp, e.g. 2.75 turns 360 dp into 990 px in getViewType.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Looks the package up with flags 0; NameNotFoundException is printed and yields false, so an
     * absent package leaves a stack trace in the log.
     */
    public static boolean isWeatherInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("net.ixlalor.weather", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void useOnePlusClassNames() {
        // Only at API level 30 or lower; on newer levels the default names above stay.
        if (Build.VERSION.SDK_INT <= 30) {
            textClockClass = "com.oneplus.widget.OPTextClock";
            hollowTextViewClass = "com.oneplus.widget.HollowTextView";
            hollowTextClockClass = "com.oneplus.widget.HollowTextClock";
        }
    }

    /**
     * Maps each field to its column index in the weather data; declaration order is not index
     * order (WEATHER_NAME is 6 but declared fourth), so ordinal() cannot stand in for index.
     */
    public enum WeatherColumn {
        TIMESTAMP(0),
        CITY_NAME(1),
        WEATHER_CODE(2),
        WEATHER_NAME(6),
        TEMP(3),
        TEMP_HIGH(4),
        TEMP_LOW(5),
        TEMP_UNIT(7);

        public int index;

        WeatherColumn(int index) {
            this.index = index;
        }
    }
}
