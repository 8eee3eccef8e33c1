/*
 * Drives the mouth LED by building one LedWrapper.Led with id CmdOp.TYPE_MOUTH, a color and an
 * effect map of decimal-string timings. It hands that Led to LedApi, which claims the LED at the
 * given priority and reports to the listener. The modes differ only in which effect keys they set;
 * turnOff instead sends the bare id to LedApi.setOff.
 */
package com.calrorex.lib.mouthledapi;

import android.graphics.Color;

import com.calrorex.commons.Priority;
import com.calrorex.commons.ResponseListener;
import com.calrorex.led.LedApi;
import com.calrorex.led.protos.LedWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MouthLedImpl implements ILedController {

    private static final String TAG = "MouthLedImpl";

    /**
     * 默认灯光呼吸持续时间
     */
    private static final int DEFAULT_DURATION = 2000;

    @Override
    public void turnOn(Priority pri, ResponseListener listener) {
        // Color.argb(0, 255, 255, 255) packs to 0x00FFFFFF, which is white channels with alpha 0,
        // and no effect map is attached.
        LedWrapper.Led led = LedWrapper.Led.newBuilder().setLId(CmdOp.TYPE_MOUTH)
                .setColor(Color.argb(0, 255, 255, 255)).build();

        ArrayList<LedWrapper.Led> leds = new ArrayList<>();
        leds.add(led);
        LedApi.get().setOn(leds, pri, listener);
    }

    @Override
    public void turnOff(Priority pri, ResponseListener listener) {
        List<Integer> ids = new ArrayList<>(1);
        ids.add(CmdOp.TYPE_MOUTH);

        LedApi.get().setOff(ids, pri, listener);
    }

    @Override
    public void startNormalModel(int color, int duration, Priority pri, ResponseListener listener) {
        Map<String, String> effectsMap = new HashMap<>();
        // Effect values are strings, so a duration of 3000 is stored as "3000" under "duration".
        effectsMap.put(CmdOp.KEY_DURATION, String.valueOf(duration));
        LedWrapper.Led led = LedWrapper.Led.newBuilder().setLId(CmdOp.TYPE_MOUTH)
                .putAllEffect(effectsMap).setColor(color).build();

        ArrayList<LedWrapper.Led> leds = new ArrayList<>();
        leds.add(led);
        LedApi.get().setOn(leds, pri, listener);
    }

    @Override
    public void startBreathModel(int color, int breathDuration, int duration, Priority pri, ResponseListener listener) {
        Map<String, String> effectsMap = new HashMap<>();
        effectsMap.put(CmdOp.KEY_BREATH_DURATION, String.valueOf(breathDuration));
        effectsMap.put(CmdOp.KEY_DURATION, String.valueOf(duration));
        LedWrapper.Led led = LedWrapper.Led.newBuilder().setLId(CmdOp.TYPE_MOUTH)
                .putAllEffect(effectsMap).setColor(color).build();

        ArrayList<LedWrapper.Led> leds = new ArrayList<>();
        leds.add(led);
        LedApi.get().setOn(leds, pri, listener);
    }

    @Override
    public void startBreathModel(int color, int duration, Priority pri, ResponseListener listener) {
        // For example, startBreathModel(c, 5000, pri, l) sends breathduration "2000" and duration
        // "5000".
        startBreathModel(color, DEFAULT_DURATION, duration, pri, listener);
    }

    @Override
    public void startBreathModel(int color, int blindToLight, int lightDuration, int lightToBlind,
                                 int gap, int duration, Priority pri, ResponseListener listener) {
        // Five timing keys are set here and breathduration is not, so this mode and the physical
        // breathing mode share no effect key apart from duration.
        Map<String, String> effectsMap = new HashMap<>();
        effectsMap.put(CmdOp.KEY_BLINDTOLIGHT, String.valueOf(blindToLight));
        effectsMap.put(CmdOp.KEY_LIGHTDURATION, String.valueOf(lightDuration));
        effectsMap.put(CmdOp.KEY_LIGHTTOBLIND, String.valueOf(lightToBlind));
        effectsMap.put(CmdOp.KEY_GAP, String.valueOf(gap));
        effectsMap.put(CmdOp.KEY_DURATION, String.valueOf(duration));

        LedWrapper.Led led = LedWrapper.Led.newBuilder().setLId(CmdOp.TYPE_MOUTH)
                .putAllEffect(effectsMap).setColor(color).build();

        ArrayList<LedWrapper.Led> leds = new ArrayList<>();
        leds.add(led);
        LedApi.get().setOn(leds, pri, listener);
    }
}
