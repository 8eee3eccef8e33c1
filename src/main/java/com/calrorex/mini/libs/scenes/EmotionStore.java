/*
 * Static helpers that read and write one user's emotion row (favor, fitness and the fitness modify
 * time) through a ContentResolver on the user_emotion content URI. Each query selects by userId
 * and reads column 0 of the first row. It closes the cursor and falls back to a default (0, 0f or
 * the current time) when the cursor is null or empty. Updates and inserts catch
 * SQLiteReadOnlyDatabaseException and only print it. setMaster creates the row with favor 50 and
 * fitness 0 if none exists, so later updates have a row to change.
 */
package com.calrorex.mini.libs.scenes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.calrorex.mini.libs.scenes.EmotionStore.UserEmotion.Columns;

import java.util.Date;

/**
 * 存储并解析情绪相应的数据
 * <p>
 */
public final class EmotionStore {

    public static final String AUTHORITY = "com.calrorex.mini.emotion";
    private static final String CONTENT_AUTHORITY_SLASH =
            "content://" + AUTHORITY;

    /**
     * Every query and update uses this selection, and the single ? is bound to the user id turned
     * into a string.
     */
    private static final String WHERE_USER_ID = Columns.USER_ID + " = ? ";

    private static final String TAG = "Scene";

    private EmotionStore() {
        throw new UnsupportedOperationException("u can't new " + EmotionStore.class.getSimpleName() + ".");
    }

    /**
     * Always returns 0, so each caller asking for the master reads and writes the row whose userId
     * is 0.
     */
    public static int getMasterId() {
        return 0;
    }

    public static float queryFitnessByUserId(ContentResolver resolver, int userId) {
        // The projection has one column, which is why the value is read at index 0.
        Cursor cursor = resolver.query(UserEmotion.getContentUri(), new String[]{Columns.FITNESS},
                WHERE_USER_ID, new String[]{userId + ""}, null);
        // Stays 0 when the provider returns null or no row matches the user.
        float fitness = 0f;
        if (cursor != null && cursor.moveToFirst()) {
            fitness = cursor.getFloat(0);
            // The cursor is closed in both branches, so neither path leaks it.
            cursor.close();
            Log.v(TAG, "queryFitnessByUserId(" + userId + ")= " + fitness);
        } else if (cursor != null) {
            cursor.close();
        }
        return fitness;
    }

    public static void updateFitnessByUserId(ContentResolver resolver, int userId, float fitness) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.FITNESS, fitness);
        // Stores the time in epoch milliseconds, which queryFitnessModifyTime turns back into a
        // Date.
        cv.put(Columns.FITNESS_MODIFY_TIME, new Date().getTime());
        try {
            // update never inserts, so a missing row gives count 0 and logs false. setMaster must
            // have created the row first.
            int count = resolver.update(UserEmotion.getContentUri(), cv, WHERE_USER_ID, new String[]{userId + ""});
            Log.v(TAG, "updateFitnessByUserId(userId=" + userId + ",fitness=" + fitness + ")= " + (count!=0));
        } catch (SQLiteReadOnlyDatabaseException e) {
            e.printStackTrace();
        }
    }

    public static int queryFavorByUserId(ContentResolver resolver, int userId) {
        Cursor cursor = resolver.query(UserEmotion.getContentUri(), new String[]{Columns.FAVOR},
                WHERE_USER_ID, new String[]{userId + ""}, null);
        int favor = 0;
        if (cursor != null && cursor.moveToFirst()) {
            favor = cursor.getInt(0);
            cursor.close();
            Log.v(TAG,"queryFavorByUserId(" + userId + ")= " + favor);
        } else if (cursor != null) {
            cursor.close();
        }
        return favor;
    }

    /**
     * Unlike the fitness update, this leaves the fitness modify time alone.
     */
    static void updateFavorByUserId(ContentResolver resolver, int userId, int favor) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.FAVOR, favor);
        try {
            int count = resolver.update(UserEmotion.getContentUri(), cv, WHERE_USER_ID, new String[]{userId + ""});
            Log.v(TAG,"updateFavorByUserId(userId=" + userId + ",favor=" + favor + ")= " + (count!=0));
        } catch (SQLiteReadOnlyDatabaseException e) {
            e.printStackTrace();
        }
    }

    public static Date queryFitnessModifyTime(ContentResolver resolver, int userId) {
        Cursor cursor = resolver.query(UserEmotion.getContentUri(), new String[]{Columns.FITNESS_MODIFY_TIME},
                WHERE_USER_ID, new String[]{userId + ""}, null);
        // The current time is returned when no stored value is found.
        Date date = new Date();
        if (cursor != null && cursor.moveToFirst()) {
            date = new Date(cursor.getLong(0));
            cursor.close();
            Log.v(TAG,"queryFitnessModifyTime(userId=" + userId + ")=" + date);
        } else if (cursor != null) {
            cursor.close();
        }
        return date;
    }

    public static void setMaster(int userId) {
        final ContentResolver resolver = Utils.getContext().getContentResolver();
        // A null projection fetches every column, but only the row count is used below.
        Cursor cursor = resolver.query(UserEmotion.getContentUri(), null, WHERE_USER_ID, new String[]{userId + ""}, null);
        if (cursor == null) {
            Log.w(TAG, "setMaster fail: emotion's db created error!");
            return;
        }
        // Inserting only when no row matches keeps repeated calls from adding a duplicate master
        // row.
        if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put(Columns.USER_ID, userId);
            // 50 is the middle of the 0–100 range that Scene.calculateFavor clamps favor to.
            cv.put(Columns.FAVOR, 50);
            cv.put(Columns.FITNESS, 0);
            try {
                Uri uri = resolver.insert(UserEmotion.getContentUri(), cv);
                Log.v(TAG, "insert master userId : " + (uri != null ? uri.toString() : "null"));
            } catch (SQLiteReadOnlyDatabaseException e) {
                e.printStackTrace();
            }
        } else {
            cursor.close();
            Log.v(TAG, "master userId = " + userId);
        }
    }

    public static final class UserEmotion {
        private UserEmotion() {
            throw new UnsupportedOperationException("u can't new " + UserEmotion.class.getSimpleName() + ".");
        }

        /**
         * Collection URI built from the authority and the user_emotion path. Every query and
         * update in this class targets it.
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/" + "user_emotion");
        }

        /**
         * Same collection URI with a row id appended as the last path segment.
         */
        public static Uri getContentUri(long rowId) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/" + "user_emotion" + "/" + rowId);
        }

        /**
         * BaseColumns adds _ID and _COUNT to these column names.
         */
        public interface Columns extends BaseColumns {
            String USER_ID = "userId";
            String FAVOR = "favor";
            String FITNESS = "fitness";
            String FITNESS_MODIFY_TIME = "fitnessModifyTime";
        }
    }
}
