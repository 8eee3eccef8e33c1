/*
 * Looks up per-motor angle limits in the motor list from MotorApi, then checks or clamps requested
 * angles against them; 250 always passes through unchanged. getUpperLimitAngle and
 * getLowerLimitAngle scan the list by id and return -1 when no motor matches, and isSupportedAngle
 * and limitAngle use that result directly as a bound. getBodyPart maps ids 1 to 14 to a body-part
 * label in Chinese, Korean or English, chosen from the default locale's language on each call.
 */
package com.calrorex.motor.utils;

import com.calrorex.motion.protos.Motion;
import com.calrorex.motor.MotorApi;

import java.util.List;
import java.util.Locale;

public final class AngleCheckUtil {

    /**
     * getMotorList is called only once, when the class initializes, so MotorApi must be ready
     * before any method here is first used.
     */
    private static List<Motion.Motor> motors = MotorApi.get().getMotorList();

    // 250 is accepted as-is and never clamped to the motor limits
    public static boolean isSupportedAngle(int id, int angle) {
        // With upper 180 and lower 0, 90 returns true and 200 returns false; for an unknown id
        // both bounds are -1, so only -1 and 250 return true.
        return angle == 250
                || (angle <= getUpperLimitAngle(id) && angle >= getLowerLimitAngle(id));
    }

    /**
     * With lower 0 and upper 180, -5 becomes 0, 200 becomes 180 and 250 stays 250; for an unknown
     * id both bounds are -1, so every angle except 250 becomes -1.
     */
    public static int limitAngle(int motorId, int angle) {
        if (angle == 250) {
            return angle;
        } else if (angle < getLowerLimitAngle(motorId)) {
            return getLowerLimitAngle(motorId);
        } else if (angle > getUpperLimitAngle(motorId)) {
            return getUpperLimitAngle(motorId);
        } else {
            return angle;
        }
    }

    /**
     * Returns the first matching motor's limit, or -1 when no motor has this id.
     */
    public static int getUpperLimitAngle(int motorId) {
        for (Motion.Motor motor : motors) {
            if (motor.getId() == motorId) {
                return motor.getUpperLimitAngle();
            }
        }

        return -1;
    }

    public static int getLowerLimitAngle(int motorId) {
        for (Motion.Motor motor : motors) {
            if (motor.getId() == motorId) {
                return motor.getLowerLimitAngle();
            }
        }

        return -1;
    }

    /**
     * Chinese is tested before Korean; the default case returns an English string whatever the
     * locale.
     */
    public static String getBodyPart(int id) {
        boolean isChinese = isChinese();
        boolean isKo = isKo();
        switch (id) {
            case 1:
                return isChinese ? "右肩膀" : isKo ? "오른쪽 어깨" : "right shoulder";
            case 2:
                return isChinese ? "右手臂" : isKo ? "오른팔" : "right arm";
            case 3:
                return isChinese ? "左肩膀" : isKo ? "왼쪽 어깨" : "left shoulder";
            case 4:
                return isChinese ? "左手臂" : isKo ? "왼팔" : "left arm";
            case 5:
                return isChinese ? "右大腿" : isKo ? "오른쪽 허벅지" : "right thigh";
            case 6:
                return isChinese ? "右脚踝" : isKo ? "오른쪽 복사뼈" : "right ankle";
            case 7:
                return isChinese ? "右脚掌" : isKo ? "오른쪽 발바닥" : "right sole";
            case 8:
                return isChinese ? "左大腿" : isKo ? "왼쪽 허벅지" : "left thigh";
            case 9:
                return isChinese ? "左脚踝" : isKo ? "왼쪽 복사뼈" : "left ankle";
            case 10:
                return isChinese ? "左脚掌" : isKo ? "왼발" : "left sole";
            case 11:
                return isChinese ? "脑袋" : isKo ? "머리" : "head";
            case 12:
                return isChinese ? "下巴" : isKo ? "턱턱" : "chin";
            case 13:
                return isChinese ? "脖子" : isKo ? "목" : "neck";
            case 14:
                return isChinese ? "腰" : isKo ? "허리" : "waist";
            default:
                return "invalid part id";
        }
    }

    private static boolean isChinese() {
        // Uses contains, not equals, on the language code.
        return Locale.getDefault().getLanguage().contains("zh");
    }

    private static boolean isKo() {
        return Locale.getDefault().getLanguage().contains("ko");
    }
}
