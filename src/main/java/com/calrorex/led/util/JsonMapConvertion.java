/*
 * Declares no fields or methods, so it carries no behavior.
 */
package com.calrorex.led.util;

public class JsonMapConvertion {
}
