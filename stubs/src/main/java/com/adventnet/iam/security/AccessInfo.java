/*
 * Stand-in for the security filter library's AccessInfo (com.adventnet.iam.security), which no
 * registry serves. Written from its callers: the accesses of one throttle key and its lock. The
 * application-server scope counts on this server; the service scope counts under the cache
 * configuration given, and this stand-in keeps those counts in this JVM as well.
 */
package com.adventnet.iam.security;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zoho.security.cache.CacheConfiguration;

public class AccessInfo {

    private static final Map<String, AccessInfo> INSTANCES = new ConcurrentHashMap<>();

    private final Deque<Long> accessTimes = new ArrayDeque<>();
    private volatile ThrottlesRule throttlesRule;
    private AccessInfoLock lock;
    private String hipDigest;

    private AccessInfo(ThrottlesRule throttlesRule) {
        this.throttlesRule = throttlesRule;
    }

    private static AccessInfo getInstance(String scopedKey, ThrottlesRule throttlesRule) {
        AccessInfo info = INSTANCES.computeIfAbsent(scopedKey, k -> new AccessInfo(throttlesRule));
        info.throttlesRule = throttlesRule;
        return info;
    }

    public static AccessInfo getAppServerScopeInstance(String key, ThrottlesRule throttlesRule) {
        return getInstance("appserver|" + key, throttlesRule); //No I18N
    }

    public static AccessInfo getServiceScopeInstance(String key, ThrottlesRule throttlesRule, CacheConfiguration cacheConfiguration) {
        return getInstance("service|" + (cacheConfiguration != null ? cacheConfiguration.getName() : "") + "|" + key, throttlesRule); //No I18N
    }

    public ThrottlesRule getThrottlesRule() {
        return throttlesRule;
    }

    /**
     * The key's lock, or null when it is not locked.
     */
    public synchronized AccessInfoLock getLock() {
        if (lock != null && lock.isOver(System.currentTimeMillis())) {
            unLock();
        }
        return lock;
    }

    /**
     * Counts one access now, and gives the lock when the key is locked or this access goes over a
     * rule; null while the key stays within every rule.
     */
    public synchronized AccessInfoLock tryLock() {
        long now = System.currentTimeMillis();
        if (getLock() != null) {
            return lock;
        }
        accessTimes.addLast(now);
        long longest = 0;
        for (ThrottleRule rule : throttlesRule.getThrottleRuleMap().values()) {
            longest = Math.max(longest, rule.getDurationInMillis());
        }
        while (!accessTimes.isEmpty() && accessTimes.peekFirst() <= now - longest) {
            accessTimes.removeFirst();
        }
        for (ThrottleRule rule : throttlesRule.getThrottleRuleMap().values()) {
            if (rule.countInWindow(accessTimes, now) > rule.getThreshold()) {
                lock = new AccessInfoLock(rule, now);
                if (rule.getLockType() == ThrottleRule.LockType.HIP) {
                    hipDigest = SimpleCaptchaUtil.newCaptcha();
                }
                return lock;
            }
        }
        return null;
    }

    /**
     * The accesses counted by the rule of that duration, or within that last duration when no
     * rule has it.
     */
    public synchronized int getAccessCount(long durationInMillis) {
        long now = System.currentTimeMillis();
        ThrottleRule rule = throttlesRule.getThrottleRuleMap().get(durationInMillis);
        if (rule != null) {
            return rule.countInWindow(accessTimes, now);
        }
        return (int) accessTimes.stream().filter(time -> time > now - durationInMillis).count();
    }

    /**
     * Lifts a HIP lock when the captcha answers the lock's digest and gives null; else the lock
     * stays, with a new captcha to answer, and is given back.
     */
    public synchronized AccessInfoLock verifyHip(String captcha) {
        AccessInfoLock current = getLock();
        if (current == null || current.getLockType() != ThrottleRule.LockType.HIP) {
            return current;
        }
        if (SimpleCaptchaUtil.verify(hipDigest, captcha)) {
            unLock();
            return null;
        }
        hipDigest = SimpleCaptchaUtil.newCaptcha();
        return current;
    }

    /**
     * The digest of the captcha that lifts the current HIP lock.
     */
    public synchronized String getHipDigest() {
        return hipDigest;
    }

    /**
     * Lifts the lock and forgets the counted accesses.
     */
    public synchronized void unLock() {
        lock = null;
        hipDigest = null;
        accessTimes.clear();
    }
}
