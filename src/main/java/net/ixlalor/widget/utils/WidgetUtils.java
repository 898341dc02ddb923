/*
 * Renders a home screen weather widget from rows read from a weather content provider, and falls
 * back to values cached through WidgetPrefs when the provider gives nothing usable.
 * processWeatherInformation chooses between live data, cached data and a slogan layout, then hands
 * off to updateWeather or displaySlogenLayout. Both of those pick a small or large layout from the
 * widget's minimum size in the options Bundle via getRemoteViews, toggle the slogan and weather
 * views, and attach a tap PendingIntent. Only the weatherName and temp strings are shared across
 * calls, through WidgetPrefs.
 */
package net.ixlalor.widget.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import net.ixlalor.widget.R;
import net.ixlalor.widget.appwidget.WeatherWidgetProvider;

import widget.clock.WidgetPrefs;

public class WidgetUtils {

    private static final String TAG = WidgetUtils.class.getSimpleName();
    public static final String WEATHERPKG = "net.ixlalor.weather";
    /**
     * Minimum-height threshold, in the units of OPTION_APPWIDGET_MIN_HEIGHT; below it
     * updateWeather shrinks the text, and it is also the divisor for the scale ratio.
     */
    public static final float MIN_HEIGHT = 58;

    private static final Uri WEATHER_CONTENT_URI = Uri.parse("content://com.oneplus.weather"
            + ".ContentProvider/data");

    /**
     * Maps each provider field to its cursor column index; the constant order differs from the
     * indices, so always read through index, e.g. WEATHER_NAME is column 6 while TEMP is column 3.
     */
    private enum WEATHER_COLUMNS {
        TIMESTAMP(0),
        CITY_NAME(1),
        WEATHER_CODE(2),
        WEATHER_NAME(6),
        TEMP(3),
        TEMP_HIGH(4),
        TEMP_LOW(5),
        TEMP_UNIT(7);

        private int index;

        WEATHER_COLUMNS(int column_index) {
            this.index = column_index;
        }
    }

    /**
     * Uses the first cursor row only when both the cursor and the options exist; otherwise it uses
     * the cached name and temperature, and shows the slogan only if either of those is missing.
     */
    public static void processWeatherInformation(Context c, Bundle newOptions, int appWidgetId) {
        Cursor cursor = c.getContentResolver().query(WEATHER_CONTENT_URI, null, null, null, null);
        String timestamp;
        String cityName;
        String weatherCode;
        String weatherName = null;
        String temp = null;
        String tempHigh;
        String tempLow;
        String tempUnit;
        if (null != cursor && newOptions != null) {
            if (cursor.moveToFirst()) {
                try {
                    timestamp = cursor.getString(WEATHER_COLUMNS.TIMESTAMP.index);
                    cityName = cursor.getString(WEATHER_COLUMNS.CITY_NAME.index);
                    weatherCode = cursor.getString(WEATHER_COLUMNS.WEATHER_CODE.index);
                    weatherName = cursor.getString(WEATHER_COLUMNS
                            .WEATHER_NAME.index);
                    temp = cursor.getString(WEATHER_COLUMNS.TEMP.index);
                    tempHigh = cursor.getString(WEATHER_COLUMNS.TEMP_HIGH.index);
                    tempLow = cursor.getString(WEATHER_COLUMNS.TEMP_LOW.index);
                    tempUnit = cursor.getString(WEATHER_COLUMNS.TEMP_UNIT.index);
                    // Values are cached before the null check below, so a row with a null name or
                    // temperature is stored too, and a later cached read then gets null and shows
                    // the slogan.
                    WidgetPrefs.putString(c, "weatherName", weatherName);
                    WidgetPrefs.putString(c, "temp", temp);
                    // With live data, a null name or temperature leaves the widget unchanged; no
                    // slogan is shown in this branch.
                    if (temp != null && weatherName != null) {
                        updateWeather(c, appWidgetId, weatherName, temp, newOptions);
                    }
                } catch (NullPointerException | NumberFormatException e) {
                    Log.e(TAG, "got unexpected weather data: " + e);
                } finally {
                    // Closes the cursor both after success and after either caught exception.
                    cursor.close();
                }
            } else {
                Log.e(TAG, "cursor is empty");
                cursor.close();
                weatherName = WidgetPrefs.getString(c, "weatherName", null);
                temp = WidgetPrefs.getString(c, "temp", null);
                if (temp != null && weatherName != null) {
                    updateWeather(c, appWidgetId, weatherName, temp, newOptions);
                } else {
                    WidgetUtils.displaySlogenLayout(c, newOptions);
                }
            }
        } else {
            Log.e(TAG, "Weather Information is null ");
            if (cursor != null) {
                cursor.close();
            }
            // Reached when the cursor or the options are null; missing options are fetched from
            // AppWidgetManager here, so this is the only branch that tolerates a null Bundle.
            if (newOptions == null) {
                newOptions = AppWidgetManager.getInstance(c).getAppWidgetOptions(appWidgetId);
            }
            weatherName = WidgetPrefs.getString(c, "weatherName", null);
            temp = WidgetPrefs.getString(c, "temp", null);
            if (temp != null && weatherName != null) {
                updateWeather(c, appWidgetId, weatherName, temp, newOptions);
            } else {
                WidgetUtils.displaySlogenLayout(c, newOptions);
            }
        }

    }

    private static void updateWeather(Context c, int appWidgetId, String weatherName,
                                      String temp, Bundle newOptions) {
        // getInt returns 0 when the option is absent, which yields one cell, the small layout and
        // a scale ratio of 1.
        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d(TAG, "widget is : " + width);
        Log.d(TAG, "height is : " + height);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
        RemoteViews views = WidgetUtils.getRemoteViews(c, width, height);
        // Each '1' character is coloured red; e.g. temp "21" gets one span over index 1 only, and
        // "2" keeps the default colour.
        SpannableStringBuilder sbuilder = new SpannableStringBuilder(temp);
        char[] tempChars = temp.toCharArray();
        for (int i = 0; i < tempChars.length; i++) {
            String s = String.valueOf(tempChars[i]);
            if (s.equals("1")) {
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                sbuilder.setSpan(redSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        Log.d(TAG, "temp is : " + sbuilder.toString());
        Log.d(TAG, "weatherName is : " + weatherName);
        // Example: height 29 gives ratio 29 / 58 = 0.5, halving each small text size; height 0
        // also lands here but keeps ratio 1.
        if (height < MIN_HEIGHT) {
            float heightScaleRatio = getHeightScaleRatio(c, height);
            // COMPLEX_UNIT_PX matches getDimension returning pixels.
            views.setTextViewTextSize(R.id.weather_des, TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension
                    (R.dimen.small_des_text_size) * heightScaleRatio);
            views.setTextViewTextSize(R.id.temp, TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension
                    (R.dimen.small_temp_text_size) * heightScaleRatio);
            views.setTextViewTextSize(R.id.time_text, TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension
                    (R.dimen.small_time_text_size) * heightScaleRatio);
            // The date text reuses the small time text size.
            views.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension
                    (R.dimen.small_time_text_size) * heightScaleRatio);
        }
        views.setViewVisibility(R.id.slogen, View.GONE);
        views.setViewVisibility(R.id.weather, View.VISIBLE);
        views.setTextViewText(R.id.temp, sbuilder);
        views.setTextViewText(R.id.weather_des, weatherName);
        // A tap anywhere on the widget root fires the intent built by getPendingIntent.
        views.setOnClickPendingIntent(R.id.widget_layout, getPendingIntent(c));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so packageInfo stays
     * null, the stack trace is printed and false is returned.
     */
    public static boolean isWeatherInstalled(Context c) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = c.getPackageManager().getPackageInfo(WEATHERPKG, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Unlike updateWeather, this pushes the views to every instance of WeatherWidgetProvider
     * through a ComponentName rather than one widget ID, so the size in the passed options decides
     * the layout for all of them.
     */
    public static void displaySlogenLayout(Context c, Bundle newOptions) {

        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        RemoteViews views = WidgetUtils.getRemoteViews(c, width, height);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
        ComponentName thisWidget = new ComponentName(c, WeatherWidgetProvider.class);
        views.setViewVisibility(R.id.slogen, View.VISIBLE);
        views.setViewVisibility(R.id.weather, View.GONE);
        views.setOnClickPendingIntent(R.id.widget_layout, getPendingIntent(c));
        appWidgetManager.updateAppWidget(thisWidget, views);

    }

    public static RemoteViews getRemoteViews(Context context, int width, int height) {
        RemoteViews views;
        int minHeightCells = getCellsForSize(height);
        int minWidthCells = getCellsForSize(width);
        // Small layout when the widget spans at most 2 cells high or at most 3 wide; e.g. 250 by
        // 110 gives 4 by 2 cells, so the small layout is chosen because of the height.
        if (minHeightCells <= 2 || minWidthCells <= 3) {
            Log.d(TAG, "getRemoteViews weather_small_layout");
            views = new RemoteViews(context.getPackageName(), R.layout.weather_small_layout);
        } else {
            Log.d(TAG, "getRemoteViews weather_large_layout");
            views = new RemoteViews(context.getPackageName(), R.layout.weather_large_layout);
        }
        return views;
    }

    /**
     * Repeats the cell test of getRemoteViews without building views, so the two conditions must
     * change together to stay in agreement.
     */
    public static boolean isSmallView(Context context, int width, int height) {
        boolean smallView;
        int minHeightCells = getCellsForSize(height);
        int minWidthCells = getCellsForSize(width);
        if (minHeightCells <= 2 || minWidthCells <= 3) {
            smallView = true;
            Log.d(TAG, "getRemoteViews weather_small_layout");
        } else {
            smallView = false;
            Log.d(TAG, "getRemoteViews weather_large_layout");
        }
        return smallView;
    }

    /**
     * Returns the smallest n, at least 1, with 70n - 30 >= size; e.g. 110 gives 2 since 70 * 2 -
     * 30 = 110, while 111 gives 3. Any size of 40 or less, including 0 and negatives, gives 1.
     */
    private static int getCellsForSize(int size) {
        int n = 1;
        while (70 * n - 30 < size) {
            n++;
        }
        return n;
    }

    private static float getHeightScaleRatio(Context c, int height) {
        // A height of 0 means no size was reported; returning 1 keeps the default text sizes
        // instead of scaling them to 0.
        return height == 0 ? 1.0f : height / MIN_HEIGHT;
    }

    /**
     * Both branches use request code 0 with FLAG_UPDATE_CURRENT, so repeated calls reuse one
     * PendingIntent of each kind and update it rather than creating new ones.
     */
    public static PendingIntent getPendingIntent(Context c) {
        PendingIntent p;
        if (WidgetUtils.isWeatherInstalled(c)) {
            Intent weatherIntent = c.getPackageManager().getLaunchIntentForPackage(WEATHERPKG);
            p = PendingIntent.getActivity(c, 0, weatherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Without the weather app, a tap sends a broadcast that carries only the action
            // "action_click", with no component or extras.
            Intent downloadWeatherIntent = new Intent("action_click");
            p = PendingIntent.getBroadcast(c, 0, downloadWeatherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return p;
    }
}
