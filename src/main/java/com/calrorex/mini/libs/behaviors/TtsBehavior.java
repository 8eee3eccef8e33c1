/*
 * A behavior that speaks text or plays a local TTS audio file through VoicePool at the behavior's
 * priority. Its settings come either from onParse, one named attribute string at a time, or from
 * Builder. onStart sends one request and marks it outstanding. The listener clears that mark and
 * posts result 0 on the UI thread on completion and on error alike. onStop stops TTS for the
 * priority only while a request is outstanding.
 */
package com.calrorex.mini.libs.behaviors;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.mini.properties.sdk.PropertiesApi;
import com.calrorex.mini.voice.VoiceListener;
import com.calrorex.mini.voice.VoicePool;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;

public final class TtsBehavior extends Behavior {

    private static final String TAG = "TtsBehavior";

    private static final String CUSTOMIZE_LOCALTTS = PropertiesApi.getCustomizeLocalTTSDir();

    private String text;
    private String voicer;
    //默认速度64
    private int speed = 64;
    private String mood;
    //默认是80
    private int volume = 80;
    /**
     * True from onStart's request until the listener reports completion or error or onStop clears
     * it.
     */
    private AtomicBoolean executing = new AtomicBoolean(false);

    TtsBehavior(boolean customize) {
        super(customize);
    }

    private void setText(String text) {
        this.text = text;
    }

    private void setVoicer(String voicer) {
        this.voicer = voicer;
    }

    private void setSpeed(int speed) {
        this.speed = speed;
    }

    private void setMood(String mood) {
        this.mood = mood;
    }

    private void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    protected void onStop() {
        // getAndSet clears the flag and tells whether a request was still outstanding, so stopTTs
        // is skipped when the listener has already finished it.
        if (executing.getAndSet(false)) {
            VoicePool.get().stopTTs(priority, null);
        }
    }

    @Override
    protected boolean onStart() {
        // Null or empty text, or a behavior already stopped, returns false and sends no request.
        if (TextUtils.isEmpty(text) || stopped.get()) {
            return false;
        }

        // Set before the request: its result may arrive before the request returns here.
        executing.set(true);
        // TTs是本地文件需要特殊处理
        if (text.startsWith("file://")) {
            String path;
            if (customize) {
                path = text.replace("file://", CUSTOMIZE_LOCALTTS);
            } else {
                path = text.replace("file://", "");
                path = PropertiesApi.findSystemTTsPath(path.substring(0, path.lastIndexOf('.')));
            }
            VoicePool.get().playLocalTTs(new File(path), priority, getListener());
        } else {
            VoicePool.get().playTTs(text, priority, getListener());
        }
        Log.d(TAG, "TtsBehavior start: text= " + text);
        return true;
    }

    @NonNull
    private VoiceListener getListener() {
        // Errors are reported with the same result 0 as completion, so callers cannot tell them
        // apart through innerResultCallback.
        return new VoiceListener() {
            @Override
            public void onCompleted() {
                executing.set(false);
                MainHandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        innerResultCallback.onBehaviorResult(0);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                executing.set(false);
                MainHandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        innerResultCallback.onBehaviorResult(0);
                    }
                });

            }
        };
    }


    @Override
    protected void onParse(String attrName, String attrValue) throws SAXException {
        // Numbers that fail to parse are logged and leave the defaults of 64 for speed and 80 for
        // volume. Speed is clamped by limitSpeed but volume is stored as given, and unknown names
        // are only logged.
        switch (attrName) {
            case "text":
                setText(attrValue);
                break;
            case "voicer":
                setVoicer(attrValue);
                break;
            case "speed":
                try {
                    setSpeed(SaxBehaviorService.limitSpeed(Integer.valueOf(attrValue)));
                } catch (Exception e) {
                    Log.w(TAG, "TTs: unsupported attribute name = " + attrName);
                }
                break;
            case "mood":
                setMood(attrValue);
                break;
            case "volume":
                try {
                    setVolume(Integer.valueOf(attrValue));
                } catch (Exception e) {
                    Log.w(TAG, "TTs: unsupported attribute name = " + attrName);
                }
                break;
            default:
                Log.w(TAG, "TTs: unsupported attributes name =" + attrName);
                break;
        }
    }


    public static class Builder {
        private String TTs;
        private Priority priority = Priority.NORMAL;
        private int order = 1;
        private int delayTime = 0;
        private int initLoopCount = 1;
        private final boolean localTTs;

        /**
         * 是否用本地文件创建TTs Behavior
         */
        public Builder(boolean isLocalTTs) {
            localTTs = isLocalTTs;
        }

        /**
         * 设置执行序列。默认值为1
         */
        public Builder setOrder(int order) {
            this.order = SaxBehaviorService.limitOrder(order);
            return this;
        }

        /**
         * 设置延时执行时间。默认值为0
         */
        public Builder setDelayTime(int delayTime) {
            this.delayTime = SaxBehaviorService.limitDelay(delayTime);
            return this;
        }

        /**
         * 设置Behavior 的循环次数，默认是1
         */
        public Builder setLoopCount(int loopCount) {
            initLoopCount = SaxBehaviorService.limitRepeat(loopCount);
            return this;
        }

        /**
         * 设置 Behavior 的优先级别
         */
        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * 设置 TTS 文字，需要单独处理localTTs
         */
        public Builder setTTs(@NonNull String TTs) {
            if (localTTs) {
                if (!TTs.endsWith(".mp3")) {
                    throw new IllegalArgumentException("localTTs file Name error.");
                } else {
                    this.TTs = "file://" + TTs;
                }
            } else {
                this.TTs = TTs;
            }
            return this;
        }

        /**
         * 构建 ttsBehavior
         */
        public TtsBehavior build() {
            // Always builds a non-customized behavior, so local files resolve through
            // findSystemTTsPath rather than the custom directory. If setTTs was never called, the
            // text stays null and onStart returns false.
            TtsBehavior ttsBehavior = new TtsBehavior(false);
            ttsBehavior.priority = this.priority;
            ttsBehavior.setText(TTs);
            ttsBehavior.setOrder(order);
            ttsBehavior.setDelayTime(delayTime);
            ttsBehavior.setInitLoopCount(initLoopCount);
            return ttsBehavior;
        }
    }
}
