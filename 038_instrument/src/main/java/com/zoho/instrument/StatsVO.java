/*
 * Stores request-derived stats in one map keyed by small integer constants. The getters fall back
 * to defaults when a key is unset: SUM for aggregation, 1 for count and SERVICE for space. Only
 * the PARAM entry is reported as compressible.
 */
package com.zoho.instrument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * value object that holds stats computed from the Request
 */
public class StatsVO implements CompressVO{
    /**
     * These integers are the keys of valueMap, and isCompressable checks against them.
     */
    public static final Integer PARAM = 1;
    public static final Integer SCOPE = 2;
    public static final Integer VALUE = 3;
    public static final Integer TIME = 4;
    public static final Integer AGGREGATION_POLICY = 5;
    public static final Integer COUNT = 6;
    public static final Integer SPACE = 7;

    Map<Integer, Object> valueMap = new HashMap<Integer, Object>();
    private static Set<Integer> payLoadEntries = new HashSet<>();
    private static Space[] spaceArray = Space.values();
    public String getParamName() {
        return (String)valueMap.get(PARAM);
    }

    public void setParamName(String paramName) {
        valueMap.put(PARAM,paramName);
    }

    /**
     * Unboxing requires SCOPE to have been set.
     */
    public int getScope() {
        return (Integer) valueMap.get(SCOPE);
    }

    public void setScope(Integer scopeValue) {
        valueMap.put(SCOPE,scopeValue);
    }

    /**
     * Parsing through toString accepts any numeric type stored under VALUE.
     */
    public double getValue() {
        return Double.valueOf(valueMap.get(VALUE).toString());
    }

    public void setValue(double value) {
        valueMap.put(VALUE,value);
    }

    public long getTime() {
        return Long.valueOf(valueMap.get(TIME).toString());
    }

    public void setTime(long time) {
        valueMap.put(TIME,time);
    }

    public void setAggrType(int aggregationPolicy) {
        valueMap.put(AGGREGATION_POLICY,aggregationPolicy);
    }

    public int getAggrType() {

        return valueMap.get(AGGREGATION_POLICY) == null ? StatsVO.AggregationPolicy.SUM.ordinal() : (Integer)valueMap.get(AGGREGATION_POLICY);
    }

    public void setCount(int count) {
        valueMap.put(COUNT,count);
    }

    public int getCount() {
        return valueMap.get(COUNT) == null ? 1 : (Integer)valueMap.get(COUNT);
    }

    public boolean isCompressable(Integer key) {
        return payLoadEntries.contains(key);
    }

    /**
     * Returns the live backing map, so callers' changes affect this object.
     */
    public Map getValueMap() {
        return valueMap;
    }

    static {
        payLoadEntries.add(PARAM);
    }

    public enum AggregationPolicy{SUM,AVG,NONE,MAX,MIN,PERCENTAGE}

    public void setSpace(int space) {
        valueMap.put(SPACE,space);
    }

    public Space getSpace()
    {
        // The stored int is an ordinal into Space. For example, 3 yields SLOWNESS, and an unset
        // value yields SERVICE.
        int ordinal = valueMap.get(SPACE) == null ? new Integer(0) : (Integer)valueMap.get(SPACE);
        return spaceArray[ordinal];
    }

    public String toString(){
        return valueMap.toString();
    }

    /**
     * Ordinals are stored in the map, so reordering these constants changes what stored values
     * mean.
     */
    public enum Space {SERVICE, FRAMEWORK, COMP_FAILURE, SLOWNESS, NEW_COMP_FAILURE, DNSWMS, COMP_SLOWNESS, COMP_RX, COMP_TX}
}
