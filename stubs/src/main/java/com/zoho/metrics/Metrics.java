/*
 * Stand-in for the metrics library's Metrics (com.zoho.metrics), which no registry serves: one
 * counter for each constant of an enum, safe across threads.
 */
package com.zoho.metrics;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.LongAdder;

public class Metrics<E extends Enum<E>> {

    private final Map<E, LongAdder> counters;

    public Metrics(Class<E> names) {
        counters = new EnumMap<>(names);
        for (E name : names.getEnumConstants()) {
            counters.put(name, new LongAdder());
        }
    }

    public void inc(E name) {
        counters.get(name).increment();
    }

    /**
     * Each counter as name=count.
     */
    @Override
    public String toString() {
        return counters.toString();
    }
}
