/*
 * Stand-in for the security filter library's DoSController (com.adventnet.iam.security), which no
 * registry serves. Written from its callers: counts the request against each throttles of its URL
 * rule, keyed by the rule's path and the client's address (the user's ID once the user is known),
 * refuses it with an IAMSecurityException when a throttle locks, and keeps the counted AccessInfo
 * of the thread's current request for the caller to read.
 */
package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DoSController {

    private static final ThreadLocal<List<AccessInfo>> ACCESS_INFOS = new ThreadLocal<>();

    public static void controlDoS(HttpServletRequest request, HttpServletResponse response, ActionRule rule) {
        List<AccessInfo> accessInfos = new ArrayList<>();
        ACCESS_INFOS.set(accessInfos);
        request.setAttribute(DoSController.class.getName(), Boolean.TRUE);
        String client = request.getRemoteUser() != null ? request.getRemoteUser() : request.getRemoteAddr();
        for (ThrottlesRule throttles : rule.getThrottlesRules()) {
            String key = rule.getPath() + "|" + throttles.getName() + "|" + client; //No I18N
            AccessInfo info = throttles.getScope() == ThrottlesRule.Scopes.SERVICE
                    ? AccessInfo.getServiceScopeInstance(key, throttles, null) : AccessInfo.getAppServerScopeInstance(key, throttles);
            accessInfos.add(info);
            AccessInfoLock lock = info.tryLock();
            if (lock != null) {
                throw new IAMSecurityException(lock.getLockType() == ThrottleRule.LockType.HIP ? "HIP_REQUIRED" : "URL_THROTTLES_LIMIT_EXCEEDED", //No I18N
                        request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer")); //No I18N
            }
        }
    }

    /**
     * The AccessInfo that the last controlDoS on this thread counted; null before any.
     */
    public static List<AccessInfo> getAccessInfoListFromThreadLocal() {
        return ACCESS_INFOS.get();
    }
}
