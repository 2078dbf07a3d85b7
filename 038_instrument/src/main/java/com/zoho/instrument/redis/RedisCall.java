/*
 * Records one Redis operation as a Call, identified either by an enum ordinal or by a free-form
 * operation string, and copies its fields to and from a map keyed by small integer codes. A caller
 * builds it with one of the two getInstance factories and sets the cluster address. Calling start
 * marks it as a single-entry call and sets its call type, then hands over to Call.start.
 */
package com.zoho.instrument.redis;

import com.zoho.instrument.Call;
import com.zoho.instrument.ObjectMapper;

import java.util.Map;

public class RedisCall extends Call {

    private String clusterIp;
    private int operation;
    private String op;

    public static RedisCall getInstance(Enum operation) {
        RedisCall call = new RedisCall();
        // Only the ordinal is kept, so reordering the enum's constants changes the value recorded
        // for an existing operation.
        call.setOperation(operation.ordinal());
        return call;
    }

    public static RedisCall getInstance(String operation) {
        RedisCall call = new RedisCall();
        call.setOp(operation);
        return call;
    }

    public void setOp(String operation) {
        this.op=operation;
    }

    public String getOp() {
        return this.op;
    }

    public void start() {
        setMethodEntryType(METHOD_ENTRY.SINGLE);
        setCallType(ObjectMapper.getCodeForClass(RedisCall.class));
        super.start();
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setClusterIp(String ip) {
        this.clusterIp = ip;
    }

    public String getClusterIP() {
        return this.clusterIp;
    }

    public Integer getOperation() {
        return this.operation;
    }

    protected String getDestination() {
        return getClusterIP();
    }

    /**
     * Map keys shared by asMap and loadValues; each field must use the same code in both, and
     * changing a code breaks maps written with the old one.
     */
    static class RedisMarshallerUtil {
        final static Integer OPERATION = 0x1;
        final static Integer CLUSTERIP = 0x2;
        final static Integer OP = 0x3;
    }

    @Override
    public void loadValues(Map map) {
        super.loadValues(map);
        // -1 is the fallback passed for a missing operation key, so it cannot be mistaken for a
        // valid ordinal.
        setOperation(getAsInt(map, RedisMarshallerUtil.OPERATION, -1));
        setClusterIp((String) map.get(RedisMarshallerUtil.CLUSTERIP));
        setOp((String) map.get(RedisMarshallerUtil.OP));
    }

    @Override
    public Map<Object, Object> asMap() {
        Map<Object, Object> map = super.asMap();
        map.put(RedisMarshallerUtil.OPERATION, getOperation());
        map.put(RedisMarshallerUtil.CLUSTERIP, getClusterIP());
        map.put(RedisMarshallerUtil.OP, getOp());
        return map;

    }
}
