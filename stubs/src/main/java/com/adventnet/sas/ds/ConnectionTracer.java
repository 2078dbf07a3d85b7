/*
 * Stand-in for the application-server framework's tracer of database connections
 * (com.adventnet.sas.ds), which no registry serves: whether connections are traced and until when,
 * what of each stack a trace keeps (the packages to include or exclude, or a depth), and the
 * database clusters it traces.
 */
package com.adventnet.sas.ds;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionTracer {

    private static volatile boolean tracing;
    private static volatile long tracingUntil;
    private static volatile String filterType = "NONE"; //No I18N
    private static volatile String filterPackages = "";
    private static volatile int traceDepth;
    private static final Set<String> CLUSTER_IPS = ConcurrentHashMap.newKeySet();

    /**
     * Traces for the minutes given, or until disableTracing when 0.
     */
    public static void enableTracing(int minutes) {
        tracingUntil = minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0L;
        tracing = true;
    }

    public static void disableTracing() {
        tracing = false;
    }

    public static boolean getTracingStatus() {
        return tracing && (tracingUntil == 0L || System.currentTimeMillis() < tracingUntil);
    }

    /**
     * IncludedPackages, ExcludedPackages or NONE take a comma-separated list of packages; any
     * other filter type takes the stack depth of a trace.
     */
    public static void setValuesInMemory(String type, String values) {
        if ("IncludedPackages".equals(type) || "ExcludedPackages".equals(type) || "NONE".equals(type)) { //No I18N
            filterPackages = values == null ? "" : values;
        } else {
            traceDepth = Integer.parseInt(values.trim());
        }
        filterType = type;
    }

    public static String getFilterType() {
        return filterType;
    }

    public static String getFilterPackages() {
        return filterPackages;
    }

    public static int getTraceDepth() {
        return traceDepth;
    }

    public static void addNewClusterIP(String clusterIP) {
        CLUSTER_IPS.add(clusterIP);
    }
}
