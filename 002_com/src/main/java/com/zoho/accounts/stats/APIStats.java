/*
 * Counts API calls per method, caller and result in a shared CacheStats backend, and derives
 * numeric ids for reflected methods. The static instance is either a hash-only helper, created
 * lazily by getInstance so getMethodId works before stats start, or a full collector built by
 * startAPIStats, which replaces the helper. recordStat and recordIpStat count only when the full
 * collector exists and is not halted. Method ids are cached in methodHashMap, so repeat lookups
 * skip the backend.
 */
package com.zoho.accounts.stats;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class APIStats {
    /**
     * Holds either the hash-only instance (isInitedForHash true) or the full collector; every
     * static method here goes through it.
     */
    private static CacheStats instance = null;

    private static Map<Method, Long> methodHashMap = new HashMap<>();
    private static boolean isInitedForHash = false;

    protected String currentServiceName = null;
    protected String currentIP = null;

    public static void startAPIStats(int currentServiceId, String currentServerIp, String redisIp, int redisPort,
            Properties props) {
        if (!isInited()) {
            synchronized (APIStats.class) {
                // A full collector is built only when none exists or the current one is hash-only.
                // Once a full one is installed, later calls change nothing.
                if (isInitedForHash || instance == null) {
                    instance = CacheStats.CacheStatsImpl.REDIS_STATS.createInstance(currentServiceId, currentServerIp,
                            redisIp, redisPort, props, CacheStats.StatsType.API_STATS);
                    isInitedForHash = false;
                }
            }
        }
    }

    /**
     * Creates the instance through the no-argument path without starting a stats thread, and marks
     * it hash-only so isInited stays false until startAPIStats runs.
     */
    private static CacheStats getInstance() {
        if (instance == null) {
            synchronized (APIStats.class) {
                if (instance == null) {
                    instance = CacheStats.CacheStatsImpl.REDIS_STATS.createInstanceForHash();
                    isInitedForHash = true;
                }
            }
        }
        return instance;
    }

    public static boolean isInited() {
        return instance != null && (!isInitedForHash);
    }
    
    public static void updateServiceId(int serviceId) {
    }

    public static void recordStat(int serviceId, String ip, InvokedBy invokedBy, Method m, APIResultType type,
            String msg) {
        if (isInited() && !instance.isHalted()) {
            // Counts are bucketed by hour. For service 5 called by an agent (type 3) the key is
            // <yyyy-MM-dd-HH>_5_<ip>_3, and for SERVER_EXCEPTION with message timeout the field is
            // <id>_8:timeout.
            String key = CacheStats.getDateHour(System.currentTimeMillis()) + "_" + serviceId + "_" + ip + "_"
                    + invokedBy.getType();
            String field = getMethodId(m) + "_" + type.getString(msg);
            instance.incrementStat(key, field);
        }
    }
   
    public static void recordIpStat(String serviceid, String ipaddress){
        if (isInited() && !instance.isHalted()) {
            // All addresses for a service share the key <serviceid>_ips, with one counter per
            // address.
            instance.incrementStat(serviceid + "_ips", ipaddress);
        }
    }

    public static String getMethodSignature(Method m) {
        Class rt = m.getReturnType();
        Class dc = m.getDeclaringClass();
        String name = m.getName();
        Class[] args = m.getParameterTypes();

        String mid = dc.getCanonicalName() + "." + name + "(";
        for (Class a : args) {
            mid = mid + a.getName() + ",";
        }
        // For void f(String, int) in class a.B this yields a.B.f(java.lang.String,int)-void; the
        // substring drops the trailing comma before the list is closed.
        mid = mid.substring(0, mid.length() - 1) + ")-" + rt.getName();
        return mid;
    }

    /** The ids of the methods hashed so far, by method. */
    public static Map<Method, Long> getMethodHashMap() {
        return methodHashMap;
    }

    public static long getMethodId(Method m) {
        if (methodHashMap.containsKey(m)) {
            return methodHashMap.get(m);
        }

        // Locks on the Method itself and checks the cache again, so a second thread waiting on the
        // same Method reuses the stored hash instead of asking the backend again.
        synchronized (m) {
            if (methodHashMap.containsKey(m)) {
                return methodHashMap.get(m);
            }
            String methodId = getMethodSignature(m);

            // getInstance may create the hash-only backend here, which is how ids are available
            // before startAPIStats.
            long hash = getInstance().getHash(methodId);

            methodHashMap.put(m, hash);
            return hash;
        }
    }
    public static String getAPISignature(Method m, Object[] args) {
        long id = getMethodId(m);

        return getAPISignature(id, args);
    }

    /**
     * Appends the id, then each argument's simple class name and string form; a null argument adds
     * only null. For id 42 and arguments ("x", null) the result is 42Stringxnull.
     */
    public static String getAPISignature(long methodId, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append(methodId);

        if(args!=null) {
            for (Object arg : args) {
                if (arg != null) {
                    sb.append(arg.getClass().getSimpleName());
                }
                sb.append(String.valueOf(arg));
            }
        }
        return sb.toString();
    }

    public enum InvokedBy {
        SERVER_INVOCATION(1), IAM_AGENT_INVOCATION(2), AGENT_INVOCATION(3), INTERNAL_API_INVOCATION(4);

        private int type;

        private InvokedBy(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum APIResultType {
        /**
         * The second constructor argument sets hasMsg, which is true only for the exception and
         * connection-failure types; getString does not consult it.
         */
        CACHE_HIT(1), CACHE_MISS(2), CACHE_NULL_HIT(3), AGENT_EXCEPTION(4, true), SERVER_HIT(5), SERVER_MISS(
                6), SERVER_NULL_HIT(7), SERVER_EXCEPTION(8, true), SERVER_REST(9), SERVER_REST_EXCEPTION(10,
                        true), THREAD_HIT(11), THREAD_MISS(12), JVM_HIT(13), JVM_MISS(14), REMOTE_SERVER(15), ITERATOR(16), SERVER_CONNECTION_FAILURE(17,
                                true), CURRENT_THREAD_HIT(18), CURRENT_THREAD_MISS(19), THREAD_EXCEPTION(20, true), JVM_CLEARANCE(21);

        private int type;
        private boolean hasMsg;

        private APIResultType(int type) {
            this(type, false);
        }

        private APIResultType(int type, boolean hasMsg) {
            this.type = type;
            this.hasMsg = hasMsg;
        }

        public int getType() {
            return type;
        }

        public boolean hasMsg() {
            return hasMsg;
        }

        public String getString() {
            return getString(null);

        }

        /**
         * With a message the result is code:msg, for example 8:timeout; without one it is just the
         * code, for example 1 for CACHE_HIT.
         */
        public String getString(String msg) {
            String ret = type + "";
            if (msg != null) {
                ret = ret + ":" + msg;
            }
            return ret;
        }
    }

}
