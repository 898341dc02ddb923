/*
 * Runs the app in Robolectric and plays the launcher's and the system's part for the widget tests.
 * place, resize and deliver hand broadcasts straight to a new provider instance, then idle the
 * main looper so that redraws posted to BaseApplication.handler finish first. send goes through
 * Robolectric's broadcast delivery instead and can run delayed tasks for a given time. view and
 * show read back what each widget drew; show flattens the visible views into one string, which the
 * tests match by prefix or suffix.
 */
package net.ixlalor.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import java.time.Duration;

import net.ixlalor.weather.WeatherContentProvider;
import net.ixlalor.widget.appwidget.ClockWidgetProvider;
import net.ixlalor.widget.appwidget.WeatherClockWidgetProvider;
import net.ixlalor.widget.appwidget.WeatherWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import widget.clock.WidgetClasses;

/**
 * Starts the app in Robolectric and does the launcher's part: places one widget of each provider,
 * sends the broadcasts that the launcher and the system send and prints what each widget shows.
 * Its helpers are shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Ids handed out by place. They are never reused within a run, so each placed widget has an id
     * of its own.
     */
    private static int nextId = 1;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Must run before addWeatherRow, because inserts and queries reach the provider only after it
     * is registered under the URI's authority. Tests that skip this cover the case where the
     * weather app is absent.
     */
    static WeatherContentProvider weatherProvider() {
        return Robolectric.setupContentProvider(WeatherContentProvider.class,
                WidgetClasses.weatherProviderUri.getAuthority());
    }

    /**
     * Keys are the WeatherColumn constant names. Each insert becomes the newest row.
     */
    static void addWeatherRow(String weatherName, String temp) {
        ContentValues values = new ContentValues();
        values.put("WEATHER_NAME", weatherName);
        values.put("TEMP", temp);
        app().getContentResolver().insert(WidgetClasses.weatherProviderUri, values);
    }

    /** Installs a package with a launcher activity. */
    static ComponentName installApp(String pkg) {
        // The activity is named after the package plus .Main. The MAIN/LAUNCHER filter makes it
        // resolvable as that package's launcher activity.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /**
     * Min and max are set equal, so whichever pair the code reads yields the same size in dp.
     */
    static Bundle size(int widthDp, int heightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
        return options;
    }

    /** Binds a widget of that provider with that size in dp and sends it APPWIDGET_UPDATE. */
    static int place(Class<? extends AppWidgetProvider> provider, int widthDp, int heightDp) {
        int id = nextId++;
        // Binding stores these options, so a later getAppWidgetOptions for this id returns the
        // same size, as WeatherWidgetProvider.onUpdate requires.
        AppWidgetManager.getInstance(app()).bindAppWidgetIdIfAllowed(id,
                new ComponentName(app(), provider), size(widthDp, heightDp));
        // The update goes straight to the provider rather than as a broadcast, and only this new
        // id is listed.
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    static void resize(Class<? extends AppWidgetProvider> provider, int id, int widthDp,
            int heightDp) {
        Bundle options = size(widthDp, heightDp);
        AppWidgetManager.getInstance(app()).updateAppWidgetOptions(id, options);
        // The new options are both stored in the manager and carried in the intent.
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    }

    /**
     * Hands a system broadcast to that receiver, as Android does. Robolectric gives an explicit
     * broadcast to every receiver of that action, and registers manifest filters without their
     * data, so that it never delivers a package broadcast.
     */
    static void deliver(Class<? extends BroadcastReceiver> receiver, Intent intent) {
        try {
            // A fresh receiver instance is created for each broadcast, so the receiver needs a
            // public no-argument constructor.
            receiver.getDeclaredConstructor().newInstance().onReceive(app(), intent);
        } catch (ReflectiveOperationException e) {
            // A missing or failing constructor becomes a test failure.
            throw new AssertionError(e);
        }
        // Runs the redraws the receiver posted before returning, so show then sees the new views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the broadcast and runs what it posts, for the given time. */
    static void send(Intent intent, Duration time) {
        app().sendBroadcast(intent);
        // idleFor also runs delayed tasks that fall due within time. With Duration.ZERO, only
        // tasks due now run.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void send(Intent intent) {
        send(intent, Duration.ZERO);
    }

    /** Clicks that view of the widget, as the launcher does, and runs what the click sends. */
    static void click(int id, int viewId) {
        view(id).findViewById(viewId).performClick();
        // Runs whatever the click posted, such as a toast or a redraw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View view(int id) {
        // Returns null while nothing has been drawn for the id, a case show reports.
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    }

    /** The layout's name, then each shown view with an id, its text and colour or image. */
    static String show(int id) {
        View root = view(id);
        if (root == null) {
            return "(nothing drawn)";
        }
        // The tag stored under the framework id widget_frame must hold the layout's resource id as
        // an Integer, or the cast below fails.
        Object layout = root.getTag(Resources.getSystem().getIdentifier("widget_frame", "id",
                "android"));
        return app().getResources().getResourceEntryName((Integer) layout) + describe(root);
    }

    private static String describe(View view) {
        // Hidden views and their subtrees add nothing, so the dump lists only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // A view without an id adds no name, but a group's children are still walked.
        if (view.getId() != View.NO_ID) {
            text.append(' ').append(app().getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextClock) {
            // TextClock is tested before TextView, its superclass, so clocks print their 24-hour
            // format in braces. Alpha is masked off, so white 0xFFFFFFFF prints as #FFFFFF.
            text.append(String.format("={%s}#%06X", ((TextClock) view).getFormat24Hour(),
                    ((TextClock) view).getCurrentTextColor() & 0xFFFFFF));
        } else if (view instanceof TextView) {
            text.append(String.format("=\"%s\"#%06X", ((TextView) view).getText(),
                    ((TextView) view).getCurrentTextColor() & 0xFFFFFF));
        } else if (view instanceof ImageView) {
            // An image prints the name of the drawable resource it was created from.
            text.append('=').append(app().getResources().getResourceEntryName(
                    shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
        } else if (view instanceof ViewGroup) {
            // Only groups recurse, so text and image views are leaves.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void start() {
        // Registers the provider and one row, so both weather widgets have data to show.
        weatherProvider();
        addWeatherRow("Sunny", "21");
        int clock = place(ClockWidgetProvider.class, 320, 260);
        int weatherClock = place(WeatherClockWidgetProvider.class, 180, 180);
        int weather = place(WeatherWidgetProvider.class, 250, 58);
        System.out.println("clock:         " + show(clock));
        System.out.println("weather clock: " + show(weatherClock));
        System.out.println("weather 2x1:   " + show(weather));

        // The resize goes through the options-changed broadcast, with options read from the
        // intent.
        resize(ClockWidgetProvider.class, clock, 150, 100);
        System.out.println("clock, smaller: " + show(clock));
        // Eleven seconds lets the eye burst run before the dump.
        send(new Intent("net.ixlalor.launcher.TIMES_UP"), Duration.ofSeconds(11));
        System.out.println("clock, 11 s after TIMES_UP: " + show(clock));
        send(new Intent("net.ixlalor.launcher.ACTION_CANCEL"));
        System.out.println("clock, after ACTION_CANCEL: " + show(clock));

        // No weather app is installed, so the click toasts app_not_found. The tests show that both
        // weather widgets then switch to the slogan.
        click(weather, R.id.widget_layout);
        System.out.println("click without the weather app, toasts app_not_found: "
                + ShadowToast.showedToast(app().getString(R.string.app_not_found)));
        System.out.println("weather clock: " + show(weatherClock));
        System.out.println("weather 2x1:   " + show(weather));
    }
}
