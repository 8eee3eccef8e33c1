// Replacement of the outside library velrerix.com.standupsdk: only the members the SDK calls.
// Talks to the robot's fall-climb service through the framework.
package velrerix.com.standupsdk;

import android.util.Log;

import com.google.protobuf.Int32Value;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.service.ServiceProxy;
import com.calrorex.masterevent.protos.RobotGestures;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

/**
 * The robot's fall-climb (stand up) subsystem: the "fallclimb" system service, paths
 * {@link #PATH_START} (no param, any reply means started) and {@link #PATH_GESTURE} (no param,
 * reply an Int32Value holding the RobotGestures.GestureType number).
 */
public final class StandUpApi {

    private static final String TAG = "StandUpApi";

    public static final String SERVICE = "fallclimb";
    public static final String PATH_START = "/startFallclimbService";
    public static final String PATH_GESTURE = "/getRobotGesture";

    private final ServiceProxy fallclimb;

    private StandUpApi() {
        fallclimb = Master.get().getGlobalContext().createSystemServiceProxy(SERVICE);
        fallclimb.setConfiguration(new CallConfiguration.Builder()
                .suppressSyncCallOnMainThreadWarning(true)
                .build());
    }

    private static final class Holder {
        private static final StandUpApi API = new StandUpApi();
    }

    public static StandUpApi get() {
        return Holder.API;
    }

    /**
     * Starts the fall-climb service; the outcome reaches callback (may be null).
     */
    public void startFallclimbService(ResponseCallback callback) {
        fallclimb.call(PATH_START, callback);
    }

    /**
     * Asks the robot for its posture and waits for the answer.
     *
     * @return the posture; UNRECOGNIZED when the robot does not answer or answers with an
     * unknown value
     */
    public RobotGestures.GestureType getRobotGesture() {
        try {
            Response response = fallclimb.call(PATH_GESTURE);
            int number = ProtoParam.from(response.getParam(), Int32Value.class).getProtoMessage().getValue();
            RobotGestures.GestureType type = RobotGestures.GestureType.forNumber(number);
            return type == null ? RobotGestures.GestureType.UNRECOGNIZED : type;
        } catch (CallException | ProtoParam.InvalidProtoParamException e) {
            Log.w(TAG, "robot gesture unavailable: " + e.getMessage());
            return RobotGestures.GestureType.UNRECOGNIZED;
        }
    }
}
