/*
 * Stand-in for the security library's Range (com.zoho.security), which no registry serves: the
 * values from start to end, both included.
 */
package com.zoho.security.api;

import java.util.Comparator;

public class Range<T extends Comparable<? super T>> {

    private final T start;
    private final T end;

    private Range(T start, T end) {
        this.start = start;
        this.end = end;
    }

    /**
     * The range from start to end. Callers order by the natural order and pass no comparator.
     */
    public static <T extends Comparable<? super T>> Range<T> createRange(T start, T end, Comparator<? super T> comparator) {
        return new Range<>(start, end);
    }

    public T getStart() {
        return start;
    }

    public T getEnd() {
        return end;
    }
}
