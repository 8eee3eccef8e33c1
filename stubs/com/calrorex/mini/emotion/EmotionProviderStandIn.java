// Stand-in for the robot's emotion content provider (a device): content://com.calrorex.mini.emotion
// with the tables user_emotion and scene_info, kept in an in-memory SQLite database. Only the calls
// the SDK makes (query, insert, update on a table URI) and the columns it uses. A run registers it
// with Robolectric.setupContentProvider(EmotionProviderStandIn.class, EmotionProviderStandIn.AUTHORITY).
package com.calrorex.mini.emotion;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The robot's record of its owner's emotion (user_emotion: userId, favor, fitness,
 * fitnessModifyTime) and of how often each scene was triggered (scene_info: sceneNo, frequency,
 * overlayValue, modifyTime). Columns a new row does not name start at 0, the times at the time the
 * row is made. Each instance has its own database, gone when the instance is.
 */
public class EmotionProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.calrorex.mini.emotion";

    private static final String[] TABLES = {"user_emotion", "scene_info"};

    private static final String NOW_MILLIS = "(CAST(strftime('%s','now') AS INTEGER) * 1000)";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < TABLES.length; i++) {
            matcher.addURI(AUTHORITY, TABLES[i], i);
        }
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = helper.getWritableDatabase().insert(table(uri), null, values);
        return rowId == -1 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the SDK deletes no emotion rows");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("the SDK asks no emotion types");
    }

    private String table(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return TABLES[match];
    }

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // No name: the database lives in memory.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE user_emotion (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " userId INTEGER UNIQUE NOT NULL, favor INTEGER NOT NULL DEFAULT 0,"
                    + " fitness REAL NOT NULL DEFAULT 0,"
                    + " fitnessModifyTime INTEGER NOT NULL DEFAULT " + NOW_MILLIS + ")");
            db.execSQL("CREATE TABLE scene_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " sceneNo TEXT UNIQUE NOT NULL, frequency INTEGER NOT NULL DEFAULT 0,"
                    + " overlayValue INTEGER NOT NULL DEFAULT 0,"
                    + " modifyTime INTEGER NOT NULL DEFAULT " + NOW_MILLIS + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }
}
