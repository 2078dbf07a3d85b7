/*
 * Stand-in for the security filter library's AccessInfoLock (com.adventnet.iam.security), which no
 * registry serves: the lock a key got by going over a throttle rule.
 */
package com.adventnet.iam.security;

public class AccessInfoLock {

    private final ThrottleRule rule;
    private final long violatedTime;

    AccessInfoLock(ThrottleRule rule, long violatedTime) {
        this.rule = rule;
        this.violatedTime = violatedTime;
    }

    public ThrottleRule.LockType getLockType() {
        return rule.getLockType();
    }

    /**
     * When the key went over the rule.
     */
    public long getViolatedTimeInMillis() {
        return violatedTime;
    }

    /**
     * A block ends a duration after the violation; a HIP lock lasts until a captcha is solved.
     */
    boolean isOver(long now) {
        return rule.getLockType() == ThrottleRule.LockType.BLOCK && now - violatedTime >= rule.getDurationInMillis();
    }
}
