/*
 * Reacts to the weather app being installed or removed, and to taps on the weather and clock
 * widgets. Removal passes each 2x1 weather widget's options to displaySlogenLayout, and
 * installation runs processWeatherInformation for each of them. The two weather tap actions launch
 * the weather app when WidgetClasses.isWeatherInstalled reports it present. Otherwise they show a
 * not-found toast and mark both the 2x1 widgets and the 2x2 weather-clock widgets unavailable. The
 * clock tap launches the desk clock app. Each action check is a separate if, so a broadcast runs
 * every matching block and then the final availability check.
 */
package net.ixlalor.widget.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import widget.clock.WeatherClockWidgetUpdater;
import widget.clock.WidgetClasses;

import net.ixlalor.widget.R;
import net.ixlalor.widget.utils.WidgetUtils;

public class WeatherExistReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package name as a "package:" data URI, so comparing the
        // whole data string matches only that one package.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && "package:net.ixlalor.weather".equals(intent.getDataString())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] weather2x1Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    WeatherWidgetProvider.class));
            // mark weather2x1 unavailable
            for (int weather2x1Id : weather2x1Ids) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(weather2x1Id);
                // Only the options bundle is passed here, not the widget id.
                WidgetUtils.displaySlogenLayout(context, newOptions);
            }
        }
        // On install, the 2x1 weather widgets are redrawn by processWeatherInformation. The 2x2
        // weather clock widgets are not updated here.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && "package:net.ixlalor.weather".equals(intent.getDataString())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] weather2x1Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    WeatherWidgetProvider.class));
            // update weather2x1 available
            for (int weather2x1Id : weather2x1Ids) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(weather2x1Id);
                WidgetUtils.processWeatherInformation(context, newOptions, weather2x1Id);
            }
        }
        // "action_click" and "action_click_weather" are handled the same way; the second one only
        // adds a log line.
        if (intent.getAction().equals("action_click")) {
            if (WidgetClasses.isWeatherInstalled(context)) {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and in that case the tap does nothing.
                Intent intentForWeather = context.getPackageManager()
                        .getLaunchIntentForPackage("net.ixlalor.weather");
                if (intentForWeather != null) {
                    // Clears the intent's package field; the intent still targets the launcher
                    // activity through its component.
                    intentForWeather.setPackage(null);
                    try {
                        // Any launch failure is printed and swallowed, so the rest of onReceive
                        // still runs.
                        context.startActivity(intentForWeather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // This not-found branch updates both widget types, while the package-removed
                // branch above only touches the 2x1 widgets.
                Toast.makeText(context, context.getString(R.string.app_not_found),
                        Toast.LENGTH_SHORT).show();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] weather2x1Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                        WeatherWidgetProvider.class));
                // mark weather2x1 unavailable
                for (int weather2x1Id : weather2x1Ids) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(weather2x1Id);
                    WidgetUtils.displaySlogenLayout(context, newOptions);
                }
                int[] weatherClock2x2Ids = appWidgetManager.getAppWidgetIds(new ComponentName(
                        context, WeatherClockWidgetProvider.class));
                // mark weatherClock2x2 unavailable
                for (int weatherClock2x2Id : weatherClock2x2Ids) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(weatherClock2x2Id);
                    WeatherClockWidgetUpdater.markUnavailable(context,
                            weatherClock2x2Id, newOptions);
                }
            }
        }
        if (intent.getAction().equals("action_click_weather")) {
            if (WidgetClasses.isWeatherInstalled(context)) {
                Intent intentForWeather = context.getPackageManager()
                        .getLaunchIntentForPackage("net.ixlalor.weather");
                Log.d("WeatherExistReceiver", "launching weather " + intentForWeather);
                if (intentForWeather != null) {
                    intentForWeather.setPackage(null);
                    try {
                        context.startActivity(intentForWeather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.app_not_found),
                        Toast.LENGTH_SHORT).show();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] weather2x1Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                        WeatherWidgetProvider.class));
                // mark weather2x1 unavailable
                for (int weather2x1Id : weather2x1Ids) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(weather2x1Id);
                    WidgetUtils.displaySlogenLayout(context, newOptions);
                }
                int[] weatherClock2x2Ids = appWidgetManager.getAppWidgetIds(new ComponentName(
                        context, WeatherClockWidgetProvider.class));
                // mark weatherClock2x2 unavailable
                for (int weatherClock2x2Id : weatherClock2x2Ids) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(weatherClock2x2Id);
                    WeatherClockWidgetUpdater.markUnavailable(context,
                            weatherClock2x2Id, newOptions);
                }
            }
        }
        if (intent.getAction().equals("action_click_clock")) {
            // No install check comes before the clock launch; a null launch intent is the only
            // guard.
            Intent intentForClock = context.getPackageManager()
                    .getLaunchIntentForPackage("com.oneplus.deskclock");
            Log.d("WeatherExistReceiver", "launching deskclock " + intentForClock);
            if (intentForClock != null) {
                intentForClock.setPackage(null);
                try {
                    context.startActivity(intentForClock);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This check runs for every broadcast the receiver gets, including package events, so the
        // toast appears whenever WeatherClockWidgetUpdater.available is false.
        if (!WeatherClockWidgetUpdater.available) {
            Toast.makeText(context, "class not Available",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
