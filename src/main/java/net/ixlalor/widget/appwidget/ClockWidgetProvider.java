/*
 * Redraws the clock home-screen widgets when the system's widget callbacks fire. The resize and
 * update callbacks each post the redraw to the shared BaseApplication handler, so
 * ClockWidgetUtils.updateClockWidget runs later as a handler task, not inside the callback. The
 * delete, enable and receive callbacks only log after the framework's default handling.
 */
package net.ixlalor.widget.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import widget.clock.ClockWidgetUtils;
import widget.clock.WidgetClasses;

import net.ixlalor.widget.BaseApplication;

public class ClockWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(final Context context,
            final AppWidgetManager appWidgetManager, final int appWidgetId,
            final Bundle newOptions) {
        // The logged size is the min-width and max-height options, which the framework reports in
        // dp, multiplied by WidgetClasses.getDensity(context); for example, a min width of 110
        // with a factor of 2 logs 220. The bundle passed on keeps the raw values.
        Log.d("ClockWidgetProvider",
                "onAppWidgetOptionsChanged appWidgetId=" + appWidgetId + ", w/h = "
                        + (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * WidgetClasses
                        .getDensity(context))
                        + "/"
                        + (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
                        * WidgetClasses.getDensity(context)));
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The bundle from this callback goes straight to the updater, so the redraw uses the new
        // size without asking the manager for options again.
        BaseApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                ClockWidgetUtils.updateClockWidget(context, newOptions, appWidgetId);
            }
        });
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d("ClockWidgetProvider", "onDeleted: ");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("ClockWidgetProvider", "onEnabled: ");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("ClockWidgetProvider", "onReceive: ");
        if (intent != null) {
            Log.d("ClockWidgetProvider", "onReceive: " + intent.getAction());
        }

    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("ClockWidgetProvider", "onUpdate " + " onUpdate");
        BaseApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                // Options are fetched for each id when the task runs, not when onUpdate is called,
                // so a resize that lands in between is picked up.
                for (int appWidgetId : appWidgetIds) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    ClockWidgetUtils.updateClockWidget(context, newOptions, appWidgetId);
                }
            }
        });

    }

}
