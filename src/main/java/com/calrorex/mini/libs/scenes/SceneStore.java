/*
 * Reads and writes per-scene counters in the scene_info table of the emotion content provider,
 * through a ContentResolver. Every query and update selects rows by sceneNo, and each update also
 * stamps MODIFY_TIME with the current time in milliseconds. Queries read only the first matching
 * row. When the provider returns no cursor or no row, they fall back to 0, or to the current time
 * for the modify time. tryToAddSceneRecord creates the row that the other methods expect to find.
 */
package com.calrorex.mini.libs.scenes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Date;

/**
 * Scene records kept in the emotion content provider.
 */
public final class SceneStore {

    private SceneStore() {
        throw new UnsupportedOperationException("u can't new SceneStore.");
    }

    public static final String AUTHORITY = "com.calrorex.mini.emotion";
    private static final String TAG = "Scene";
    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

    // scene query where
    private static final String WHERE_SCENE_NO = SceneInfo.Columns.SCENE_NO + " = ? ";

    /**
     * Reads the stored count and writes it back plus one, so 4 becomes 5. If no row exists, the
     * read gives 0, the update changes nothing and the log shows false.
     */
    static void increaseSceneFrequency(ContentResolver resolver, String sceneNo) {
        int currentFrequency = querySceneFrequency(resolver, sceneNo);
        ContentValues cv = new ContentValues();
        cv.put(SceneInfo.Columns.FREQUENCY, currentFrequency + 1);
        cv.put(SceneInfo.Columns.MODIFY_TIME, new Date().getTime());
        int result = resolver.update(SceneInfo.getContentUri(), cv, WHERE_SCENE_NO, new String[]{sceneNo});
        Log.v(TAG, "increaseSceneFrequency(" + sceneNo + ")=" + (result != 0));
    }

    static void updateSceneFrequency(ContentResolver resolver, String sceneNo, int frequency) {
        ContentValues cv = new ContentValues();
        cv.put(SceneInfo.Columns.FREQUENCY, frequency);
        cv.put(SceneInfo.Columns.MODIFY_TIME, new Date().getTime());
        int result = resolver.update(SceneInfo.getContentUri(), cv, WHERE_SCENE_NO, new String[]{sceneNo});
        Log.v(TAG, "updateSceneFrequency(" + sceneNo + ", frequency=" + frequency + ")=" + (result != 0));
    }

    /**
     * Column index 0 is FREQUENCY, because the projection asks for that single column.
     */
    static int querySceneFrequency(ContentResolver resolver, String sceneNo) {

        Cursor cursor = resolver.query(SceneInfo.getContentUri(), new String[]{SceneInfo.Columns.FREQUENCY},
                WHERE_SCENE_NO, new String[]{sceneNo}, null);
        if (cursor == null) {
            return 0;
        }

        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
            Log.v(TAG, "querySceneFrequency(" + sceneNo + ")=" + result);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns 0 both when the stored value is 0 and when the row or cursor is missing; callers
     * cannot tell these cases apart.
     */
    static int queryLastOverlayValue(ContentResolver resolver, String sceneNo) {

        Cursor cursor = resolver.query(SceneInfo.getContentUri(), new String[]{SceneInfo.Columns.OVERLAY_VALUE},
                WHERE_SCENE_NO, new String[]{sceneNo}, null);
        if (cursor == null) {
            return 0;
        }

        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
            Log.v(TAG, "queryLastOverlayValue(" + sceneNo + ")=" + result);
        }
        cursor.close();
        return result;
    }

    static void updateSceneOverlayValue(ContentResolver resolver, String sceneNo, int overlayValue) {
        ContentValues cv = new ContentValues();
        cv.put(SceneInfo.Columns.OVERLAY_VALUE, overlayValue);
        cv.put(SceneInfo.Columns.MODIFY_TIME, new Date().getTime());
        int result = resolver.update(SceneInfo.getContentUri(), cv, WHERE_SCENE_NO, new String[]{sceneNo});
        Log.v(TAG, "updateSceneOverlayValue(" + "sceneNo=" + sceneNo + ",overlayValue=" + overlayValue + ")=" + (result != 0));
    }

    /**
     * MODIFY_TIME holds epoch milliseconds from Date.getTime and is rebuilt into a Date here. With
     * no row or no cursor the current time is returned, so the gap between the returned date and
     * now is about zero.
     */
    static Date queryLastModifyTime(ContentResolver resolver, String sceneNo) {
        Cursor cursor = resolver.query(SceneInfo.getContentUri(), new String[]{SceneInfo.Columns.MODIFY_TIME},
                WHERE_SCENE_NO, new String[]{sceneNo}, null);
        if (cursor == null) {
            return new Date();
        }

        Date modifyDate = new Date();
        if (cursor.moveToFirst()) {
            modifyDate = new Date(cursor.getLong(0));
            Log.v(TAG, "queryLastModifyTime(" + sceneNo + ")=" + modifyDate);
        }
        cursor.close();

        return modifyDate;
    }

    /**
     * Inserts a row holding only sceneNo when none exists yet, so scanning the same file again
     * adds no duplicate. A null cursor means the query failed, and nothing is inserted.
     */
    static void tryToAddSceneRecord(ContentResolver resolver, String sceneNo) {
        Cursor cursor = resolver.query(SceneInfo.getContentUri(), null, WHERE_SCENE_NO, new String[]{sceneNo}, null);
        if (cursor == null) {
            Log.w(TAG, "insert Scene fail: emotion's db created error!");
            return;
        }

        // The cursor is closed before inserting, since only its row count was needed.
        if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put(SceneInfo.Columns.SCENE_NO, sceneNo);
            Uri id = resolver.insert(SceneInfo.getContentUri(), cv);
            Log.d(TAG, "insert scene(" + sceneNo + "] to " + id.toString());
        } else {
            Log.w(TAG, "scene[" + sceneNo + "] has been inserted to db.");
            cursor.close();
        }
    }

    public static final class SceneInfo {

        private SceneInfo() {
            throw new UnsupportedOperationException("u can't new SceneInfo.");
        }

        /**
         * Every method in SceneStore targets this table URI. The rowId overload appends the id as
         * the last path segment, so 7 gives …/scene_info/7.
         */
        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/scene_info");
        }

        public static Uri getContentUri(long rowId) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/scene_info/" + rowId);
        }

        /**
         * Column names of the provider table; BaseColumns adds _ID and _COUNT.
         */
        public interface Columns extends BaseColumns {
            String SCENE_NO = "sceneNo";
            String FREQUENCY = "frequency";
            String OVERLAY_VALUE = "overlayValue";
            String MODIFY_TIME = "modifyTime";
        }
    }
}
