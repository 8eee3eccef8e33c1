/*
 * Every show variant goes through show. It builds the request Struct up front and opens a new
 * competition session holding only the "express" item at the caller's priority. Only after winning
 * does it send the call stickily through that session's own proxy. Sticky replies become start and
 * repeat events. Completion or failure deactivates the session and then reports an end code.
 * Losing activation reports 403 without calling the service. Stop calls skip competition and use
 * the proxy made once in the constructor, with no result reported.
 */
package com.calrorex.express;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.express.listeners.AnimationListener;
import com.calrorex.master.Master;
import com.calrorex.master.competition.ActivateCallback;
import com.calrorex.master.competition.ActivateException;
import com.calrorex.master.competition.ActivateOption;
import com.calrorex.master.competition.Competing;
import com.calrorex.master.competition.CompetingItem;
import com.calrorex.master.competition.CompetitionSession;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.StickyResponseCallback;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the "express" system service (the face display). Showing an express first wins a
 * competition session for the "express" item at the given priority, like LedApi does for LEDs,
 * and holds it until the express ends. Stopping calls the service directly.
 * <p>
 * Show calls are sticky: each sticky reply carries an Int32Value, 0 when the animation starts and
 * n (from 1) when its n-th repeat starts; completion ends it normally (end code 0), a failure ends
 * it with the failure code. The request is a Struct: {name, loop, keepLastFrame} for an express,
 * {type, progress, keepLastFrame} for a progress express.
 */
public class ExpressApi {

    private static final String TAG = "ExpressApi";

    private final Master master;

    private final ServiceProxy express;

    private ExpressApi() {
        master = Master.get();

        // Used only by the two stop calls. Shows go through a proxy made from their won session.
        express = master.getGlobalContext().createSystemServiceProxy("express");
    }

    public static ExpressApi get() {
        return Holder._api;
    }

    /**
     * 播放系统表情，不保留最后一帧
     */
    public void doExpress(@NonNull String name, int loop, Priority priority,
                          @Nullable AnimationListener listener) {
        // Same as the full overload with keepLastFrame false.
        doExpress(name, loop, false, priority, listener);
    }

    /**
     * 播放系统表情
     *
     * @param name          表情名
     * @param loop          播放次数
     * @param keepLastFrame 播放结束后是否保留最后一帧
     * @param priority      优先级
     * @param listener      动画回调，可为空
     */
    public void doExpress(@NonNull String name, int loop, boolean keepLastFrame, Priority priority,
                          @Nullable AnimationListener listener) {
        show("/doExpress", expressParam(name, loop, keepLastFrame), priority, listener);
    }

    /**
     * 播放自定义表情
     */
    public void doCustomizeExpress(@NonNull String name, int loop, boolean keepLastFrame,
                                   Priority priority, @Nullable AnimationListener listener) {
        show("/doCustomizeExpress", expressParam(name, loop, keepLastFrame), priority, listener);
    }

    /**
     * 播放进度表情，例如电量
     *
     * @param type          进度表情的类型
     * @param progress      进度值
     * @param keepLastFrame 播放结束后是否保留最后一帧
     */
    public void doProgressExpress(int type, int progress, boolean keepLastFrame, Priority priority,
                                  @Nullable AnimationListener listener) {
        // Protobuf number values are doubles, so type and progress travel as doubles. For example,
        // progress 75 is sent as 75.0.
        Struct param = Struct.newBuilder()
                .putFields("type", Value.newBuilder().setNumberValue(type).build())
                .putFields("progress", Value.newBuilder().setNumberValue(progress).build())
                .putFields("keepLastFrame", Value.newBuilder().setBoolValue(keepLastFrame).build())
                .build();
        show("/doProgressExpress", param, priority, listener);
    }

    /**
     * 停止系统表情；播放它的调用随之结束
     */
    public void stopExpress(@NonNull String name) {
        // The stop's own outcome is not reported. The show call's listener gets its end code
        // instead.
        express.call("/stopExpress",
                ProtoParam.create(StringValue.newBuilder().setValue(name).build()), null);
    }

    /**
     * 停止自定义表情
     */
    public void stopCustomizeExpress(@NonNull String name) {
        express.call("/stopCustomizeExpress",
                ProtoParam.create(StringValue.newBuilder().setValue(name).build()), null);
    }

    /**
     * loop also becomes a double number value. For example, loop 3 is sent as 3.0.
     */
    private static Struct expressParam(String name, int loop, boolean keepLastFrame) {
        return Struct.newBuilder()
                .putFields("name", Value.newBuilder().setStringValue(name).build())
                .putFields("loop", Value.newBuilder().setNumberValue(loop).build())
                .putFields("keepLastFrame", Value.newBuilder().setBoolValue(keepLastFrame).build())
                .build();
    }

    private void show(final String path, final Struct param, Priority priority,
                      @Nullable final AnimationListener listener) {
        // A new session is opened on every show, so two shows compete as separate sessions for the
        // "express" item.
        final CompetitionSession session = createCompetitionSession();
        session.setActivateOption(new ActivateOption.Builder()
                .setPriority(priority.ordinal())
                .build());
        session.activate(new ActivateCallback() {
            @Override
            public void onSuccess(String token) {
                // A sticky call can deliver many onResponseStickily replies before it ends in
                // exactly one of onResponseCompletely or onFailure.
                session.createSystemServiceProxy("express").callStickily(path,
                        ProtoParam.create(param), new StickyResponseCallback() {
                            @Override
                            public void onResponseStickily(Request request, Response response) {
                                int loopNumber;
                                try {
                                    // A reply whose param is not an Int32Value is logged and
                                    // skipped. It does not end the animation or release the
                                    // session.
                                    loopNumber = ProtoParam.from(response.getParam(),
                                            Int32Value.class).getProtoMessage().getValue();
                                } catch (ProtoParam.InvalidProtoParamException e) {
                                    Log.w(TAG, path + ": invalid animation state, " + e.getMessage());
                                    return;
                                }
                                // The param is parsed before the listener check, so a bad reply is
                                // logged even when no one listens.
                                if (listener == null) {
                                    return;
                                }
                                // 0 maps to onAnimationStart, and any other value maps to
                                // onAnimationRepeat with that number. For example, a reply of 2
                                // calls onAnimationRepeat(2).
                                if (loopNumber == 0) {
                                    listener.onAnimationStart();
                                } else {
                                    listener.onAnimationRepeat(loopNumber);
                                }
                            }

                            @Override
                            public void onResponseCompletely(Request request, Response response) {
                                // The session is released before the listener runs, so the
                                // listener may start another express at once. Code 0 marks a
                                // normal end.
                                session.deactivate();

                                if (listener != null) {
                                    listener.onAnimationEnd(0);
                                }
                            }

                            @Override
                            public void onFailure(Request request, CallException e) {
                                // The service's failure code is passed to onAnimationEnd
                                // unchanged.
                                session.deactivate();

                                if (listener != null) {
                                    listener.onAnimationEnd(e.getCode());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(ActivateException e) {
                // Another express of equal or higher priority is showing.
                if (listener != null) {
                    // 403 is chosen here on the client, the same code ActionApi gives a lost
                    // activation. The service was never called.
                    listener.onAnimationEnd(403);
                }
            }
        });
    }

    private CompetitionSession createCompetitionSession() {
        // Returns a session that competes for exactly one item.
        return master.getGlobalContext().openCompetitionSession().addCompeting(new Competing() {
            @Override
            public List<CompetingItem> getCompetingItems() {
                List<CompetingItem> items = new ArrayList<>(1);
                items.add(new CompetingItem("express", "express"));
                return items;
            }
        });
    }

    private static final class Holder {

        /**
         * Built in Holder's class init on the first get(), which also creates the global proxy.
         */
        private static ExpressApi _api = new ExpressApi();

    }
}
