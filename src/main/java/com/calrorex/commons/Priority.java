/*
 * Five priority levels; ordinal order and compareTo follow declaration order, with MINLOW first
 * and MAXHIGH last.
 */
package com.calrorex.commons;

import android.support.annotation.Keep;

@Keep
public enum Priority {

    MINLOW,
    LOW,
    NORMAL,
    HIGH,
    MAXHIGH

}
