/*
 * Progress delivery stops at settling, because report returns false from then on.
 */
package com.calrorex.async;

/**
 * Called for each progress value reported while the promise is pending.
 */
public interface ProgressCallback<P> {

    void onProgress(P progress);
}
