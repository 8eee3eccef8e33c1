/*
 * Checks and clamps joint angles against each motor's upper and lower limits, and maps motor ids
 * to body-part labels. The motor list is fetched once from MotorApi when the class initializes and
 * is kept in a static field, so every limit lookup scans that same list. The angle 250 skips the
 * limits in both the check and the clamp.
 */
package com.alderen.speechstate;

import com.calrorex.motion.protos.Motion;
import com.calrorex.motor.MotorApi;

import java.util.List;

public final class AngleCheckUtil {

    /**
     * This runs during class initialization, so the first use of any method here calls MotorApi.
     * If that call throws, it surfaces as an ExceptionInInitializerError.
     */
    private static List<Motion.Motor> motors = MotorApi.get().getMotorList();

    /**
     * 判断角度是否合法
     * @param motorId
     * @param angle
     * @return
     */
    public static boolean isSupportedAngle(int motorId, int angle) {
        // 250 is always accepted, regardless of the motor limits
        if( angle == 250) {
            return true;
        }

        // For example, with limits 0 to 180 an angle of 90 passes. For an unknown id both limits
        // are -1, so only -1 (or 250) passes.
        return (angle <= getUpperLimitAngle(motorId) && angle >= getLowerLimitAngle(motorId));
    }

    /**
     * 若传入的角度不合法, 返回上限位角度或下限位角度
     * @param motorId
     * @param angle
     * @return
     */
    public static int limitAngle(int motorId, int angle) {
        if (angle == 250) {
            return angle;
        }

        // For example, with limits 10 to 170: 5 becomes 10, 200 becomes 170 and 90 stays 90. For
        // an unknown id both limits are -1, so every angle other than 250 becomes -1.
        if (angle < getLowerLimitAngle(motorId))
            return getLowerLimitAngle(motorId);
        if (angle > getUpperLimitAngle(motorId))
            return getUpperLimitAngle(motorId);
        return angle;
    }

    /**
     * 指定关节的上限位角度
     * @param motorId
     * @return
     */
    public static int getUpperLimitAngle(int motorId) {
        // This is a linear scan that returns the limit of the first motor with a matching id. It
        // returns -1 when no motor matches.
        for (Motion.Motor motor : motors) {
            if (motor.getId() == motorId) {
                return motor.getUpperLimitAngle();
            }
        }
        return -1;
    }

    /**
     * 指定关节的下限位角度
     * @param motorId
     * @return
     */
    public static int getLowerLimitAngle(int motorId) {
        for (Motion.Motor motor : motors) {
            if (motor.getId() == motorId) {
                return motor.getLowerLimitAngle();
            }
        }
        return -1;
    }

    /**
     * 获得舵机的身体部位
     * @param id
     * @return
     */
    public static String getBodyPart(int id) {
        String bodyPart;
        // Ids 1 to 14 each map to a fixed label. Any other id gets the invalid-id label, never
        // null.
        switch (id) {
            case 1:
                bodyPart = "右肩膀";
                break;
            case 2:
                bodyPart = "右手臂";
                break;
            case 3:
                bodyPart = "左肩膀";
                break;
            case 4:
                bodyPart = "左手臂";
                break;
            case 5:
                bodyPart = "右大腿";
                break;
            case 6:
                bodyPart = "右脚踝";
                break;
            case 7:
                bodyPart = "右脚掌";
                break;
            case 8:
                bodyPart = "左大腿";
                break;
            case 9:
                bodyPart = "左脚踝";
                break;
            case 10:
                bodyPart = "左脚掌";
                break;
            case 11:
                bodyPart = "脑袋";
                break;
            case 12:
                bodyPart = "下巴";
                break;
            case 13:
                bodyPart = "脖子";
                break;
            case 14:
                bodyPart = "腰";
                break;
            default:
                bodyPart = "无效的舵机ID";
        }
        return bodyPart;
    }

}
