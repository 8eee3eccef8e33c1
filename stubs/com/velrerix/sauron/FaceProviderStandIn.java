// Stand-in for the robot's face content provider (a device), content://com.velrerix.sauron.face: only the
// ContentResolver.call methods and extras the SDK makes, with the enrolled faces kept in memory. A run registers it
// with Robolectric.setupContentProvider(FaceProviderStandIn.class, "com.velrerix.sauron.face").
package com.velrerix.sauron;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.velrerix.sauron.api.FaceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The robot's store of enrolled faces. Every answer carries "resultCode" (0 = success):
 * <ul>
 * <li>"method_check_state": 5 while an enrolment is open, else 0;</li>
 * <li>"method_exit" {userId}: ends the open enrolment, 0;</li>
 * <li>"method_list" {page (from 1), pageSize}: that page of the faces in enrolment order under "list"
 * (empty past the end); 1800 for a page below 1 or a size below 1;</li>
 * <li>"method_update" {id, name}: renames the face; 1 when no face has that id;</li>
 * <li>"method_delete" {ids}: removes the faces; 1 when an id is unknown or none is given (the known ones are still
 * removed).</li>
 * </ul>
 * The robot's own face service (played by the test) enrols through {@link #beginRegistration} and {@link #enrol}.
 */
public class FaceProviderStandIn extends ContentProvider {

    private final Map<String, FaceInfo> faces = new LinkedHashMap<>();
    private String registeringUserId;
    private int nextId = 1;

    /** Robot side: an enrolment for userId is open until method_exit or {@link #enrol}. */
    public synchronized void beginRegistration(String userId) {
        registeringUserId = userId;
    }

    /** Robot side: records a face (ending the open enrolment) and returns its new id. */
    public synchronized String enrol(String name, String userId, int gender) {
        String id = String.valueOf(nextId++);
        faces.put(id, new FaceInfo(id, name, userId, gender));
        registeringUserId = null;
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        int code;
        Bundle result = new Bundle();
        switch (method) {
            case "method_check_state":
                code = registeringUserId == null ? 0 : 5;
                break;
            case "method_exit":
                registeringUserId = null;
                code = 0;
                break;
            case "method_list": {
                int page = extras.getInt("page");
                int pageSize = extras.getInt("pageSize");
                if (page < 1 || pageSize < 1) {
                    code = 1800;
                    break;
                }
                List<FaceInfo> all = new ArrayList<>(faces.values());
                int from = Math.min((page - 1) * pageSize, all.size());
                int to = Math.min(from + pageSize, all.size());
                result.putParcelableArrayList("list", new ArrayList<>(all.subList(from, to)));
                code = 0;
                break;
            }
            case "method_update": {
                FaceInfo face = faces.get(extras.getString("id"));
                if (face == null) {
                    code = 1;
                    break;
                }
                faces.put(face.getId(), new FaceInfo(face.getId(), extras.getString("name"), face.getUserId(),
                        face.getGender()));
                code = 0;
                break;
            }
            case "method_delete": {
                ArrayList<String> ids = extras.getStringArrayList("ids");
                code = ids == null || ids.isEmpty() ? 1 : 0;
                if (ids != null) {
                    for (String id : ids) {
                        if (faces.remove(id) == null) {
                            code = 1;
                        }
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        result.putInt("resultCode", code);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("the face provider is reached only through call()");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("the face provider is reached only through call()");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the face provider is reached only through call()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the face provider is reached only through call()");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the face provider is reached only through call()");
    }
}
