/*
 * Constants used by MouthLedImpl. They are body-part numbers, of which TYPE_MOUTH (2) is sent as
 * the LED id, and the keys of the Led effect map, whose values are sent as decimal strings.
 */
package com.calrorex.lib.mouthledapi;

class CmdOp {

    static final int TYPE_HEAD = 0; //头
    static final int TYPE_EYE = 1; // 眼睛
    static final int TYPE_MOUTH = 2; // 嘴巴
    static final int TYPE_EAR = 3; // 耳朵
    static final int TYPE_CHEST = 4; // 胸部
    public static final String KEY_DURATION = "duration"; // 持续时间
    public static final String KEY_BREATH_DURATION = "breathduration"; // 物理呼吸灯持续时间
    public static final String KEY_BLINDTOLIGHT = "blindToLight"; // 由灭灯变为亮灯的过程时间
    public static final String KEY_LIGHTDURATION = "lightDuration"; // 亮灯的持续时间
    public static final String KEY_LIGHTTOBLIND = "lightToBlind"; // 由亮灯变为灭灯的过程时间
    public static final String KEY_GAP = "gap"; // 灭灯的持续时间
}
