// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.competition;

/** How a session activates: its priority (higher is stronger). */
public class ActivateOption {

    final int priority;

    private ActivateOption(int priority) {
        this.priority = priority;
    }

    public static class Builder {

        private int priority;

        public Builder() {
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public ActivateOption build() {
            return new ActivateOption(priority);
        }
    }
}
