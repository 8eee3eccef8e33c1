package com.calrorex.async;

/**
 * Accepts one value and returns nothing.
 */
public interface Consumer2<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);

}
