/*
 * Robolectric tests for the clock widget and for the reflection lookups. Each test places widgets
 * through Launcher's helpers. It then checks the text dump from show, the view type chosen for a
 * size, or what the lookups return. Broadcasts are sent through Launcher.send, and the main looper
 * is stepped so that posted and delayed redraws run before each check.
 */
package net.ixlalor.widget;

import static net.ixlalor.widget.Launcher.app;
import static net.ixlalor.widget.Launcher.click;
import static net.ixlalor.widget.Launcher.installApp;
import static net.ixlalor.widget.Launcher.place;
import static net.ixlalor.widget.Launcher.send;
import static net.ixlalor.widget.Launcher.show;
import static net.ixlalor.widget.Launcher.size;
import static net.ixlalor.widget.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextClock;

import java.time.Duration;
import java.time.format.FormatStyle;
import java.util.Locale;

import net.ixlalor.widget.appwidget.ClockWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import util.reflect.ClassLookup;
import util.reflect.MethodLookup;
import widget.clock.ClockWidgetUtils;
import widget.clock.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

    @Test
    public void updateDrawsTheClockAndAClickStartsTheDeskClock() {
        // The desk clock app is installed first so that the click below resolves to its launcher
        // activity.
        ComponentName deskClock = installApp("com.oneplus.deskclock");
        int id = place(ClockWidgetProvider.class, 320, 260);
        // show starts with the layout's entry name. A 320x260 widget must therefore get the middle
        // 01 layout, with day_text as the first shown view that has an id.
        assertTrue(show(id).startsWith("clock_widget_middle_01_layout day_text"));
        TextClock date = view(id).findViewById(R.id.date_text);
        String longDate = DeviceUtils.getDatePattern(Locale.getDefault(), FormatStyle.LONG);
        // Both the 24-hour and 12-hour formats carry the same localized long date pattern, so the
        // date reads alike in either clock mode.
        assertEquals(longDate, date.getFormat24Hour().toString());
        assertEquals(longDate, date.getFormat12Hour().toString());

        // The click's activity start is queued on the shadow application and read back here.
        click(id, R.id.clock_group);
        assertEquals(deskClock, shadowOf(app()).getNextStartedActivity().getComponent());
    }

    @Test
    public void sizePicksTheLayoutByDisplay() {
        // Widths and heights in dp at density 1: small, middle01, middle02.
        assertEquals(3, ClockWidgetUtils.getViewType(app(), size(299, 400)));
        // The expected values follow the comment above: 3 is small, 2 is middle01, 1 is middle02.
        assertEquals(2, ClockWidgetUtils.getViewType(app(), size(300, 250)));
        assertEquals(1, ClockWidgetUtils.getViewType(app(), size(759, 760)));
        assertEquals(1, ClockWidgetUtils.getViewType(app(), size(420, 500)));
        assertEquals(2, ClockWidgetUtils.getViewType(app(), size(1500, 245)));
        assertEquals(2, ClockWidgetUtils.getViewType(app(), size(400, 456)));
        // A zero width still maps to type 1, yet placing a widget 0 dp wide draws nothing at all.
        assertEquals(1, ClockWidgetUtils.getViewType(app(), size(0, 100)));
        assertEquals("(nothing drawn)", show(place(ClockWidgetProvider.class, 0, 300)));

        // An mdpi display 1440 dp wide is 1440 px on its shorter side. After the switch, 1500x245
        // and 400x456 change from 2 to 1, while 300x250 stays 2.
        RuntimeEnvironment.setQualifiers("w1440dp-h2560dp-mdpi");
        assertEquals(1, ClockWidgetUtils.getViewType(app(), size(1500, 245)));
        assertEquals(1, ClockWidgetUtils.getViewType(app(), size(400, 456)));
        assertEquals(2, ClockWidgetUtils.getViewType(app(), size(300, 250)));
    }

    @Test
    public void themeAndSettingPickTheVariant() {
        // With no flag set, the plain small layout is used. The trailing space in each prefix
        // keeps the yellow and red names from matching it.
        assertTrue(show(place(ClockWidgetProvider.class, 100, 100)).startsWith("clock_widget_small_layout "));
        // Setting this Settings.System flag to 1 switches to the yellow variant.
        Settings.System.putInt(app().getContentResolver(), "net.ixlalor.launcher.pmf", 1);
        assertTrue(show(place(ClockWidgetProvider.class, 100, 100)).startsWith("clock_widget_small_layout_yellow "));
        // The special theme wins over the yellow flag, which stays set, and gives the red layout.
        Settings.System.putInt(app().getContentResolver(), "oem_special_theme", 1);
        assertTrue(show(place(ClockWidgetProvider.class, 100, 100)).startsWith("clock_widget_small_layout_red "));
        Settings.System.putInt(app().getContentResolver(), "oem_special_theme", 0);
        // With the setting back at 0, this system property alone still turns the red variant on.
        ShadowSystemProperties.override("persist.sys.oem.special.theme", "1");
        assertTrue(show(place(ClockWidgetProvider.class, 100, 100)).startsWith("clock_widget_small_layout_red "));
    }

    @Test
    public void timesUpShowsTheEyeBurstAndCancelEndsIt() {
        int id = place(ClockWidgetProvider.class, 100, 100);
        // These are the expected eye images, one per step. The empty last entry means the eye is
        // hidden, so the dump ends with the white TextClock instead.
        String[] frames = {"pacman_eye_1", "pacman_eye_2", "pacman_eye_1", "pacman_eye_2", "pacman_eye_1", ""};
        send(new Intent("net.ixlalor.launcher.TIMES_UP"));
        for (int i = 0; i < frames.length; i++) {
            if (i > 0) {
                // The looper advances by exactly the gap between consecutive eyeFrameTimes, so
                // each check lands on the next frame.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                        ClockWidgetUtils.eyeFrameTimes[i] - ClockWidgetUtils.eyeFrameTimes[i - 1]));
            }
            // show prints an ImageView as = followed by its resource name and a TextClock as its
            // format in braces followed by #colour, so the check looks only at the dump's tail.
            String eye = frames[i].isEmpty() ? "}#FFFFFF" : "=" + frames[i];
            assertTrue(i + ": " + show(id), show(id).endsWith(eye));
        }
        // A widget placed after the first burst must also receive the next one.
        int added = place(ClockWidgetProvider.class, 100, 100);
        // Eleven seconds after the second TIMES_UP, the eye is still visible on both the old
        // widget and the new one.
        send(new Intent("net.ixlalor.launcher.TIMES_UP"), Duration.ofMillis(11000));
        assertEquals(View.VISIBLE, view(id).findViewById(R.id.pacman_eye).getVisibility());
        assertEquals(View.VISIBLE, view(added).findViewById(R.id.pacman_eye).getVisibility());
        // ACTION_CANCEL hides the eye. Running a further 60 s shows that nothing posted earlier
        // brings it back.
        send(new Intent("net.ixlalor.launcher.ACTION_CANCEL"), Duration.ofSeconds(60));
        assertEquals(View.GONE, view(id).findViewById(R.id.pacman_eye).getVisibility());
    }

    /**
     * Fixtures: Named gets size only from its superinterface, and Derived gets ping only from
     * Base, so findMethod must search upward.
     */
    interface Sized {
        int size();
    }

    interface Named extends Sized {
    }

    static class Base {
        void ping() {
        }
    }

    static class Derived extends Base {
    }

    @Test
    public void reflectionSearchesSuperclassesAndInterfaces() throws Exception {
        // The Method returned is the one declared on Base, not a copy on Derived.
        assertEquals(Base.class.getDeclaredMethod("ping"), MethodLookup.findMethod(Derived.class, "ping"));
        assertEquals(Sized.class.getMethod("size"), MethodLookup.findMethod(Named.class, "size"));
        // The parameter types must match. No ping(int) exists, so the result is null, not an
        // exception.
        assertNull(MethodLookup.findMethod(Derived.class, "ping", int.class));
        assertNotNull(ClassLookup.forName("java.util.ArrayList"));
        assertNull(ClassLookup.forName("no.such.Clazz"));
        try {
            // A null class throws NullPointerException instead of returning null.
            MethodLookup.findMethod(null, "ping");
            fail();
        } catch (NullPointerException e) {
            assertEquals("Class must not be null", e.getMessage());
        }
    }
}
