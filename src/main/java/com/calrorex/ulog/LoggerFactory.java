/*
 * Lets setup code choose which Logger implementation serves each tag.
 */
package com.calrorex.ulog;

/**
 * Makes the Logger for a tag.
 */
public interface LoggerFactory {

    Logger getLogger(String tag);
}
