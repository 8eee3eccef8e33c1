/*
 * Builds Behavior trees from XML behavior descriptions, read either from a file or from app
 * assets. Each load makes a fresh SaxBehaviorService, with the customize flag for file loads and
 * always false for asset loads. It feeds that service an input stream and closes the stream
 * quietly in a finally block. The synchronous loaders turn parser configuration, SAX and I/O
 * errors into FileNotFoundException or Resources.NotFoundException, with the real error as the
 * cause. The listener-based loaders run on a ThreadPool thread and report the result, or null on
 * such an error, to an optional BehaviorLoadListener.
 */
package com.calrorex.mini.libs.behaviors;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Behavior/BehaviorSet加载类，根据配置文件生成相应的Behavior/BehaviorSet
 *
 */
public final class BehaviorInflater {

    /**
     * The path and File overloads without a flag load non-customized behaviors.
     */
    public static Behavior loadBehaviorFromXml(@NonNull String path) throws FileNotFoundException {
        return loadBehaviorFromXml(new File(path), false);
    }

    public static Behavior loadBehaviorFromXml(@NonNull String path, boolean customize) throws FileNotFoundException {
        return loadBehaviorFromXml(new File(path), customize);
    }

    public static Behavior loadBehaviorFromXml(File file) throws FileNotFoundException {
        return loadBehaviorFromXml(file, false);
    }

    /**
     * A missing file, a bad XML value or a parser setup error all surface as
     * FileNotFoundException. The original error is attached as the cause, so a bad loopCount
     * appears only there.
     */
    public static Behavior loadBehaviorFromXml(File file, boolean customize) throws FileNotFoundException {
        FileInputStream fin = null;
        SaxBehaviorService saxBehaviorService = new SaxBehaviorService(customize);
        try {
            fin = new FileInputStream(file);
            return saxBehaviorService.getBehavior(fin);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            FileNotFoundException ffe = new FileNotFoundException(
                    "can't load behavior:" + file.getPath());
            ffe.initCause(e);
            throw ffe;
        } finally {
            CloseUtils.closeIOQuietly(fin);
        }
    }

    /**
     * Asset loads are always non-customized. Errors become Resources.NotFoundException, which is
     * unchecked, so callers are not forced to catch it.
     */
    public static Behavior loadBehaviorFromXml(AssetManager am, String name) throws Resources.NotFoundException {
        InputStream in = null;
        SaxBehaviorService saxBehaviorService = new SaxBehaviorService(false);
        try {
            in = createInputStream(am, name);
            return saxBehaviorService.getBehavior(in);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Resources.NotFoundException ffe = new Resources.NotFoundException(
                    "can't load behavior:" + name);
            ffe.initCause(e);
            throw ffe;
        } finally {
            CloseUtils.closeIOQuietly(in);
        }
    }

    public static void loadBehaviorFromXml(String file, @Nullable BehaviorLoadListener loadListener) {
        loadBehaviorFromXml(new File(file), false, loadListener);
    }

    public static void loadBehaviorFromXml(File file, @Nullable BehaviorLoadListener loadListener) {
        loadBehaviorFromXml(file, false, loadListener);
    }

    /**
     * Returns at once and does the whole load on a ThreadPool thread. The listener is called on
     * that pool thread, with the behavior or, after the trace is printed, with null. Without a
     * listener the loaded result is dropped.
     */
    public static void loadBehaviorFromXml(final File file, final boolean customize, @Nullable final BehaviorLoadListener loadListener) {

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SaxBehaviorService saxBehaviorService = new SaxBehaviorService(customize);
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(file);
                    Behavior ret = saxBehaviorService.getBehavior(fin);
                    if (loadListener != null) {
                        loadListener.onLoadCompleted(ret);
                    }
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    e.printStackTrace();
                    if (loadListener != null) {
                        loadListener.onLoadCompleted(null);
                    }
                } finally {
                    CloseUtils.closeIOQuietly(fin);
                }
            }
        });
    }

    /**
     * Same flow as the asynchronous file loader, but it reads from assets and always builds
     * non-customized behaviors.
     */
    public static void loadBehaviorFromXml(final AssetManager am, final String name, @Nullable final BehaviorLoadListener loadListener) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                SaxBehaviorService saxBehaviorService = new SaxBehaviorService(false);
                try {
                    in = createInputStream(am, name);
                    Behavior ret = saxBehaviorService.getBehavior(in);
                    if (loadListener != null) {
                        loadListener.onLoadCompleted(ret);
                    }
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    e.printStackTrace();
                    if (loadListener != null) {
                        loadListener.onLoadCompleted(null);
                    }
                } finally {
                    CloseUtils.closeIOQuietly(in);
                }
            }
        });
    }

    private static FileInputStream createFileInputStream(String path) throws FileNotFoundException {
        File file = new File(path);
        return new FileInputStream(file);
    }

    private static InputStream createInputStream(AssetManager am, String name) throws IOException {
        return am.open(name);
    }
}
