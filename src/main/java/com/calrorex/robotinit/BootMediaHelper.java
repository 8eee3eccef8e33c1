/*
 * Asks the system service named boot_media to replace or remove the boot audio and reports the
 * outcome through a caller-supplied Callback. Each public method gets a service proxy from the
 * Master global context and makes a sticky call to a /boot/ path. Intermediate sticky responses
 * are ignored, so only the complete response or a failure reaches the callback. After completion
 * each method also logs the entries of /data/local/. The helper is one instance created at class
 * initialization and holds no mutable state.
 */
package com.calrorex.robotinit;

import android.support.annotation.NonNull;

import com.ubtech.utilcode.utils.FileUtils;
import com.ubtech.utilcode.utils.LogUtils;
import com.calrorex.master.Master;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.StickyResponseCallback;

import java.io.File;
import java.util.List;

/**
 * 类描述：开机语音帮助类
 */
public class BootMediaHelper {

    /**
     * Created at class initialization; get returns this same instance on every call.
     */
    private static final BootMediaHelper helper = new BootMediaHelper();

    private BootMediaHelper() {
    }

    public static BootMediaHelper get() {
        return helper;
    }

    /**
     * These are the Param keys for the audio path and its MD5; renaming them changes the request
     * the service receives.
     */
    private static final String KEY_PATH = "KEY_PATH";
    private static final String KEY_MD5 = "KEY_MD5";

    /**
     * The MD5 is computed on the calling thread while the Param is built, before the request is
     * sent, so a large file delays the call; callback may be null, and then outcomes are only
     * logged.
     */
    public void updateBootAudio(@NonNull String path, Callback callback) {
        ServiceProxy bootMediaProxy = Master.get().getGlobalContext().createSystemServiceProxy("boot_media");
        Param param = new ParcelableParamBuilder()
                .putString(KEY_PATH, path)
                .putString(KEY_MD5, FileUtils.getFileMD5ToString(path))
                .build();
        bootMediaProxy.callStickily("/boot/updateBootAudio", param, new StickyResponseCallback() {

            @Override
            public void onResponseStickily(Request request, Response response) {
            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                LogUtils.d("updateBootAudio", "onResponseCompletely");
                // The callback runs before the directory listing, so the logging doesn't delay the
                // completion notice.
                if (callback != null) {
                    callback.onComplete();
                }
                // This listing is only logged and doesn't change what the callback receives.
                List<File> list = FileUtils.listFilesInDir("/data/local/", false);
                for (File file : list) {
                    LogUtils.d("updateBootAudio", "list /data/local dir : " + file.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d("updateBootAudio", "onFailure : " + e);
                if (callback != null) {
                    // Forwards the code and message carried by the CallException.
                    callback.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same flow as updateBootAudio, but the request carries no parameters.
     */
    public void deleteBootAudio(Callback callback) {
        ServiceProxy bootMediaProxy = Master.get().getGlobalContext().createSystemServiceProxy("boot_media");
        bootMediaProxy.callStickily("/boot/removeBootAudio", new StickyResponseCallback() {

            @Override
            public void onResponseStickily(Request request, Response response) {
            }

            @Override
            public void onResponseCompletely(Request request, Response response) {
                LogUtils.d("removeBootAudio", "onResponseCompletely");
                if (callback != null) {
                    callback.onComplete();
                }
                List<File> list = FileUtils.listFilesInDir("/data/local/", false);
                for (File file : list) {
                    LogUtils.d("removeBootAudio", "list /data/local dir :  " + file.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d("removeBootAudio", "onFailure : " + e);
                if (callback != null) {
                    callback.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * Logs each entry of /data/local, the same listing that both completion handlers perform
     * inline.
     */
    private void listDataLocalDir() {
        List<File> list = FileUtils.listFilesInDir("/data/local", false);
        for (File file : list) {
            LogUtils.d("listData", "list /data/ dir :  " + file.getAbsolutePath());
        }
    }


    /**
     * onComplete fires on the complete response; onFailure receives the code and message from the
     * failed call.
     */
    public interface Callback {
        void onComplete();

        void onFailure(int code, String error);
    }
}
