/*
 * Tests the weather clock widget against the weather provider and the WidgetPrefs cache. Rows are
 * inserted through Launcher, and widgets are placed at 180x180. The dump's tail is then compared
 * with the weather or the slogan. The click test also checks that a missing weather app changes
 * both weather widgets and that an installed one is launched.
 */
package net.ixlalor.widget;

import static net.ixlalor.widget.Launcher.addWeatherRow;
import static net.ixlalor.widget.Launcher.app;
import static net.ixlalor.widget.Launcher.click;
import static net.ixlalor.widget.Launcher.installApp;
import static net.ixlalor.widget.Launcher.place;
import static net.ixlalor.widget.Launcher.show;
import static net.ixlalor.widget.Launcher.view;
import static net.ixlalor.widget.Launcher.weatherProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import net.ixlalor.widget.appwidget.WeatherClockWidgetProvider;
import net.ixlalor.widget.appwidget.WeatherWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import widget.clock.WidgetClasses;
import widget.clock.WidgetPrefs;

@RunWith(RobolectricTestRunner.class)
public class WeatherClockWidgetTest {
    /**
     * The dump's tail while the slogan shows. The weather group is gone, so the slogan is the last
     * visible view.
     */
    private static final String SLOGAN = "slogen=\"Weather unavailable\"#FFFFFF";
    /**
     * The dump's tail while weather shows, with temp before weather_des in view order.
     */
    private static final String SUNNY = "temp=\"21\"#FFFFFF weather_des=\"Sunny\"#FFFFFF";

    @Test
    public void updateCachesTheRowAndSkipsTheQueryOnceCached() {
        weatherProvider();
        addWeatherRow("Sunny", "21");
        assertTrue(show(place(WeatherClockWidgetProvider.class, 180, 180)).endsWith(SUNNY));
        // A full row is written to the cache during the update.
        assertEquals("Sunny", WidgetPrefs.getString(app(), "weatherName", null));

        // A newer row is inserted, yet the next widget still shows Sunny, because once the cache
        // is filled the provider is not queried again.
        addWeatherRow("Rain", "5");
        assertTrue(show(place(WeatherClockWidgetProvider.class, 180, 180)).endsWith(SUNNY));
    }

    @Test
    public void aRowWithoutTemperatureIsNotCachedAndIsQueriedAgain() {
        weatherProvider();
        // A row with an empty temperature leads to the slogan and leaves the cache empty.
        addWeatherRow("Sunny", "");
        int id = place(WeatherClockWidgetProvider.class, 180, 180);
        assertTrue(show(id).endsWith(SLOGAN));
        assertNull(WidgetPrefs.getString(app(), "weatherName", null));

        // With nothing cached, the next placement queries again and picks up the newer full row.
        addWeatherRow("Sunny", "21");
        assertTrue(show(place(WeatherClockWidgetProvider.class, 180, 180)).endsWith(SUNNY));
    }

    @Test
    public void weatherClickStartsTheWeatherAppOrMarksBothWidgetsUnavailable() {
        weatherProvider();
        addWeatherRow("Sunny", "21");
        int weatherClock = place(WeatherClockWidgetProvider.class, 180, 180);
        int weather = place(WeatherWidgetProvider.class, 250, 110);
        // Without the weather app, the click toasts app_not_found. A later toast, class not
        // Available, is the latest one.
        click(weatherClock, R.id.weather);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.app_not_found)));
        assertEquals("class not Available", ShadowToast.getTextOfLatestToast());
        // The slogan replaces the weather on both widgets, not only on the one that was clicked.
        assertTrue(show(weatherClock).endsWith(SLOGAN));
        assertTrue(show(weather).endsWith(SLOGAN));

        ComponentName weatherApp = installApp("net.ixlalor.weather");
        // Once the app is installed, the slogan target opens its launcher activity.
        click(weatherClock, R.id.slogen);
        assertEquals(weatherApp, shadowOf(app()).getNextStartedActivity().getComponent());
    }
}
