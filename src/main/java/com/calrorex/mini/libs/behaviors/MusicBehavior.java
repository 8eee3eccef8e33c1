package com.calrorex.mini.libs.behaviors;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.mini.properties.sdk.PropertiesApi;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;

public final class MusicBehavior extends Behavior {

    private static final String CUSTOMIZE_MUSIC = PropertiesApi.getCustomizeMusicDir();

    private Player player;

    private String url;

    private volatile AtomicBoolean executing = new AtomicBoolean(false);

    private boolean isNativeFile = false;

    MusicBehavior(boolean customize) {
        super(customize);
    }

    private void setUrl(String url) {
        if (url.startsWith("file://")) {
            if (customize) {
                this.url = url.replace("file://", "file://" + CUSTOMIZE_MUSIC);
            } else {
                String path = url.replace("file://", "");
                // The name without its extension, if it has one.
                int dot = path.lastIndexOf('.');
                String name = path.substring(1, dot > 0 ? dot : path.length());
                this.url = "file://" + PropertiesApi.findSystemMusicPath(name);
            }

            isNativeFile = true;
        } else {
            this.url = url;
        }
    }

    @Override
    protected void onStop() {
        if (executing.getAndSet(false)) {
            player.stop();
        }
    }

    @Override
    protected boolean onStart() {
        if (TextUtils.isEmpty(url) || stopped.get()) {
            return false;
        }
        if (isNativeFile) {
            Uri fileUri = Uri.parse(url);
            String filePath = fileUri.getPath();
            File file = new File(filePath);
            if (!file.exists()) {
                Log.e("MusicBehavior", "file:" + filePath + " is not exist!!");
                return false;
            }
        }
        Log.d("MusicBehavior", "MusicBehavior start: music url= " + url + ", customize = " + customize);
        executing.set(true);
        player = new Player(new Player.PlayerStateCallBack() {
            @Override
            public void musicCallBack(int playState) {
                // 1: 播放结束, -1: 播放出错
                if (playState == Player.COMPLETED || playState == Player.ERROR) {
                    executing.set(false);

                    MainHandlerUtils.runUITask(new Runnable() {
                        @Override
                        public void run() {
                            innerResultCallback.onBehaviorResult(0);
                        }
                    });
                }
            }
        });
        player.playUrl(url);
        return true;
    }

    @Override
    protected void onParse(String name, String value) throws SAXException {
        if (name.equals("uri")) {
            // Any other scheme, https included, fails parsing with a SAXException. Other attribute
            // names are ignored without a warning.
            if (value.startsWith("http://") || value.startsWith("file://")) {
                setUrl(value);
            } else {
                throw new SAXException("invalid [uri] value [" + value + "], need a start with "
                        + "http://" + " or " + "file://" + " string!");
            }
        }
    }

    public static class Builder {

        private int order = 1;
        private int delayTime = 0;
        private int initLoopCount = 1;
        private String uri;
        private Priority priority = Priority.NORMAL;

        public Builder(@NonNull String musicFileName) {
            // "file:///NAME", the form of a behavior file's uri, which setUrl reads.
            this.uri = "file:///" + musicFileName;
        }

        public Builder setOrder(int order) {
            this.order = SaxBehaviorService.limitOrder(order);
            return this;
        }

        public Builder setDelayTime(int delayTime) {
            this.delayTime = SaxBehaviorService.limitDelay(delayTime);
            return this;
        }

        public Builder setLoopCount(int loopCount) {
            this.initLoopCount = SaxBehaviorService.limitRepeat(loopCount);
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public MusicBehavior build() {

            MusicBehavior musicBehavior = new MusicBehavior(false);

            musicBehavior.priority = priority;
            // Builder always takes setUrl's system branch, so musicFileName is resolved through
            // findSystemMusicPath.
            musicBehavior.setUrl(uri);
            musicBehavior.setOrder(order);
            musicBehavior.setDelayTime(delayTime);
            musicBehavior.setInitLoopCount(initLoopCount);

            return musicBehavior;
        }
    }

}
