// Replacement of the outside library com.calrorex.mini.sysevent: only the members the SDK calls.
// The robot's key events and battery state come through the framework.
package com.calrorex.mini.sysevent;

import android.util.Log;

import com.google.protobuf.Int32Value;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.context.MasterContext;
import com.calrorex.master.event.EventReceiver;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.masterevent.protos.SysMasterEvent;
import com.calrorex.mini.sysevent.event.PowerButtonEvent;
import com.calrorex.mini.sysevent.event.base.KeyEvent;
import com.calrorex.mini.sysevent.receiver.KeyEventReceiver;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Event;
import com.calrorex.transport.message.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's system events.
 * <p>
 * Power button clicks are robot events on the topic {@link #TOPIC_POWER_BUTTON}, whose param is
 * an Int32Value: {@link #CLICK_SINGLE}, {@link #CLICK_DOUBLE} or {@link #CLICK_LONG}. Each click
 * goes to the subscribed receivers from the highest priority down, until one returns true.
 * <p>
 * The battery state is asked of the "sys" system service, path {@link #PATH_BATTERY_INFO} (no
 * param), which answers with a SysMasterEvent.BatteryStatusData.
 */
public final class SysEventApi {

    private static final String TAG = "SysEventApi";

    public static final String TOPIC_POWER_BUTTON = "/sys/powerButton";
    public static final String PATH_BATTERY_INFO = "/getCurrentBatteryInfo";

    public static final int CLICK_SINGLE = 1;
    public static final int CLICK_DOUBLE = 2;
    public static final int CLICK_LONG = 3;

    private final MasterContext context;
    private final ServiceProxy sys;

    /**
     * Power button subscriptions, highest priority first; guarded by this.
     */
    private final List<Subscription> powerButtonSubscriptions = new ArrayList<>();

    private static final class Subscription {
        final KeyEvent event;
        final KeyEventReceiver receiver;

        Subscription(KeyEvent event, KeyEventReceiver receiver) {
            this.event = event;
            this.receiver = receiver;
        }
    }

    private final EventReceiver powerButtonReceiver = new EventReceiver() {
        @Override
        public void onReceive(MasterContext ctx, Event event) {
            int click;
            try {
                click = ProtoParam.from(event.getParam(), Int32Value.class).getProtoMessage().getValue();
            } catch (ProtoParam.InvalidProtoParamException e) {
                Log.w(TAG, "power button event dropped: " + e.getMessage());
                return;
            }
            List<Subscription> subscriptions;
            synchronized (SysEventApi.this) {
                subscriptions = new ArrayList<>(powerButtonSubscriptions);
            }
            for (Subscription s : subscriptions) {
                boolean consumed;
                switch (click) {
                    case CLICK_SINGLE:
                        consumed = s.receiver.onSingleClick(s.event);
                        break;
                    case CLICK_DOUBLE:
                        consumed = s.receiver.onDoubleClick(s.event);
                        break;
                    case CLICK_LONG:
                        consumed = s.receiver.onLongClick(s.event);
                        break;
                    default:
                        Log.w(TAG, "unknown power button click: " + click);
                        return;
                }
                if (consumed) {
                    return;
                }
            }
        }
    };

    private SysEventApi() {
        context = Master.get().getGlobalContext();
        sys = context.createSystemServiceProxy("sys");
        sys.setConfiguration(new CallConfiguration.Builder()
                .suppressSyncCallOnMainThreadWarning(true)
                .build());
    }

    private static final class Holder {
        private static final SysEventApi API = new SysEventApi();
    }

    public static SysEventApi get() {
        return Holder.API;
    }

    /**
     * Subscribes receiver to power button clicks with the event's priority. Subscribing the same
     * receiver again replaces its earlier subscription.
     */
    public synchronized void subscribe(PowerButtonEvent event, KeyEventReceiver receiver) {
        removeReceiver(receiver);
        int i = 0;
        while (i < powerButtonSubscriptions.size() && powerButtonSubscriptions.get(i).event
                .getPriority().ordinal() >= event.getPriority().ordinal()) {
            i++;
        }
        powerButtonSubscriptions.add(i, new Subscription(event, receiver));
        context.subscribe(powerButtonReceiver, TOPIC_POWER_BUTTON);
    }

    /**
     * Removes every subscription of receiver.
     */
    public synchronized void unsubscribe(KeyEventReceiver receiver) {
        removeReceiver(receiver);
        if (powerButtonSubscriptions.isEmpty()) {
            context.unsubscribe(powerButtonReceiver);
        }
    }

    private void removeReceiver(KeyEventReceiver receiver) {
        for (int i = powerButtonSubscriptions.size() - 1; i >= 0; i--) {
            if (powerButtonSubscriptions.get(i).receiver == receiver) {
                powerButtonSubscriptions.remove(i);
            }
        }
    }

    /**
     * Asks the robot for its battery state and waits for the answer.
     *
     * @return the robot's answer; when the robot does not answer or the answer is not a
     * BatteryStatusData, an empty BatteryStatusData (level 0, status 0 = not plugged), after a
     * warning in the log
     */
    public SysMasterEvent.BatteryStatusData getCurrentBatteryInfoSync() {
        try {
            Response response = sys.call(PATH_BATTERY_INFO);
            return ProtoParam.from(response.getParam(), SysMasterEvent.BatteryStatusData.class)
                    .getProtoMessage();
        } catch (CallException | ProtoParam.InvalidProtoParamException e) {
            Log.w(TAG, "battery state unavailable: " + e.getMessage());
            return SysMasterEvent.BatteryStatusData.getDefaultInstance();
        }
    }
}
