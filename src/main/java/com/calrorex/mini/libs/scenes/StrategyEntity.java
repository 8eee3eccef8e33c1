/*
 * Holds one favor strategy that SceneParser's converter reads from scene XML. The overlay fields
 * default to 1, 0, 2 and 1 when the XML leaves them out.
 */
package com.calrorex.mini.libs.scenes;

import android.support.annotation.Keep;

class StrategyEntity {
    @Keep
    String name;
    @Keep
    String limitTimePeriod;
    @Keep
    String limitTimeUnit;
    @Keep
    int limitFrequency;
    @Keep
    int overlayInitialValue = 1;
    @Keep
    int overlayDelta = 0;
    @Keep
    int overlayPeriod = 2;
    @Keep
    int overlayExpandFactor = 1;

    @Override
    public String toString() {
        return "StrategyEntity{" +
                "name=" + name +
                ", limitTimePeriod=" + limitTimePeriod +
                ", limitTimeUnit=" + limitTimeUnit +
                ", limitFrequency=" + limitFrequency +
                ", overlayInitialValue=" + overlayInitialValue +
                ", overlayDelta=" + overlayDelta +
                ", overlayPeriod=" + overlayPeriod +
                ", overlayExpandFactor=" + overlayExpandFactor +
                '}';
    }
}
