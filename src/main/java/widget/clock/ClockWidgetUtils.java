/*
 * Builds and pushes the clock widget's RemoteViews. updateClockWidget guards updateView, which
 * skips zero-sized widgets, maps the size options to a bucket with getViewType, inflates and sizes
 * a layout with getRemoteViews, then sets the date pattern, click broadcasts and eye frame before
 * calling AppWidgetManager.updateAppWidget. getRemoteViews picks a layout colour variant and a
 * dimension set from device checks and rewrites the shared static launcherPmf on every call. The
 * eye frame follows TimeReceiver's update count through the pacmanEyes table.
 */
package widget.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.time.format.FormatStyle;
import java.util.Locale;

import net.ixlalor.widget.R;
import net.ixlalor.widget.appwidget.TimeReceiver;

import settings.SettingsUtils;

public class ClockWidgetUtils {
    /**
     * Eye frames indexed by TimeReceiver.getUpdateCount() in updateView; the five entries
     * alternate two images, so counts 0 to 4 show frames 1, 2, 1, 2, 1 and count 5 hides the eye.
     */
    public static final int[] pacmanEyes = {R.mipmap.pacman_eye_1, R.mipmap.pacman_eye_2, R.mipmap.pacman_eye_1, R.mipmap.pacman_eye_2, R.mipmap.pacman_eye_1};
    public static final int[] eyeFrameTimes = {0, 11000, 12000, 41000, 42000, 60000};
    /**
     * Rewritten from the launcher's pmf setting on every getRemoteViews call. It only picks the
     * yellow layout, while DeviceUtils.isQhdPlus picks the dimension set.
     */
    private static boolean launcherPmf;
    /**
     * Size buckets returned by getViewType and taken by getRemoteViews; the numbers do not follow
     * size order, and getViewType never returns layoutLarge, so the large branch runs only when 0
     * is passed in directly.
     */
    private static final int layoutSmall = 3;
    private static final int layoutMiddle02 = 1;
    private static final int layoutMiddle01 = 2;
    private static final int layoutLarge = 0;

    /**
     * Builds the broadcast sent on a tap; setPackage keeps it within this app's package, and the
     * distinct request codes 1 and 2 keep the weather and clock PendingIntents apart.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, and
     * FLAG_IMMUTABLE stops the receiving side from filling in the intent.
     */
    public static PendingIntent createClickIntent(Context context, boolean onWeather) {
        Intent intent;
        int code;
        if (onWeather) {
            intent = new Intent("action_click_weather");
            intent.setPackage(context.getPackageName());
            code = 1;
        } else {
            intent = new Intent("action_click_clock");
            intent.setPackage(context.getPackageName());
            code = 2;
        }
        return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * First picks the layout from layoutType and customLayoutType: 2 gives the red layout, 0 gives
     * the plain or yellow layout depending on the launcher's pmf setting, and any other value gives
     * the error layout. Then it applies padding and text sizes to the day, clock and date views of
     * that layout.
     */
    public static RemoteViews getRemoteViews(Context context, int layoutType) {
        RemoteViews remoteViews;
        // Read once per call and used only to choose between the two dimension arms of each size
        // branch.
        boolean isQHDPlus = DeviceUtils.isQhdPlus(context);
        Log.d("ClockWidgetUtils", "isQHDPlus: " + isQHDPlus);
        // Only 0 and 2 map to named layouts; any other value, negative included, falls to the
        // error layout in every size branch.
        int customLayoutType = DeviceUtils.getCustomLayoutType(context);
        Log.d("ClockWidgetUtils", "customLayoutType: " + customLayoutType);
        // Written before any branch runs, so the yellow choice below reflects the setting at this
        // call, not a value left from an earlier call.
        launcherPmf = SettingsUtils.getBoolean(context.getContentResolver(), "net.ixlalor.launcher.pmf");

        // Small date defaults; only the large branch overrides them, and only the large and small
        // branches read these two ids, since the middle branches name their date dimensions
        // directly.
        int dateTextSizeId = R.dimen.clock_date_text_small;
        int dateTextPaddingTopId = R.dimen.clock_date_text_padding_top_small;

        if (layoutType == layoutLarge) {
            dateTextSizeId = R.dimen.clock_date_text_large;
            dateTextPaddingTopId = R.dimen.clock_date_text_padding_top_large;
            Log.d("ClockWidgetUtils", "getRemoteViews clock_widget_large_layout");
            if (2 == customLayoutType) {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_large_layout_red);
            } else if (customLayoutType == 0) {
                if (launcherPmf) {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_large_layout_yellow);
                } else {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_large_layout);
                }
            } else {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_large_layout_error);
            }

            // Both arms read the same dimension resources; the QHD+ arm multiplies by 1.0f, which
            // changes nothing, so the sizes match either way, and a different factor there would
            // scale QHD+ devices alone.
            if (!isQHDPlus) {
                // getDimension returns pixels as a float and the int cast drops the fraction, e.g.
                // 37.8 px of padding becomes 37.
                remoteViews.setViewPadding(R.id.day_text, 0, (int) context.getResources().getDimension(R.dimen.clock_day_text_padding_top_large), 0, 0);
                // COMPLEX_UNIT_PX takes the pixel value from getDimension as it is, without a
                // second density conversion.
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_large)));

                // Hour, colon and minute all read one dimension, so changing it resizes the whole
                // time string together.
                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_large)));
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_large)));
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_large)));

                // Uses the large date ids set just above, not the small defaults.
                remoteViews.setViewPadding(R.id.date_text, 0, (int) context.getResources().getDimension(dateTextPaddingTopId), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(dateTextSizeId)));
            } else {
                remoteViews.setViewPadding(R.id.day_text, 0, (int) (context.getResources().getDimension(R.dimen.clock_day_text_padding_top_large) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_large)) * 1.0f);

                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_large)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_large)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_large)) * 1.0f);

                remoteViews.setViewPadding(R.id.date_text, 0, (int) (context.getResources().getDimension(dateTextPaddingTopId) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(dateTextSizeId)) * 1.0f);
            }
        } else if (layoutType == layoutMiddle02) {
            Log.d("ClockWidgetUtils", "getRemoteViews clock_widget_middle_02_layout");
            if (2 == customLayoutType) {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_02_layout_red);
            } else if (customLayoutType == 0) {
                if (launcherPmf) {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_02_layout_yellow);
                } else {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_02_layout);
                }
            } else {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_02_layout_error);
            }

            // Unlike the other branches, the QHD+ arm here reads separate _qhd dimension
            // resources, so the two device classes can be tuned apart.
            if (isQHDPlus) {
                remoteViews.setViewPadding(R.id.day_text, 0, (int) (context.getResources().getDimension(R.dimen.clock_day_text_padding_top_middle02_qhd) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_middle02_qhd)) * 1.0f);

                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle02_qhd)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle02_qhd)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle02_qhd)) * 1.0f);

                remoteViews.setViewPadding(R.id.date_text, 0, (int) (context.getResources().getDimension(R.dimen.clock_date_text_padding_top_middle02_qhd) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_date_text_middle02_qhd)) * 1.0f);
            } else {
                remoteViews.setViewPadding(R.id.day_text, 0, (int) context.getResources().getDimension(R.dimen.clock_day_text_padding_top_middle02), 0, 0);
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_middle02)));

                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle02)));
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle02)));
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle02)));

                remoteViews.setViewPadding(R.id.date_text, 0, (int) (context.getResources().getDimension(R.dimen.clock_date_text_padding_top_middle02)), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_date_text_middle02)));
            }
        } else if (layoutType == layoutMiddle01) {
            Log.d("ClockWidgetUtils", "getRemoteViews clock_widget_middle_01_layout");
            if (2 == customLayoutType) {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_01_layout_red);
            } else if (customLayoutType == 0) {
                if (launcherPmf) {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_01_layout_yellow);
                } else {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_01_layout);
                }
            } else {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_middle_01_layout_error);
            }

            // Both arms read the same middle01 resources, with the QHD+ arm scaled by 1.0f, so the
            // outcome does not depend on isQHDPlus.
            if (isQHDPlus) {
                remoteViews.setViewPadding(R.id.day_text, 0,
                        (int) (context.getResources().getDimension(R.dimen.clock_day_text_padding_top_middle01) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_middle01)) * 1.0f);

                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle01)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle01)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle01)) * 1.0f);

                remoteViews.setViewPadding(R.id.date_text, 0,
                        (int) (context.getResources().getDimension(R.dimen.clock_date_text_padding_top_middle01) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_date_text_middle01)) * 1.0f);
            } else {
                remoteViews.setViewPadding(R.id.day_text, 0,
                        (int) context.getResources().getDimension(R.dimen.clock_day_text_padding_top_middle01), 0, 0);
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_middle01)));

                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle01)));
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle01)));
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_middle01)));

                remoteViews.setViewPadding(R.id.date_text, 0,
                        (int) context.getResources().getDimension(R.dimen.clock_date_text_padding_top_middle01), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_date_text_middle01)));
            }
        } else {
            // Reached for layoutSmall and for any layoutType other than 0, 1 and 2.
            Log.d("ClockWidgetUtils", "getRemoteViews clock_widget_small_layout");
            if (2 == customLayoutType) {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_small_layout_red);
            } else if (customLayoutType == 0) {
                if (launcherPmf) {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_small_layout_yellow);
                } else {
                    remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_small_layout);
                }
            } else {
                remoteViews = new RemoteViews("net.ixlalor.widget", R.layout.clock_widget_small_layout_error);
            }

            // As in the large branch, the two arms differ only by the 1.0f factor and give the
            // same sizes.
            if (!isQHDPlus) {
                remoteViews.setViewPadding(R.id.day_text, 0, (int) context.getResources().getDimension(R.dimen.clock_day_text_padding_top_small), 0, 0);
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_small)));

                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_small)));
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_small)));
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_small)));

                // Still the small date defaults, as nothing in this branch changes them.
                remoteViews.setViewPadding(R.id.date_text, 0, (int) context.getResources().getDimension(dateTextPaddingTopId), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(dateTextSizeId)));
            } else {
                remoteViews.setViewPadding(R.id.day_text, 0, (int) (context.getResources().getDimension(R.dimen.clock_day_text_padding_top_small) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.day_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_day_text_small)) * 1.0f);

                remoteViews.setTextViewTextSize(R.id.clock_hour, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_small)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_colon, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_small)) * 1.0f);
                remoteViews.setTextViewTextSize(R.id.clock_minute, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(R.dimen.clock_clock_hour_colon_min_small)) * 1.0f);

                remoteViews.setViewPadding(R.id.date_text, 0, (int) (context.getResources().getDimension(dateTextPaddingTopId) * 1.0f), 0, 0);
                remoteViews.setTextViewTextSize(R.id.date_text, TypedValue.COMPLEX_UNIT_PX, (context.getResources().getDimension(dateTextSizeId)) * 1.0f);
            }
        }

        // getLayoutId gives the resource id of the layout chosen above, and the log prints its
        // entry name.
        Log.d("ClockWidgetUtils", "getRemoteViews: " + context.getResources().getResourceEntryName(remoteViews.getLayoutId()));

        return remoteViews;
    }

    /**
     * Converts the widget's size options from dp to pixels with the display density and maps them
     * to a size bucket through thresholds tested in order, first match wins; missing keys read as
     * 0. Example on a non-QHD+ device at density 2.0: minWidth 300 dp and maxHeight 120 dp give
     * 600 and 240 px; the 759/760, zero, 1500 and 420/500 tests fail, and 240 is below 250, so
     * layoutSmall is returned.
     */
    public static int getViewType(Context context, Bundle options) {
        float minWidth = options.getInt("appWidgetMinWidth") * WidgetClasses.getDensity(context);
        float maxHeight = options.getInt("appWidgetMaxHeight") * WidgetClasses.getDensity(context);
        float minHeight = options.getInt("appWidgetMinHeight") * WidgetClasses.getDensity(context);
        Log.i("ClockWidgetUtils", "weather - getViewType, minWidth=" + minWidth + ", maxHeight=" + maxHeight + ",minHeight=" + minHeight);
        if (DeviceUtils.isQhdPlus(context)) {
            // Tested before the zero check; a zero value always fails here, so zero sizes reach
            // the next test.
            if (minWidth >= 759.0f && maxHeight >= 760.0f) {
                return layoutMiddle02;
            }  else {
                // Zero width or height, absent keys included, picks middle02 rather than small.
                if (minWidth == 0 || maxHeight == 0) {
                    return layoutMiddle02;
                } else {
                    // On QHD+ both 1500-wide bands return middle02; the non-QHD+ arm returns
                    // middle01 for the 245 band instead.
                    if (minWidth >= 1500.0f && maxHeight >= 456.0f) {
                        return layoutMiddle02;
                    } else if (minWidth >= 1500.0f && maxHeight >= 245.0f) {
                        return layoutMiddle02;
                    } else if (minWidth >= 400.0f && maxHeight >= 456.0f) {
                        return layoutMiddle02;
                    } else if (minWidth >= 300.0f && maxHeight >= 250.0f) {
                        return layoutMiddle01;
                    } else {
                        return layoutSmall;
                    }
                }
            }
        } else {
            // Same ladder as the QHD+ arm except that the 1500/245 band gives middle01 and the
            // tall band needs 420 by 500 px instead of 400 by 456.
            if (minWidth >= 759.0f && maxHeight >= 760.0f) {
                return layoutMiddle02;
            }  else {
                if (minWidth == 0 || maxHeight == 0) {
                    return layoutMiddle02;
                } else {
                    if (minWidth >= 1500.0f && maxHeight >= 456.0f) {
                        return layoutMiddle02;
                    } else if (minWidth >= 1500.0f && maxHeight >= 245.0f) {
                        return layoutMiddle01;
                    } else if (minWidth >= 420.0f && maxHeight >= 500.0f) {
                        return layoutMiddle02;
                    } else if (minWidth >= 300.0f && maxHeight >= 250.0f) {
                        return layoutMiddle01;
                    } else {
                        return layoutSmall;
                    }
                }
            }
        }
    }
    /**
     * Builds the full RemoteViews for one widget instance and pushes it to AppWidgetManager. The
     * zero check uses the raw dp values of minWidth and minHeight, while getViewType tests
     * minWidth and maxHeight, so from this path getViewType's zero case can only come from a zero
     * maxHeight.
     */
    private static void updateView(Context context, int appWidgetId, Bundle options) {
        int minHeight = options.getInt("appWidgetMinHeight");
        int minWidth = options.getInt("appWidgetMinWidth");
        Log.d("ClockWidgetUtils", "updateView, MIN width: " + minWidth);
        Log.d("ClockWidgetUtils", "updateView, MIN height: " + minHeight);
        if (minWidth == 0 || minHeight == 0) {
            Log.d("ClockWidgetUtils", "updateView: widget size is zero");
            return;
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getViewType runs first because its bucket chooses the layout; getRemoteViews then also
        // refreshes launcherPmf.
        int viewType = ClockWidgetUtils.getViewType(context, options);
        RemoteViews remoteViews = ClockWidgetUtils.getRemoteViews(context, viewType);

        // date format
        String dateFormat = DeviceUtils.getDatePattern(Locale.getDefault(), FormatStyle.LONG);
        Log.d("ClockWidgetUtils", "updateView: formatter : " + dateFormat);

        // Applied by reflection when the views are inflated, so date_text must offer
        // setFormat24Hour and setFormat12Hour, as TextClock does; giving both the same LONG locale
        // pattern shows the date the same way whatever the 24-hour setting.
        remoteViews.setCharSequence(R.id.date_text, "setFormat24Hour", dateFormat);
        remoteViews.setCharSequence(R.id.date_text, "setFormat12Hour", dateFormat);

        // add click
        remoteViews.setOnClickPendingIntent(R.id.day_text, createClickIntent(context, false));
        // Day, date and the clock group all send the clock action with request code 2; the weather
        // intent is not attached in this method.
        remoteViews.setOnClickPendingIntent(R.id.date_text, createClickIntent(context, false));
        remoteViews.setOnClickPendingIntent(R.id.clock_group, createClickIntent(context, false));

        // pacman eye animation frame
        if (TimeReceiver.getUpdateCount() >= 0) {
            if (TimeReceiver.getUpdateCount() < pacmanEyes.length) {
                int resID = pacmanEyes[TimeReceiver.getUpdateCount()];
                remoteViews.setViewVisibility(R.id.pacman_eye, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.pacman_eye, resID);
            } else if (TimeReceiver.getUpdateCount() == pacmanEyes.length) {
                remoteViews.setViewVisibility(R.id.pacman_eye, View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.pacman_eye, View.GONE);
        }

        try {
            Log.d("ClockWidgetUtils", "manager.updateAppWidget : ");
            // An IllegalStateException here is logged and swallowed, so the widget keeps its
            // previous views and the caller sees no error.
            manager.updateAppWidget(appWidgetId, remoteViews);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d("ClockWidgetUtils", "manager.updateAppWidget error: " + e.getMessage());
        }
    }

    /**
     * Catches every Exception from building or pushing the views and logs it, so one failed update
     * does not reach the caller; the argument order differs from updateView, which takes
     * appWidgetId before options.
     */
    public static void updateClockWidget(Context context, Bundle options, int appWidgetId) {
        try {
            updateView(context, appWidgetId, options);
        } catch (Exception e) {
            Log.e("ClockWidgetUtils", "update ClockWidget error: " + e);
        }
    }
}
