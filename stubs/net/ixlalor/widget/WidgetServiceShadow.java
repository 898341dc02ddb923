/*
 * Stand-in for the part of the system's widget service that Robolectric 4.18.1's AppWidgetManager
 * leaves out: updateAppWidget(ComponentName, RemoteViews), which WidgetUtils.displaySlogenLayout
 * uses, updates every widget id of that provider. Registered in robolectric.properties.
 */
package net.ixlalor.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetServiceShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
