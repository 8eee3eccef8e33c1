/*
 * Both play methods share one flow in play. It wraps the name, opens a new competition session
 * holding only the "action" item, and activates it at the caller's priority. Only after winning
 * does it send the request through that session's own service proxy. Every end of the call, reply
 * or failure, deactivates the session before the listener hears of it, so the item is free again.
 * Stop calls skip competition: they go through the proxy made once in the constructor, and their
 * outcome is not reported. The instance is a single lazily built object.
 */
package com.calrorex.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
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
import com.calrorex.transport.message.ResponseCallback;
import com.google.protobuf.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the "action" system service. Playing an action first wins a competition session for
 * the "action" item at the given priority, like LedApi does for LEDs; the session is held until
 * the action ends. Stopping calls the service directly.
 * <p>
 * The play call answers when the action has ended: a reply means it finished, a failure carries
 * the stop cause as code (10001 stopped, 10002 motor broken, 10003 motor protected, 10004
 * interrupted by another action, 10005 action file not found).
 */
public class ActionApi {

    private final Master master;

    private final ServiceProxy action;

    private ActionApi() {
        master = Master.get();

        // Used only by the two stop calls. Plays are sent through a proxy made from their won
        // session instead.
        action = master.getGlobalContext().createSystemServiceProxy("action");
    }

    public static ActionApi get() {
        return Holder._api;
    }

    /**
     * 播放系统动作
     *
     * @param actionName 动作名
     * @param priority   优先级
     * @param listener   动作结束时回调
     */
    public void playAction(@NonNull String actionName, Priority priority,
                           @Nullable ResponseListener<Void> listener) {
        play("/playAction", actionName, priority, listener);
    }

    /**
     * 播放自定义动作
     */
    public void playCustomizeAction(@NonNull String actionName, Priority priority,
                                    @Nullable ResponseListener<Void> listener) {
        play("/playCustomizeAction", actionName, priority, listener);
    }

    /**
     * 停止正在播放的系统动作；播放它的调用随之以停止原因结束
     */
    public void stopActionByName(@NonNull String actionName) {
        // A null callback means the caller gets no reply or failure for the stop itself. The
        // playing call reports the stop through its own listener.
        action.call("/stopActionByName", ProtoParam.create(
                StringValue.newBuilder().setValue(actionName).build()), null);
    }

    /**
     * 停止正在播放的自定义动作
     */
    public void stopCustomizeActionByName(@NonNull String actionName) {
        action.call("/stopCustomizeActionByName", ProtoParam.create(
                StringValue.newBuilder().setValue(actionName).build()), null);
    }

    private void play(final String path, String actionName, Priority priority,
                      @Nullable final ResponseListener<Void> listener) {
        final StringValue name = StringValue.newBuilder().setValue(actionName).build();
        // The priority's ordinal is the activation priority, as in LedApi.
        final CompetitionSession session = createCompetitionSession();
        // A new session is opened on every play, so two plays compete as separate sessions for the
        // same item.
        session.setActivateOption(new ActivateOption.Builder()
                .setPriority(priority.ordinal())
                .build());
        // The service is called only from onSuccess. The token handed over is not used.
        session.activate(new ActivateCallback() {
            @Override
            public void onSuccess(String token) {
                session.createSystemServiceProxy("action").call(path, ProtoParam.create(name),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(Request request, Response response) {
                                // The session is deactivated first, so the "action" item is
                                // already released if the listener starts another play.
                                session.deactivate();

                                if (listener != null) {
                                    listener.onResponseSuccess(null);
                                }
                            }

                            @Override
                            public void onFailure(Request request, CallException e) {
                                session.deactivate();

                                if (listener != null) {
                                    // The service's code and message are passed on unchanged, so
                                    // the listener sees the stop causes listed above as errCode.
                                    listener.onFailure(e.getCode(), e.getMessage());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(ActivateException e) {
                // The session was not won, so the service is never called. The listener gets the
                // fixed code 403 and text chosen here, not a service code.
                if (listener != null) {
                    listener.onFailure(403, "action service forbidden");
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
                items.add(new CompetingItem("action", "action"));
                return items;
            }
        });
    }

    private static final class Holder {

        /**
         * Built in Holder's class init, which runs on the first get(), so the global proxy is
         * created then.
         */
        private static ActionApi _api = new ActionApi();

    }
}
