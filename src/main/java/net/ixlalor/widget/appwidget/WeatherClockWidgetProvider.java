/*
 * Redraws the weather-clock widgets, first filling a cached weather name and temperature when
 * either is empty. On update, a posted task checks the "weatherName" and "temp" entries in
 * WidgetPrefs. If either is empty, it reads the first row of the weather content provider and
 * stores both values only when both are non-empty, then redraws each widget through
 * WeatherClockWidgetUpdater. Resize callbacks redraw just the affected widget with the new
 * options. Every redraw runs as a task on the shared BaseApplication handler, and failures inside
 * the update task are logged, not thrown.
 */
package net.ixlalor.widget.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import widget.clock.WeatherClockWidgetUpdater;
import widget.clock.WidgetClasses;
import widget.clock.WidgetPrefs;

import net.ixlalor.widget.BaseApplication;

public class WeatherClockWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(final Context context,
            final AppWidgetManager appWidgetManager,
            final int appWidgetId,
            final Bundle newOptions) {
        // Min width and max height are multiplied by WidgetClasses.getDensity(context) for the log
        // only; the raw options bundle is what gets passed on.
        Log.d("WeatherClockWidget", "onAppWidgetOptionsChanged appWidgetId="
                + appWidgetId + ", w/h = "
                + (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                * WidgetClasses.getDensity(context)) + "/"
                + (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
                * WidgetClasses.getDensity(context)));
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The updater gets the bundle from this callback, so the redraw uses the new size without
        // fetching the options again.
        BaseApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                WeatherClockWidgetUpdater.updateWeatherClockWidget(
                        context, newOptions, appWidgetId);
            }
        });
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("WeatherClockWidget", "onEnabled: ");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("WeatherClockWidget", "onReceive  onReceive, intent=" + intent);
        super.onReceive(context, intent);
        if (intent != null) {
            Log.d("WeatherClockWidget", "onReceive: " + intent.getAction());
        }
    }

    @Override
    public void onUpdate(final Context context,
            final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("WeatherClockWidget", "onUpdate " + " onUpdate, ");
        try {
            BaseApplication.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String weatherName = WidgetPrefs.getString(context,
                                "weatherName", null);
                        String temp = WidgetPrefs.getString(context, "temp", null);
                        // The provider is queried only while one of the cached values is empty;
                        // once both are stored, later updates skip the query entirely.
                        if (TextUtils.isEmpty(weatherName) || TextUtils.isEmpty(temp)) {
                            if (context == null) {
                                return;
                            }
                            // A null cursor or an empty result skips the caching step and goes
                            // straight to the redraw, using whatever was already cached.
                            Cursor cursor = context.getContentResolver().query(
                                    WidgetClasses.weatherProviderUri, null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    try {
                                        cursor.getString(
                                                WidgetClasses.WeatherColumn.TIMESTAMP.index);
                                        cursor.getString(
                                                WidgetClasses.WeatherColumn.CITY_NAME.index);
                                        cursor.getString(
                                                WidgetClasses.WeatherColumn.WEATHER_CODE.index);
                                        String weatherNameData = cursor.getString(
                                                WidgetClasses.WeatherColumn.WEATHER_NAME.index);
                                        String tempData = cursor.getString(
                                                WidgetClasses.WeatherColumn.TEMP.index);
                                        cursor.getString(
                                                WidgetClasses.WeatherColumn.TEMP_HIGH.index);
                                        cursor.getString(
                                                WidgetClasses.WeatherColumn.TEMP_LOW.index);
                                        cursor.getString(
                                                WidgetClasses.WeatherColumn.TEMP_UNIT.index);

                                        // Both values are written together or not at all, so the
                                        // cache never gets a name without a temperature. For
                                        // example, a row with a name but an empty temp stores
                                        // neither, and the next update queries again.
                                        if (!TextUtils.isEmpty(tempData)
                                                && !TextUtils.isEmpty(weatherNameData)) {
                                            WidgetPrefs.putString(context,
                                                    "weatherName", weatherNameData);
                                            WidgetPrefs.putString(context, "temp",
                                                    tempData);
                                            Log.d("WeatherClockWidget", "temp is : " + tempData);
                                            Log.d("WeatherClockWidget", "weatherName is : "
                                                    + weatherNameData);
                                        }

                                    } catch (NullPointerException | NumberFormatException e) {
                                        Log.e("WeatherClockWidget",
                                                "got unexpected weather data: " + e);

                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        // The redraw runs whether or not the query succeeded, and options are
                        // fetched for each id at run time.
                        for (int appWidgetId : appWidgetIds) {
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            WeatherClockWidgetUpdater.updateWeatherClockWidget(context,
                                    newOptions, appWidgetId);
                        }
                    } catch (Exception e) {
                        Log.e("WeatherClockWidget", "run got unexpected weather data: " + e);

                    }
                }
            });
        } catch (Exception e) {
            // Guards only the post itself; the task runs later, so failures inside it are caught
            // by its own handler.
            Log.e("WeatherClockWidget", "onUpdate got unexpected weather data: " + e);
        }
    }

}
