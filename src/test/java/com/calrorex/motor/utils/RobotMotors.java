/*
 * Builds the motor list the tests serve, with ids 1 to 14 and the neck's wider range. It registers
 * that list as the robot's answer and then overwrites the static "motors" field of both
 * AngleCheckUtil classes with a fresh read. The route has to be served before the reread, because
 * the reread asks the robot for the list.
 */
package com.calrorex.motor.utils;

import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.standin.Robot;
import com.calrorex.motor.MotorApi;
import com.google.protobuf.ListValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import java.lang.reflect.Field;

/**
 * The robot's motors as the tests serve them on "motor" /getMotorList: ids 1 to 14, each with
 * limits 0..180, except the neck (13) with 20..220. Both AngleCheckUtil copies read the list once,
 * when their class loads, and the test JVM keeps loaded classes across test classes (other test
 * classes, e.g. robotinit's, may load them first with another list): so every test that may use one
 * of them serves this list first, and serveList() makes each copy read it again.
 */
public final class RobotMotors {

    public static final int NECK_LOWER = 20;
    public static final int NECK_UPPER = 220;

    private RobotMotors() {
    }

    public static void serveList() {
        final ListValue.Builder list = ListValue.newBuilder();
        // Ids run from 1 to 14 inclusive, so 0 and 15 stay unknown to the tests.
        for (int id = 1; id <= 14; id++) {
            // Each entry is a Struct with numeric "id", "lowerLimitAngle" and "upperLimitAngle"
            // fields. Protobuf stores every number as a double.
            list.addValues(Value.newBuilder().setStructValue(Struct.newBuilder()
                    .putFields("id", number(id))
                    .putFields("lowerLimitAngle", number(id == 13 ? NECK_LOWER : 0))
                    .putFields("upperLimitAngle", number(id == 13 ? NECK_UPPER : 180))));
        }
        // The handler builds the list afresh from the builder on every request.
        Robot.serve("motor", "/getMotorList", (request, reply) -> reply.respond(ProtoParam.create(list.build())));
        reread("com.calrorex.motor.utils.AngleCheckUtil");
        reread("com.alderen.speechstate.AngleCheckUtil");
    }

    /** Makes the class's cached motor list the one just served, whichever test class loaded it first. */
    private static void reread(String className) {
        try {
            // Class.forName loads the class if no test has done so yet, which runs its own read.
            // The field is then set regardless.
            Field motors = Class.forName(className).getDeclaredField("motors");
            motors.setAccessible(true);
            // The target is null because "motors" is a static field.
            motors.set(null, MotorApi.get().getMotorList());
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails the calling test's setup instead of leaving an old
            // list in place.
            throw new IllegalStateException(e);
        }
    }

    private static Value number(int n) {
        return Value.newBuilder().setNumberValue(n).build();
    }
}
