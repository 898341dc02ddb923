/*
 * Stand-in for the weather app's content provider (authority of WidgetClasses.weatherProviderUri),
 * which no registry serves. Registered in Robolectric with Robolectric.setupContentProvider. Rows
 * come in through insert(), keyed by WidgetClasses.WeatherColumn names, and query() serves them,
 * newest first, with the columns in WeatherColumn.index order.
 */
package net.ixlalor.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import widget.clock.WidgetClasses.WeatherColumn;

public class WeatherContentProvider extends ContentProvider {
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Object[] row = new Object[WeatherColumn.values().length];
        for (WeatherColumn column : WeatherColumn.values()) {
            row[column.index] = values.getAsString(column.name());
        }
        rows.add(0, row);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] names = new String[WeatherColumn.values().length];
        for (WeatherColumn column : WeatherColumn.values()) {
            names[column.index] = column.name();
        }
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
