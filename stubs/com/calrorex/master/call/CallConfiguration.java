// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.call;

/** Settings of a proxy's calls. */
public class CallConfiguration {

    private final long timeout;
    private final boolean suppressWarning;

    private CallConfiguration(long timeout, boolean suppressWarning) {
        this.timeout = timeout;
        this.suppressWarning = suppressWarning;
    }

    /** Framework internal: the timeout in ms, 0 when unset (the framework default then applies). */
    public long getTimeout() {
        return timeout;
    }

    /** Framework internal: whether a sync call on the main thread goes without a warning. */
    public boolean isSyncCallOnMainThreadWarningSuppressed() {
        return suppressWarning;
    }

    public static class Builder {

        private long timeout;
        private boolean suppressWarning;

        public Builder() {
        }

        /** Timeout in milliseconds of every call, blocking or not. */
        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /** Only silences the warning; the call still runs on the calling thread. */
        public Builder suppressSyncCallOnMainThreadWarning(boolean suppress) {
            this.suppressWarning = suppress;
            return this;
        }

        public CallConfiguration build() {
            return new CallConfiguration(timeout, suppressWarning);
        }
    }
}
