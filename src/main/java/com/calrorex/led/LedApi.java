/*
 * Client for the system "led" service. setOn and setOff first open a competition session that
 * claims one "led" item per targeted LED at the caller's priority. Only after activation succeeds
 * do they send /setOn or /setOff, through a proxy from that session, and the session is
 * deactivated when that call completes. getList skips the competition and queries the shared proxy
 * directly. Every method is asynchronous and reports through a ResponseListener, with code 403 for
 * a refused activation and 500 for an undecodable list.
 */
package com.calrorex.led;

import android.support.annotation.Nullable;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.led.protos.LedWrapper;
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

import java.util.ArrayList;
import java.util.List;

public class LedApi {

    private final Master master;

    /**
     * Used only by getList; the switch calls use a proxy created by their session instead.
     */
    private final ServiceProxy led;

    private LedApi() {
        master = Master.get();

        led = master.getGlobalContext().createSystemServiceProxy("led");
    }

    public static LedApi get() {
        return Holder._api;
    }


    /**
     * set on
     *
     * @param leds
     * @param priority
     * @param listener
     */
    public void setOn(final List<LedWrapper.Led> leds, Priority priority,
                      @Nullable final ResponseListener<Void> listener) {
        final CompetitionSession session = createCompetitionSessionForLeds(leds);
        // The priority sent is the enum's ordinal, so reordering the Priority constants changes
        // the priority every caller requests.
        session.setActivateOption(new ActivateOption.Builder()
                .setPriority(priority.ordinal())
                .build());
        // Activation completes asynchronously; the token passed to onSuccess is not used.
        session.activate(new ActivateCallback() {
            @Override
            public void onSuccess(String token) {
                LedWrapper.Leds leds_ = LedWrapper.Leds.newBuilder().addAllLeds(leds).build();
                session.createSystemServiceProxy("led").call("/setOn", ProtoParam.create(leds_),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(Request request, Response response) {
                                // Deactivation happens before the listener is notified, on both
                                // response and failure, so the claim on these LEDs ends whichever
                                // way the call completes.
                                session.deactivate();

                                if (listener != null) {
                                    // The listener may be null, and success for
                                    // ResponseListener<Void> always carries null.
                                    listener.onResponseSuccess(null);
                                }
                            }

                            @Override
                            public void onFailure(Request request, CallException e) {
                                session.deactivate();

                                if (listener != null) {
                                    listener.onFailure(e.getCode(), e.getMessage());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(ActivateException e) {
                // A refused activation reaches the listener as code 403 with a fixed message. The
                // ActivateException's own details are dropped, and /setOn is never sent.
                if (listener != null) {
                    listener.onFailure(403,
                            "led service forbidden");
                }
            }
        });

    }

    /**
     * set off
     *
     * @param ledIds
     * @param priority
     * @param listener
     */
    public void setOff(final List<Integer> ledIds, Priority priority,
                       @Nullable final ResponseListener<Void> listener) {

        // Same sequence as setOn, but the claimed items and the /setOff payload are built from
        // bare LED ids.
        final CompetitionSession session = createCompetitionSession(ledIds);
        session.setActivateOption(new ActivateOption.Builder()
                .setPriority(priority.ordinal())
                .build());
        session.activate(new ActivateCallback() {
            @Override
            public void onSuccess(String token) {
                LedWrapper.LedIds leds = LedWrapper.LedIds.newBuilder().addAllIds(ledIds).build();
                session.createSystemServiceProxy("led").call("/setOff", ProtoParam.create(leds),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(Request request, Response response) {
                                session.deactivate();

                                if (listener != null) {
                                    listener.onResponseSuccess(null);
                                }
                            }

                            @Override
                            public void onFailure(Request request, CallException e) {
                                session.deactivate();

                                if (listener != null) {
                                    listener.onFailure(e.getCode(), e.getMessage());
                                }
                            }
                        });
            }

            @Override
            public void onFailure(ActivateException e) {
                if (listener != null) {
                    listener.onFailure(403,
                            "led service forbidden");
                }
            }
        });

    }

    /**
     * get list
     *
     * @param listener
     */
    public void getList(final ResponseListener<LedWrapper.LedInfos> listener) {

        // No session or priority is involved, and the request carries no param. The listener is
        // used without a null check, so it must be non-null.
        led.call("/getList", null, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    LedWrapper.LedInfos leds = ProtoParam.from(response.getParam(), LedWrapper.LedInfos.class)
                            .getProtoMessage();
                    listener.onResponseSuccess(leds);
                } catch (ProtoParam.InvalidProtoParamException e) {
                    // A reply that does not parse as LedInfos is reported as code 500 with the
                    // parser's message.
                    listener.onFailure(500, e.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                listener.onFailure(e.getCode(), e.getMessage());
            }
        });
    }


    /**
     * Each CompetingItem pairs the resource type "led" with "led-" plus the id, so ids [2, 4]
     * claim "led-2" and "led-4". The list is rebuilt from the captured ids on every
     * getCompetingItems call, and a repeated id gives a repeated item.
     */
    private CompetitionSession createCompetitionSession(final List<Integer> ids) {
        return master.getGlobalContext().openCompetitionSession().addCompeting(new Competing() {
            @Override
            public List<CompetingItem> getCompetingItems() {
                return new ArrayList<CompetingItem>() {{
                    for (Integer id : ids) {
                        add(new CompetingItem("led", "led-" + id));
                    }
                }};
            }
        });
    }

    /**
     * Same naming taken from each Led's lId, so the mouth LED built by MouthLedImpl with id 2
     * claims "led-2".
     */
    private CompetitionSession createCompetitionSessionForLeds(final List<LedWrapper.Led> leds) {
        return master.getGlobalContext().openCompetitionSession().addCompeting(new Competing() {
            @Override
            public List<CompetingItem> getCompetingItems() {
                return new ArrayList<CompetingItem>() {{
                    for (LedWrapper.Led led : leds) {
                        add(new CompetingItem("led", "led-" + led.getLId()));
                    }
                }};
            }
        });
    }

    /**
     * Created once, on the first get() call, by class initialisation.
     */
    private static final class Holder {

        private static LedApi _api = new LedApi();

    }
}
