/*
 * Describes a file message: a local path with its size and a name, plus transfer metadata set only
 * within the package, such as uuid, URLs, a business id and a download flag. setPath records the
 * path and reads the file's length at that moment. getToFile later copies the file at that path to
 * a target on a background thread and reports the outcome through a ResultCallback.
 */
package com.calrorex.communication.robot.message;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calrorex.communication.robot.callback.ResultCallback;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ImFileMessage extends ImMessage {
    private static final String TAG = "ImFileMessage";

    private String uuid = null;

    private String fileName;
    private String path;
    private long fileSize;
    private byte[] data = null;

    /**
     * Starts empty, and addUrl skips null or empty entries. setUrls replaces the whole list.
     */
    private List<String> urls = new ArrayList<>();

    private long businessId = 0;

    private int downloadFlag = 0;

    public ImFileMessage() {
        this.type = ImMessageType.File;
    }

    List<String> getUrls() {
        return urls;
    }

    void setUrls(List<String> urls) {
        this.urls = urls;
    }

    void addUrl(String url) {
        if(!TextUtils.isEmpty(url)){
            this.urls.add(url);
        }
    }

    long getBusinessId() {
        return businessId;
    }

    void setBusinessId(long businessId) {
        this.businessId = businessId;
    }

    int getDownloadFlag() {
        return downloadFlag;
    }

    void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    /**
     * Each call starts its own thread, so the callback runs on that thread and not the caller's.
     * Concurrent calls may copy to the same target, and every failure reports code -1.
     */
    public void getToFile(@NonNull final String path, @NonNull final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null path makes the File constructor throw NullPointerException, and the
                    // catch turns that into onFail.
                    File sourceFile = new File(getPath());
                    // Copies the file, so it stays at getPath() for later reads and saves, and a
                    // target on another filesystem works too. A failed copy throws.
                    if(sourceFile.isFile()) {
                        Files.copy(sourceFile.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        Log.d(TAG, "getToFile successful!");
                        callback.onSuccess();
                    }else{
                        Log.e(TAG, "getToFile fail!");
                        callback.onFail(-1,"getToFile fail");
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    callback.onFail(-1,"getToFile fail");
                }
            }
        }.start();
    }


    public String getUuid() {
        return uuid;
    }

    void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getFileSize() {
        return fileSize;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Null or empty input is ignored, and the previous path and size stay in place.
        if(!TextUtils.isEmpty(path)) {
            this.path = path;
            File file = new File(path);
            // File.length returns 0 for a missing file, so the size becomes 0 and no error is
            // raised. The size is not refreshed if the file changes later.
            fileSize = file.length();
        }
    }
}
