/*
 * Prints the two ways a skill start can go wrong for the app: a failed start, with the skill's
 * English name or null, and an interruption.
 */
package example;

import com.calrorex.mini.RobotApplication;

/** The shortest app: its Application extends RobotApplication and prints its two callbacks. */
public class ExampleApp extends RobotApplication {

    @Override
    protected void onStartFailed(UbtSkillInfo ubtSkillInfo) {
        System.out.println("start failed: " + (ubtSkillInfo == null ? null : ubtSkillInfo.enName));
    }

    @Override
    protected void onInterrupted() {
        System.out.println("interrupted");
    }
}
