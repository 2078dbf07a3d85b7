/*
 * Times a Redis connection call tagged with a cluster address, pool name and database index, and
 * copies those fields to and from an integer-keyed map. The constructor fixes the call type,
 * newInstance fills in the tags, and start stamps the time. Calling complete finishes the base
 * call and passes it to checkAndInstrument with a duration threshold taken from configuration.
 */
package com.zoho.instrument.redis;

import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;

import java.util.Map;

public class RedisConnectionCall extends Call {

    private String clusterIp;
    private String poolName;
    private int dbName;


    public RedisConnectionCall(){
        setCallType(ObjectMapper.getCodeForClass(RedisConnectionCall.class));
    }

    @Override
    public void start() {
        Request req = InstrumentManager.getCurrentRequest();
        startTime = System.currentTimeMillis();
        if(req != null) {
            setStartTime(startTime - req.getStartTime());
        }
    }

    public static RedisConnectionCall newInstance(String clusterIP, String poolName, int dbName){
        RedisConnectionCall connCall = new RedisConnectionCall();
        connCall.setClusterIP(clusterIP);
        connCall.setPoolName(poolName);
        connCall.setDBName(dbName);
        return connCall;
    }

    public void setClusterIP(String clusterIP){
        this.clusterIp=clusterIP;
    }

    public void setPoolName(String poolName){
        this.poolName=poolName;
    }

    public String getPoolName(){
        return this.poolName;
    }

    public Integer getDBName(){
        return this.dbName;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException.
     */
    public void setDBName(Integer dbName){
        this.dbName=dbName;
    }

    public String getClusterIP(){
        return this.clusterIp;
    }

    protected String getDestination() {
        return getClusterIP();
    }

    @Override
    public void complete() {
        super.complete();
        // A missing CONNECTION_CALL_DURATION setting becomes a threshold of 0; the setting is read
        // once for the null check and again for its value.
        int thresholdDuration =   (Configuration.getFromConstantMap(Configuration.Constants.CONNECTION_CALL_DURATION)) == null ? 0:Configuration.getFromConstantMap(Configuration.Constants.CONNECTION_CALL_DURATION).intValue();
        checkAndInstrument(thresholdDuration);
    }

    /**
     * Map keys shared by asMap and loadValues; a code must not change without also changing the
     * reader.
     */
    static class RedisConnectionCallMarshallerUtil {
        public final static Integer CLUSTER_IP = 0x1;
        public final static Integer POOL_NAME = 0x2;
        public final static Integer DB_NAME = 0x3;
    }

    @Override
    public void loadValues(Map map) {
        super.loadValues(map);
        setClusterIP((String) map.get(RedisConnectionCallMarshallerUtil.CLUSTER_IP));
        setPoolName((String) map.get(RedisConnectionCallMarshallerUtil.POOL_NAME));
        // A missing database index loads as 0.
        setDBName(getAsInt(map,RedisConnectionCallMarshallerUtil.DB_NAME,0));
    }

    @Override
    public Map<Object, Object> asMap() {
        Map<Object, Object> requestMap = super.asMap();
        requestMap.put(RedisConnectionCallMarshallerUtil.CLUSTER_IP, getClusterIP());
        requestMap.put(RedisConnectionCallMarshallerUtil.POOL_NAME, getPoolName());
        requestMap.put(RedisConnectionCallMarshallerUtil.DB_NAME, getDBName());

        return requestMap;
    }
}
