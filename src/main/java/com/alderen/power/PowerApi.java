/*
 * Turns the microphone array and the eye backlight on or off, and sets or reads the backlight
 * level, by writing or reading short text values at node paths held in Utils. Callers get the
 * single instance from get(). Nothing is cached, so each read returns whatever the node holds at
 * that moment.
 */
package com.alderen.power;

import android.text.TextUtils;

public class PowerApi {

    public static PowerApi get(){

        return Holder.instance;
    }

    /**
     * 开机麦阵
     * @return
     */
    public boolean powerOnMicArray(){
        return Utils.writeDirect(Utils.node_mic_array_open, "1");
    }

    /**
     * 关机麦阵
     * @return
     */
    public boolean powerOffMicArray(){
        return Utils.writeDirect(Utils.node_mic_array_open, "0");
    }

    /**
     * 查询麦阵是否开机
     * @return
     */
    public boolean isMicArrayPowerOn(){
        String data = Utils.readFile2String(Utils.node_mic_array_open, "utf-8");
        if( TextUtils.isEmpty(data)){
            return false;
        }

        // Empty or null text already returned false above. Any other text that is not a plain
        // integer makes parseInt throw NumberFormatException instead of returning false.
        int isOn = Integer.parseInt(data);
        return isOn == 1;
    }

    /**
     * 开启眼睛
     * @return
     */
    public boolean powerOnEyes(){
        return Utils.writeDirect(Utils.node_backlight_open, "1");
    }

    /**
     * 关闭眼睛
     * @return
     */
    public boolean powerOffEyes(){
        return Utils.writeDirect(Utils.node_backlight_open, "0");
    }

    /**
     * 查询眼睛是否开启
     * @return
     */
    public boolean isEyesPowerOn(){
        String data = Utils.readFile2String(Utils.node_backlight_open, "utf-8");
        if( TextUtils.isEmpty(data)){
            return false;
        }

        int isOn = Integer.parseInt(data);
        return isOn == 1;
    }

    /**
     * 设置LCD亮度
     * @param light
     */
    public void setEyesBrightness(int light){
        // The range 0 to 16 is inclusive: 16 is written as "16", while 17 or -1 throws. The result
        // of writeDirect is not passed back to the caller.
        if( light >= 0 && light <= 16) {
            Utils.writeDirect(Utils.node_backlight, String.valueOf(light));
        }
        else{
            throw new RuntimeException("the value illegal");
        }
    }

    /**
     * 获得LCD亮度
     * @return
     */
    public int getEyesBrightness(){
        String data = Utils.readFile2String(Utils.node_backlight, "utf-8");
        // There is no empty check here, unlike the power reads, so empty or null data makes
        // parseInt throw.
        return Integer.parseInt(data);
    }


    /**
     * The instance is created when Holder is first touched, which is the first get() call. Class
     * initialization runs once, so every caller gets the same object.
     */
    private static class Holder{
        private static PowerApi instance = new PowerApi();
    }
}
