/*
 * Drives a short burst of timed redraws of the clock widgets when a TIMES_UP broadcast arrives,
 * and stops it with one final redraw on ACTION_CANCEL. scheduleUpdates posts one shared runnable
 * several times, with delays taken from ClockWidgetUtils.eyeFrameTimes. Each run advances the
 * static updateCount and redraws every clock widget, and getUpdateCount exposes that count. The
 * state lives in static fields because each broadcast may be delivered to a new receiver instance.
 */
package net.ixlalor.widget.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import widget.clock.ClockWidgetUtils;

import net.ixlalor.widget.BaseApplication;

public class TimeReceiver extends BroadcastReceiver {
    private static final String TAG = "TimeReceiver";
    /**
     * Set to -1 when no burst is running; during a burst it counts the runs after the first.
     */
    public static int updateCount = -1;
    private static Runnable updateTask;
    private static int[] widgetIds;
    private static int tickCount;
    private final Object lock = new Object();
    private int currentDelay = 0;

    private void cancelUpdates(Context context) {
        // Removing by runnable drops every pending post of it, whatever token each post used.
        BaseApplication.handler.removeCallbacks(updateTask);
        updateCount = -1;
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] widgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context,
                        ClockWidgetProvider.class));
        for (int widgetId : widgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            ClockWidgetUtils.updateClockWidget(context, newOptions, widgetId);
        }
    }

    public static int getUpdateCount() {
        return updateCount;
    }

    private void scheduleUpdates(final Context context) {
        BaseApplication.handler.removeCallbacks(updateTask);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        widgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context,
                        ClockWidgetProvider.class));
        updateCount = 0;
        tickCount = 0;

        // The runnable is created only on the first call. Later calls reuse it together with the
        // context and manager it captured then; it reads the widget ids that each call stores.
        if (updateTask == null) {
            updateTask = new Runnable() {
                public void run() {
                    // The first run of a burst leaves updateCount at 0. With pacmanEyes.length of
                    // 3, the four runs leave it at 0, 1, 2 and 3.
                    if (tickCount != 0) {
                        ++updateCount;
                    }
                    ++tickCount;
                    for (int widgetId : widgetIds) {
                        Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
                        ClockWidgetUtils.updateClockWidget(context, newOptions, widgetId);
                    }
                }
            };
        }

        // The runnable is posted pacmanEyes.length + 1 times, so eyeFrameTimes needs at least that
        // many entries. Each entry is a delay measured from now, not from the previous frame.
        for (int i = 0; i < ClockWidgetUtils.pacmanEyes.length + 1; ++i) {
            currentDelay = ClockWidgetUtils.eyeFrameTimes[i];
            BaseApplication.handler.postDelayed(updateTask, lock, currentDelay);
        }

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        // The count is reset before the action is checked, so any other action still leaves it at
        // -1.
        updateCount = -1;
        currentDelay = 0;
        String action = intent.getAction();
        if ("net.ixlalor.launcher.TIMES_UP".equals(action)) {
            Log.d(TAG, "receive times up " + intent.getAction());
            scheduleUpdates(context);
        } else if ("net.ixlalor.launcher.ACTION_CANCEL".equals(action)) {
            Log.d(TAG, "receive times up " + intent.getAction());
            cancelUpdates(context);
        }
    }
}
