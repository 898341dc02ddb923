/*
 * Turns the update and resize broadcasts for the 2x1 weather widget into redraws posted to the
 * main looper. A resize redraws one widget with the options the broadcast carries. An update
 * redraws every listed id with the options stored for it in AppWidgetManager. All drawing is left
 * to WidgetUtils.processWeatherInformation.
 */
package net.ixlalor.widget.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import net.ixlalor.widget.BaseApplication;
import net.ixlalor.widget.utils.WidgetUtils;

/**
 * Provider for the 2x1 weather widget. Every redraw goes to WidgetUtils.processWeatherInformation
 * through BaseApplication.handler.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(final Context context,
            final AppWidgetManager appWidgetManager, final int appWidgetId,
            final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Posting lets the broadcast return at once. The redraw runs later on the main looper,
        // which is why the parameters are final and captured by the Runnable.
        BaseApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                WidgetUtils.processWeatherInformation(context, newOptions, appWidgetId);
            }
        });
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // One posted task redraws all ids in order, so an empty appWidgetIds array posts a task
        // that does nothing.
        BaseApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    // An update broadcast carries no options, so each widget's current options are
                    // read back from the manager here.
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    WidgetUtils.processWeatherInformation(context, newOptions, appWidgetId);
                }
            }
        });
    }
}
