/*
 * Fills the weather clock widget's RemoteViews. It reads the cached weather from WidgetPrefs and
 * shows either that or the slogan, toggling the two groups' visibility in opposite directions.
 * Both paths build their views through getRemoteViews, which picks the layout from the widget's
 * minimum size and attaches the four click intents before every update. Each updateAppWidget call
 * therefore pushes a complete set of views and handlers. available is fixed once, when the class
 * is first loaded.
 */
package widget.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import net.ixlalor.widget.R;
import net.ixlalor.widget.utils.WidgetUtils;

import util.reflect.ClassLookup;

/**
 * Draws the weather clock widget on the weather layouts of WidgetUtils: the time, the date and
 * either the cached weather or the slogan.
 */
public class WeatherClockWidgetUpdater {
    /**
     * Whether the device has the text clock class that WidgetClasses names for its SDK level.
     */
    public static boolean available;

    static {
        // Runs before the lookup below, which reads WidgetClasses.textClockClass after this call.
        WidgetClasses.useOnePlusClassNames();
        available = ClassLookup.forName(WidgetClasses.textClockClass) != null;
    }

    /**
     * Shows the cached weather name and temperature, or the slogan when either is empty.
     */
    public static void updateWeatherClockWidget(Context context, Bundle options, int id) {
        String weatherName = WidgetPrefs.getString(context, "weatherName", null);
        String temp = WidgetPrefs.getString(context, "temp", null);
        // Both values must be non-empty. A cached name with an empty temperature still shows the
        // slogan, and so does a cache that was never written, since it reads null.
        if (TextUtils.isEmpty(weatherName) || TextUtils.isEmpty(temp)) {
            markUnavailable(context, id, options);
            return;
        }
        RemoteViews views = getRemoteViews(context, options);
        // Both visibilities are set every time, so a widget that showed the slogan before switches
        // cleanly to the weather.
        views.setViewVisibility(R.id.slogen, View.GONE);
        views.setViewVisibility(R.id.weather, View.VISIBLE);
        views.setTextViewText(R.id.weather_des, weatherName);
        views.setTextViewText(R.id.temp, temp);
        AppWidgetManager.getInstance(context).updateAppWidget(id, views);
    }

    public static void markUnavailable(Context context, int id, Bundle options) {
        RemoteViews views = getRemoteViews(context, options);
        views.setViewVisibility(R.id.weather, View.GONE);
        views.setViewVisibility(R.id.slogen, View.VISIBLE);
        AppWidgetManager.getInstance(context).updateAppWidget(id, views);
    }

    private static RemoteViews getRemoteViews(Context context, Bundle options) {
        // The options Bundle must not be null here. Its minimum width and height in dp choose the
        // layout; the weather tests show that 180x180 gives weather_small_layout and 250x180 gives
        // weather_large_layout.
        RemoteViews views = WidgetUtils.getRemoteViews(context,
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
        // The weather group and the slogan share the first intent; the time and date share the
        // second.
        PendingIntent onWeather = ClockWidgetUtils.createClickIntent(context, true);
        PendingIntent onClock = ClockWidgetUtils.createClickIntent(context, false);
        views.setOnClickPendingIntent(R.id.weather, onWeather);
        views.setOnClickPendingIntent(R.id.slogen, onWeather);
        views.setOnClickPendingIntent(R.id.time_text, onClock);
        views.setOnClickPendingIntent(R.id.date_text, onClock);
        return views;
    }
}
