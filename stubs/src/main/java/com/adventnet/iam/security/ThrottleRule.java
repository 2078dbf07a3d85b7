/*
 * Stand-in for the security filter library's ThrottleRule (com.adventnet.iam.security), which no
 * registry serves. Written from its callers: at most threshold accesses within a duration written
 * as a number and a unit (S seconds, M minutes, H hours, D days, e.g. "10M"); beyond that the key
 * is locked, by a HIP (captcha) lock that a solved captcha lifts, or by a block for the duration.
 */
package com.adventnet.iam.security;

import java.util.Deque;

import com.zoho.security.dos.Util;

public abstract class ThrottleRule {

    public enum LockType {
        HIP, BLOCK
    }

    private final long durationMillis;
    private final int threshold;
    private final boolean hipLock;

    protected ThrottleRule(String duration, int threshold, boolean hipLock) {
        this.durationMillis = Util.getTimeInMillis(duration);
        this.threshold = threshold;
        this.hipLock = hipLock;
    }

    public long getDurationInMillis() {
        return durationMillis;
    }

    public int getThreshold() {
        return threshold;
    }

    public LockType getLockType() {
        return hipLock ? LockType.HIP : LockType.BLOCK;
    }

    /**
     * How many of the access times (oldest first) count in the window that holds now.
     */
    abstract int countInWindow(Deque<Long> accessTimes, long now);
}
