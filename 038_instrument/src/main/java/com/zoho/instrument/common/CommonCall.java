/*
 * Holds a generic call's destinations, operation code, bytes in and out and a key on top of the
 * base call, and converts it to and from a map keyed by small integer codes. asMap adds codes 1 to
 * 5 after the parent's entries, and loadValues reads them back after the parent has loaded its
 * own. complete clears addToDestSummary unless exactly one destination is set, then hands off to
 * the parent.
 */
package com.zoho.instrument.common;

import com.zoho.instrument.Call;

import java.util.HashMap;
import java.util.Map;

public class CommonCall extends Call {


    /**
     * Maps each OperationType ordinal to its name, so 2L maps to "WRITE". A fresh map is built on
     * every call.
     */
    public static Map<Long,String> getOperationMap() {
        Map<Long,String> map = new HashMap<Long, String>();
        for(OperationType opType : OperationType.values()) {
            map.put(new Long(opType.ordinal()), opType.toString());
        }
        return map;
    }

    public enum OperationType  {
        NONE,READ,WRITE,UPDATE,DELETE,COMMIT,FETCH,APPEND,CREATE,COPY
    }

    String[] destination;
    int bytesIn = 0;
    int bytesOut = 0;
    int operation;
    String key = null;


    public void setDestination(String[] destination){
        this.destination = destination;
    }

    public void setBytesIn(int bytesIn){
        this.bytesIn = bytesIn;
    }
    public void setBytesOut(int bytesOut){
        this.bytesOut = bytesOut;
    }

    public int getBytesIn(){
        return this.bytesIn;
    }
    public int getBytesOut(){
        return this.bytesOut;
    }
    
    public void setOperation(int operation){
        this.operation = operation;
    }
    public Integer getOperation(){
        return this.operation ;
    }
    public void setKey(String key){
        this.key = key;
    }
    public String getKey(){
        return this.key ;
    }

    /**
     * Joins the destinations with commas and turns the last comma into a space, so {"a","b"} gives
     * "a,b ". A null or empty array gives null instead of an empty string.
     */
    public String getDestination() {
        if(this.destination == null || this.destination.length == 0){
            return null;
        }
        StringBuilder dest = new StringBuilder();
        for (String des : destination) {
            dest.append(des)
                    .append(",");
        }
        dest.setCharAt(dest.length()-1,' ');
        return dest.toString();
    }

    /**
     * The flag is changed before the parent's complete runs. Only a call with exactly one
     * destination keeps its current value.
     */
    public void complete() {
        if(this.destination == null || destination.length != 1){
            addToDestSummary = false;
        }
        super.complete();
    }

    public Map<Object, Object> asMap() {
        Map map = super.asMap();
        map.put(CommonCallMarshallerUtil.DESTINATION,getDestination());
        map.put(CommonCallMarshallerUtil.OPERATION,getOperation());
        map.put(CommonCallMarshallerUtil.BYTESIN,getBytesIn());
        map.put(CommonCallMarshallerUtil.BYTESOUT,getBytesOut());
        map.put(CommonCallMarshallerUtil.KEY,getKey());
        return map;
    }
    static class CommonCallMarshallerUtil {
        static final Integer DESTINATION=1;
        static final Integer OPERATION=2;
        static final Integer BYTESIN=3;
        static final Integer BYTESOUT=4;
        static final Integer KEY=5;
    }

    public void loadValues(Map map)
    {
        super.loadValues(map);
        // The joined string comes back as a one-element array, so "a,b " written by asMap loads as
        // {"a,b "}, not as two destinations.
        setDestination(map.get(CommonCallMarshallerUtil.DESTINATION) == null ? null : new String[]{map.get(CommonCallMarshallerUtil.DESTINATION).toString()});
        setOperation(getAsInt(map, CommonCallMarshallerUtil.OPERATION, 0));
        setBytesIn(getAsInt(map, CommonCallMarshallerUtil.BYTESIN, 0));
        setBytesOut(getAsInt(map, CommonCallMarshallerUtil.BYTESOUT, 0));
        // The cast needs the stored value to be a String or null. Any other type throws
        // ClassCastException.
        setKey((String) map.get(CommonCallMarshallerUtil.KEY));
    }
}
