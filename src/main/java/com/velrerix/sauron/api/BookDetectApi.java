/*
 * Singleton wrapper that starts and stops book recognition through a single skills proxy kept for
 * the instance's lifetime. startBookMode sends SKILL_BOOK_RECOGNIZE and stopBookMode sends
 * SKILL_BOOK_RECOGNIZE_STOP, both without a Param. Each method adapts the transport
 * ResponseCallback to a ResponseListener<Void>: success is reported with null, and failure with
 * the CallException's code and message. Nothing here records whether book mode is on, so a stop
 * without a start, or a second start, goes to the skill unchanged.
 */
package com.velrerix.sauron.api;

import com.ubtech.utilcode.utils.LogUtils;
import com.calrorex.commons.ResponseListener;
import com.calrorex.master.skill.SkillsProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

public class BookDetectApi {

    public static final String TAG = "BookDetectApi";

    /**
     * Built once when the singleton is constructed and shared by the start and stop calls.
     */
    private final SkillsProxy mSkillsProxy = SkillUtils.buildSkillProxy();

    /**
     * Holder idiom: the instance, and with it the skills proxy, is created on the first get()
     * call, and class initialization makes that happen once even when threads race.
     */
    private static final class BookApiHolder {
        public static BookDetectApi instance =
                new BookDetectApi();
    }

    public static BookDetectApi get() {
        return BookApiHolder.instance;
    }

    private BookDetectApi() {

    }

    /**
     * Starts the book recognition mode.
     *
     * @param responseListener notified of success or failure, may be null
     */
    public void startBookMode(final ResponseListener<Void> responseListener) {
        LogUtils.d(TAG, "" + Constants.SKILL_BOOK_RECOGNIZE + " start ！！！");
        // Only the path is sent, with no Param.
        mSkillsProxy.call(Constants.SKILL_BOOK_RECOGNIZE, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "" + Constants.SKILL_BOOK_RECOGNIZE + " success ！！！");
                if (responseListener != null) {
                    // The skill's Response content is ignored, so listeners always receive null on
                    // success.
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "" + Constants.SKILL_BOOK_RECOGNIZE + " fail ！！！");
                if (responseListener != null) {
                    // A failure forwards the CallException's code and message unchanged.
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }

    /**
     * Exits the book recognition mode.
     *
     * @param responseListener notified of success or failure, may be null
     */
    public void stopBookMode(final ResponseListener<Void> responseListener) {
        LogUtils.d(TAG, "stopBookMode start ！！！");
        // Stopping uses the separate exit path rather than a parameter on the start path.
        mSkillsProxy.call(Constants.SKILL_BOOK_RECOGNIZE_STOP, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                LogUtils.d(TAG, "stopBookMode success ！！！");
                if (responseListener != null) {
                    responseListener.onResponseSuccess(null);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                LogUtils.d(TAG, "stopBookMode fail ！！！");
                if (responseListener != null) {
                    responseListener.onFailure(e.getCode(), e.getMessage());
                }
            }
        });
    }


}
