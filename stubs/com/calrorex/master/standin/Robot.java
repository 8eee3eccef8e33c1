// Stand-in for the robot (a device): the serving side of its system bus, on which whoever plays the robot registers answers. It ships none.
package com.calrorex.master.standin;

import com.calrorex.transport.message.Bus;
import com.calrorex.transport.message.Param;

/**
 * The robot's services, skill routes and events, as the framework replacement reaches them.
 * Handlers run on robot threads; an unserved service/path fails with code 404.
 */
public final class Robot {

    /** Service name under which skill routes (SkillsProxy calls) are served. */
    public static final String SKILLS = "skills";

    /** Answers one service path. The request arrives decoded from bytes, empty when none was sent. */
    public interface Handler {
        void handle(Param request, Reply reply);
    }

    /** The way back to the caller; may be kept and used later from any thread. Replies after the terminal one are ignored. */
    public interface Reply {
        /** Terminal success: onResponse, the sync return, or a sticky call's onResponseCompletely. */
        void respond(Param param);

        /** Intermediate reply of a sticky call: onResponseStickily. */
        void stream(Param param);

        /** Terminal failure: CallException(code, subCode, param). */
        void fail(int code, int subCode, Param param);

        /** True after the caller's Cancelable.cancel(). */
        boolean isCanceled();
    }

    private Robot() {
    }

    /** Serves service + path with the handler, replacing an earlier one. */
    public static void serve(String service, String path, Handler handler) {
        Bus.serve(service, path, handler);
    }

    /** Delivers an event to the topic's subscribers. */
    public static void publish(String topic, Param param) {
        Bus.publish(topic, param);
    }

    /** Forgets handlers, subscriptions and active competition sessions (between tests). */
    public static void reset() {
        Bus.reset();
    }
}
