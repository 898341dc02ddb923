/*
 * Tests the 2x1 weather widget. It covers the newest provider row with its colour spans, the
 * layout and text size picked from the widget size, and the fallback to the cache or the slogan.
 * It also covers redraws on package broadcasts and the click behaviour with and without the
 * weather app. Package broadcasts are handed directly to WeatherExistReceiver through
 * Launcher.deliver.
 */
package net.ixlalor.widget;

import static net.ixlalor.widget.Launcher.addWeatherRow;
import static net.ixlalor.widget.Launcher.app;
import static net.ixlalor.widget.Launcher.click;
import static net.ixlalor.widget.Launcher.installApp;
import static net.ixlalor.widget.Launcher.place;
import static net.ixlalor.widget.Launcher.deliver;
import static net.ixlalor.widget.Launcher.show;
import static net.ixlalor.widget.Launcher.view;
import static net.ixlalor.widget.Launcher.weatherProvider;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import net.ixlalor.widget.appwidget.WeatherClockWidgetProvider;
import net.ixlalor.widget.appwidget.WeatherExistReceiver;
import net.ixlalor.widget.appwidget.WeatherWidgetProvider;
import net.ixlalor.widget.utils.WidgetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import widget.clock.WidgetPrefs;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    private static final String SLOGAN = "slogen=\"Weather unavailable\"#FFFFFF";

    private static void sendPackage(String action, String pkg) {
        // The package is carried as package: data, the form the system uses for these actions.
        deliver(WeatherExistReceiver.class, new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void updateShowsAndCachesTheLatestRowWithRedOnes() {
        weatherProvider();
        addWeatherRow("Rain", "5");
        // Sunny is inserted last and so is the newest row; the widget must show it, not Rain.
        addWeatherRow("Sunny", "-11");
        int id = place(WeatherWidgetProvider.class, 250, 110);
        assertTrue(show(id).endsWith("temp=\"-11\"#FFFFFF weather_des=\"Sunny\"#FFFFFF"));
        assertEquals("-11", WidgetPrefs.getString(app(), "temp", null));
        Spanned temp = (Spanned) ((TextView) view(id).findViewById(R.id.temp)).getText();
        // In -11, each digit 1 gets its own ForegroundColorSpan at indexes 1 and 2, and the minus
        // sign is left plain.
        ForegroundColorSpan[] red = temp.getSpans(0, temp.length(), ForegroundColorSpan.class);
        assertEquals(2, red.length);
        assertArrayEquals(new int[] {1, 2}, new int[] {temp.getSpanStart(red[0]), temp.getSpanStart(red[1])});
    }

    @Test
    public void cellsPickTheLayoutAndLowWidgetsScaleText() {
        // The minimum width and height in dp choose the layout: 250x180 is large, while 250x110
        // and 180x180 are small.
        assertEquals(R.layout.weather_large_layout, WidgetUtils.getRemoteViews(app(), 250, 180).getLayoutId());
        assertEquals(R.layout.weather_small_layout, WidgetUtils.getRemoteViews(app(), 250, 110).getLayoutId());
        assertEquals(R.layout.weather_small_layout, WidgetUtils.getRemoteViews(app(), 180, 180).getLayoutId());

        weatherProvider();
        addWeatherRow("Sunny", "20");
        int id = place(WeatherWidgetProvider.class, 250, 29);
        float base = app().getResources().getDimension(R.dimen.small_temp_text_size);
        // At 29 dp high, the temperature text is half the small layout's size, within 0.01.
        assertEquals(base / 2, ((TextView) view(id).findViewById(R.id.temp)).getTextSize(), 0.01f);
    }

    @Test
    public void withoutARowTheCacheOrTheSloganShows() {
        // Before the provider is registered, with an empty cache, the widget shows the slogan.
        int none = place(WeatherWidgetProvider.class, 250, 110);
        assertTrue(show(none).endsWith(SLOGAN));
        weatherProvider();
        // A registered provider with no rows gives the slogan as well.
        int empty = place(WeatherWidgetProvider.class, 250, 110);
        assertTrue(show(empty).endsWith(SLOGAN));

        WidgetPrefs.putString(app(), "weatherName", "Fog");
        WidgetPrefs.putString(app(), "temp", "3");
        // With no row, the cached name and temperature are shown.
        assertTrue(show(place(WeatherWidgetProvider.class, 250, 110)).endsWith("temp=\"3\"#FFFFFF weather_des=\"Fog\"#FFFFFF"));
        // Null options are accepted, and the first widget now redraws from the cache.
        WidgetUtils.processWeatherInformation(app(), null, none);
        assertTrue(show(none).endsWith("temp=\"3\"#FFFFFF weather_des=\"Fog\"#FFFFFF"));
    }

    @Test
    public void weatherPackageRemovalAndInstallRedrawTheWidget() {
        weatherProvider();
        addWeatherRow("Sunny", "20");
        int id = place(WeatherWidgetProvider.class, 250, 110);
        String shown = show(id);
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        // Removing an unrelated package leaves the drawing unchanged.
        assertEquals(shown, show(id));
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, "net.ixlalor.weather");
        // Removing the weather package brings up the slogan even though its row and the cache
        // remain.
        assertTrue(show(id).endsWith(SLOGAN));
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        // Adding an unrelated package does not bring the weather back.
        assertTrue(show(id).endsWith(SLOGAN));
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "net.ixlalor.weather");
        // Adding the weather package back restores exactly the earlier drawing.
        assertEquals(shown, show(id));
    }

    @Test
    public void clickStartsTheWeatherAppOrMarksBothWidgetsUnavailable() {
        weatherProvider();
        addWeatherRow("Sunny", "20");
        int weather = place(WeatherWidgetProvider.class, 250, 110);
        int weatherClock = place(WeatherClockWidgetProvider.class, 180, 180);
        click(weather, R.id.widget_layout);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.app_not_found)));
        // The click without the weather app marks both weather widgets with the slogan.
        assertTrue(show(weather).endsWith(SLOGAN));
        assertTrue(show(weatherClock).endsWith(SLOGAN));

        ComponentName weatherApp = installApp("net.ixlalor.weather");
        // The package-added broadcast follows the install, as the system would send it, before the
        // second click launches the app.
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "net.ixlalor.weather");
        click(weather, R.id.widget_layout);
        assertEquals(weatherApp, shadowOf(app()).getNextStartedActivity().getComponent());
    }
}
