// Replacement of the outside utility library the code imports as "...utilcode.utils": only the
// members the SDK calls.
package com.ubtech.utilcode.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers used by the scene listing and the boot audio update.
 */
public final class FileUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private FileUtils() {
    }

    /**
     * Lists the entries directly inside a folder.
     *
     * @return the entries, empty when the folder is missing or is not a folder
     */
    public static List<File> listFilesInDir(String dirPath) {
        return listFilesInDir(dirPath, false);
    }

    /**
     * Lists the entries inside a folder; with isRecursive, the entries of its sub-folders follow
     * each sub-folder.
     *
     * @return the entries, empty when the folder is missing or is not a folder
     */
    public static List<File> listFilesInDir(String dirPath, boolean isRecursive) {
        List<File> list = new ArrayList<>();
        addFiles(new File(dirPath), isRecursive, list);
        return list;
    }

    private static void addFiles(File dir, boolean isRecursive, List<File> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            list.add(file);
            if (isRecursive && file.isDirectory()) {
                addFiles(file, true, list);
            }
        }
    }

    /**
     * @return the MD5 of the file's bytes as 32 lower-case hex digits, or null when the file
     * cannot be read
     */
    public static String getFileMD5ToString(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            byte[] digest = md5.digest();
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                hex[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
                hex[2 * i + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
