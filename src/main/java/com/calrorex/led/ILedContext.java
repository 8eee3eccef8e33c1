/*
 * LED backend contract: lifecycle hooks plus switching given LEDs on or off and listing their
 * info.
 */
package com.calrorex.led;

import com.calrorex.led.protos.LedWrapper;

import java.util.List;

public interface ILedContext {

    void onCreate();

    void onDestroy();

    void setOn(final LedWrapper.Leds leds);

    void setOff(final LedWrapper.LedIds ledIds);

    List<LedWrapper.LedInfo> getList();

}
