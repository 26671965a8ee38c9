/*
 * Keeps every row of every Uri in one in-memory list, each tagged with a "table" key taken from
 * the Uri path and an "_id" from one counter. insert goes through add. update and query find rows
 * through match. delete changes nothing, and getType always answers audio/mpeg.
 */
package com.app.ringtonesnew;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host: an in-memory stand-in for the platform's media and contacts providers. A table is
 * the Uri's path without a trailing id; rows match by that id or by "TITLE=?".
 */
public class FakeProvider extends ContentProvider {
    /**
     * Public so that tests can seed and inspect rows. Besides the caller's values, each row holds
     * "table" and "_id".
     */
    public final List<ContentValues> rows = new ArrayList<>();
    /**
     * Ids start at 1, are shared by all tables and are not reused.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Strips only an all-digit last segment: /audio/media/5 gives /audio/media, and /audio/media
     * stays as it is.
     */
    private static String table(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? uri.getPath().replaceAll("/\\d+$", "") : uri.getPath();
    }

    private List<ContentValues> match(Uri uri, String selection, String[] args) {
        List<ContentValues> found = new ArrayList<>();
        // id is null when the Uri had no trailing number, because table then returns the path
        // unchanged.
        String id = table(uri).equals(uri.getPath()) ? null : uri.getLastPathSegment();
        // Any non-null selection is treated as a title match: only args[0] is compared with the
        // row's "title", and the selection text itself is never read.
        for (ContentValues row : rows)
            if (row.getAsString("table").equals(table(uri))
                    && (id == null || id.equals(row.getAsString("_id")))
                    && (selection == null || args[0].equals(row.getAsString("title"))))
                found.add(row);
        return found;
    }

    public Uri add(Uri uri, ContentValues values) {
        // Copies the values, so later changes to the caller's object don't reach the stored row.
        ContentValues row = new ContentValues(values);
        row.put("table", table(uri));
        row.put("_id", nextId);
        rows.add(row);
        // The first insert into /audio/media, for example, returns /audio/media/1.
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> found = match(uri, selection, args);
        // Given keys overwrite the same keys in each matched row and other keys stay. The result
        // is the number of rows matched.
        for (ContentValues row : found)
            row.putAll(values);
        return found.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = match(uri, selection, args);
        // Without a projection, the columns are the keys of the first match. If nothing matches, a
        // lone "_id" column gives an empty cursor.
        String[] columns = projection != null ? projection : found.isEmpty()
                ? new String[]{"_id"} : found.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Removes nothing and always reports zero rows.
        return 0;
    }
}
