/*
 * Holds a maxCalls limit defaulting to 4; setMaxCalls stores any value without a range check.
 */
package com.valletra.sdk.pjsua2;

public class UaConfig {

    private static final long DEFAULT_MAX_CALL = 4;

    private long maxCalls = DEFAULT_MAX_CALL;

    public long getMaxCalls() {
        return maxCalls;
    }

    public void setMaxCalls(long maxCalls) {
        this.maxCalls = maxCalls;
    }
}
