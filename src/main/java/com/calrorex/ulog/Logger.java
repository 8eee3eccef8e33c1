/*
 * Declares the log calls used across the SDK: verbose, info, three warning forms and error with a
 * throwable.
 */
package com.calrorex.ulog;

/**
 * A tagged log sink. The tag is fixed when the logger is made by a LoggerFactory.
 */
public interface Logger {

    void v(String msg);

    void i(String msg);

    void w(String msg);

    void w(Throwable tr);

    void w(Throwable tr, String msg);

    void e(Throwable tr);
}
