/*
 * Converts the agent's metric objects to and from integer-keyed maps that MessagePack can carry,
 * and restores them on the receiving side. marshall(Object) picks an encoder by runtime type. Each
 * encoder numbers its records under small positive keys, puts the record count under NO_OF_METRICS
 * and a type tag under DATA_TYPE. unmarshall(MapValue) first turns the MessagePack tree into plain
 * Java maps, lists, strings and numbers, then removes DATA_TYPE and dispatches to the matching
 * decoder. Requests, parameter stats, histograms and tracker data also replace repeated field
 * values with IDs from a value-to-ID dictionary stored under PAY_LOAD, which decoders reverse to
 * ID-to-value before restoring fields.
 */
package com.zoho.instrument;

import com.zoho.instrument.event.Event;
import com.zoho.instrument.event.EventHandler;
import com.zoho.instrument.ma.TrackerData;
import com.zoho.instrument.ma.TrackerDataStore;
import com.zoho.instrument.sql.SQLObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MIIOAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;

/**
 * Here we are ready to send data in desired compressed form...
 *
 */
public class MarshallerV1 {

    /**
     * Negative constants are control keys (counts, type tag, payload dictionary, version) and the
     * values stored under DATA_TYPE; records are numbered under positive keys.
     */
    static final Integer NO_OF_REQ = -1;
    static final Integer CPU_CALL = -4;
    static final Integer REQ_DATA_TYPE = -5;
    static final Integer PARAM_METRIC_TYPE = -6;
    static final Integer APPINST_DATA_TYPE = -7;
    static final Integer NO_OF_METRICS = -8;
    static final Integer DATA_TYPE = -10;
    static final Integer PAY_LOAD = -12;
    static final Integer HISTOGRAM_DATA_TYPE = -13;
    /**
     * A request's calls are stored under 150, 151, ... and its unreturned connections directly
     * after the last call.
     */
    static final Integer CALL_PREFIX = 150;
    /**
     * METR_TYPE, HISTOGRAM_TYPE and TRACKER_TYPE are all 1, so records of every batch kind are
     * numbered from 1 up to the count stored in NO_OF_METRICS.
     */
    static final Integer METR_TYPE = 1;
    static final Integer HISTOGRAM_TYPE = 1;
    static final Integer TRACKER_TYPE = 1;
    static final Integer TD_DATA_TYPE = -3;
    static final Integer IO_ANALYTICS = -15;
    static final Integer VERSION = -16;
    static final Integer TIMESERIES_DATA = -17;
    static final Integer HANGED_THREAD = -18;
    static final Integer QUERY = -19;
    static final Integer LONG_RUNNING_JOBS = -14;
    static final Integer SOCKET_DATA = -20;
    static final Integer EVENTS = -21;
    static final Integer NO_OF_CONN_LEAK = -22;
    static final Integer CALL_SUMMARY = -23;
    static final Integer DEST_SUMMARY = -24;
    /**
     * Byte length reserved for the type tag when getByteArray sizes its buffer.
     */
    static final Integer DATA_TYPE_LENGTH = 3;
    public static final Short SERVERMETRICS = -25;
    /**
     * Null unless the com.zoho.instrument.client.port system property was set when the class was
     * initialized.
     */
    private static Integer portNo;
    
    private static Logger logger;
    
    static {
        // Read once during class initialization; a value that is not a decimal integer makes
        // parseInt throw here, so the class fails to initialize.
        String port = System.getProperty("com.zoho.instrument.client.port");
        if(port != null) {
            portNo = Integer.parseInt(port);
        }
        logger = Logger.getLogger(Marshaller.class.getName());
    }
    
    public static Integer getClientPort() {
        return portNo;
    }

    /**
     * Converts each element through valueToJavaObject, so nested arrays and maps become Java lists
     * and maps at any depth.
     */
    private static List asArray(final ArrayValue arrayValue) throws IOException {
        ArrayList list = new ArrayList();
        for (int i=0; i < arrayValue.size(); i++) {
            Value val = arrayValue.get(i);
            Object obj = valueToJavaObject(val);
            list.add(obj);
        }
        return list;
    }

    /**
     * The key-value array alternates key, value, key, value, so the loop steps by two and reads
     * only the keys, looking each value up again through mapValue.get. Keys are converted like
     * values, which is how wire keys such as -10 become Integer keys that the decoders can look up
     * with the constants above.
     */
    private static Map asMap(MapValue mapValue) throws IOException {
        HashMap finalMap = new HashMap();
        Value[] valueArray = mapValue.getKeyValueArray();
        Object key = null;
        Object value = null;
        for (int i=0; i < valueArray.length;i++, i++) {
            Value key_mess = valueArray[i];
            key = valueToJavaObject(key_mess);
            Value value_mess = (Value) mapValue.get(key_mess);
            value = valueToJavaObject(value_mess);
            finalMap.put(key, value);
        }
        return finalMap;
    }

    /**
     * Parses a whole MessagePack buffer; the top-level value must be a map or the cast fails.
     */
    private static Map asMap(byte[] rawData) throws IOException {
        MessagePack msgPack = new MessagePack();
        MapValue mapValue = (MapValue) msgPack.read(rawData);
        return asMap(mapValue);
    }

    /**
     * Maps MessagePack types to Java objects: raw bytes become UTF-8 strings, floats become
     * Double, and integers become Integer when at most Integer.MAX_VALUE and Long otherwise, e.g.
     * 5 gives Integer 5 and 3000000000 gives a Long. Types with no case here, such as nil, yield
     * null.
     */
    private static Object valueToJavaObject(Value value) throws IOException {
        Object obj = null;
        switch (value.getType()) {
            case BOOLEAN:
                obj = value.asBooleanValue().getBoolean();
                break;
            case RAW:
                obj = new String(value.asRawValue().getByteArray(), "utf-8");
                break;
            case INTEGER:
                long longValue = value.asIntegerValue().longValue();
                // Small numbers must come back as Integer because decoders cast counts such as
                // NO_OF_METRICS and the DATA_TYPE tag straight to Integer.
                if (longValue <= Integer.MAX_VALUE) {
                    obj = new Integer("" + longValue);
                } else {
                    obj = longValue;
                }
                break;
            case FLOAT:
                obj = value.asFloatValue().getDouble();
                break;
            case MAP:
                obj = asMap(value.asMapValue());
                break;
            case ARRAY:
                obj = asArray(value.asArrayValue());
                break;
        }
        return obj;
    }

    /**
     * Encoders are tried in this order. Any bare Set reaches the IO analytics encoder, so tracker
     * data is tagged TD_DATA_TYPE only when it arrives wrapped in TrackerDataContent; anything
     * unmatched is cast to a List and encoded as parameter stats.
     */
    public static Map marshall(Object metrics) throws Exception {
        if (metrics instanceof Request) {
            return marshall((Request) metrics);
        } else if (metrics instanceof TrackerDataStore.TrackerDataContent) {
            return marshall(((TrackerDataStore.TrackerDataContent) metrics).getTrackerData());
        } else if (metrics instanceof HistogramDispatcher.HistogramContent) {
            return marshall((HistogramDispatcher.HistogramContent) metrics);
        } else if (metrics instanceof Set) {
            return marshaller((Set) metrics);
        } else if (metrics instanceof TSHandler.TSDataContent) {
            return marshallTSData((TSHandler.TSDataContent) metrics);
        } else if (metrics instanceof ThreadDataHandler.ThreadDataContent) {
            return marshallThreadData((ThreadDataHandler.ThreadDataContent) metrics);
        } else if (metrics instanceof SQLObject) {
            return marshallSQLObject((SQLObject) metrics);
        } else if (metrics instanceof TEHandler.TELongRunningRequests) {
            return marshallTERequest((TEHandler.TELongRunningRequests) metrics);
        } else if (metrics instanceof IOAnalyticsHandler.SocketData) {
            return marshallSocketData((IOAnalyticsHandler.SocketData) metrics);
        } else if (metrics instanceof EventHandler.EventListVO) {
            return marshallEventList((EventHandler.EventListVO) metrics);
        } else {
            return marshall((List) metrics);
        }
    }

    /**
     * Stores each element of the socket set unchanged under keys 1, 2, ...; the decoder casts each
     * entry to a map and passes it to MIIOAnalytics.getObject.
     */
    private static Map marshallSocketData(IOAnalyticsHandler.SocketData metrics) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        Iterator iterator = metrics.getSet().iterator();
        int index = 0;
        while(iterator.hasNext()) {
            map.put(METR_TYPE + index, iterator.next());
            index ++;
        }
        map.put(NO_OF_METRICS, index);
        map.put(DATA_TYPE, SOCKET_DATA);
        return map;
    }

    /**
     * Each hung thread is stored in its asMap() form under keys 1..n, numbered in the set's
     * iteration order, and tagged HANGED_THREAD.
     */
    private static Map marshallThreadData(ThreadDataHandler.ThreadDataContent metrics) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        Set<ThreadInfoVO> set = metrics.getThreadInfoSet();
        int index = 0;
        for(ThreadInfoVO th:set) {
            map.put(METR_TYPE + index, th.asMap());
            index ++;
        }
        map.put(NO_OF_METRICS, index);
        map.put(DATA_TYPE, HANGED_THREAD);
        return map;
    }

    /**
     * Reads keys 1 through the stored count inclusive, the same range the encoder wrote; a count
     * of 3 reads keys 1, 2 and 3, and a count of 0 reads nothing.
     */
    private static ThreadDataHandler.ThreadDataContent unmarshallThreadData(Map<Integer, Object> map) {
        Set<ThreadInfoVO> set = new HashSet<ThreadInfoVO>();
        Integer index = (Integer) map.get(NO_OF_METRICS);
        for(int i=METR_TYPE; i<=index; i++) {
            set.add(ThreadInfoVO.getObject((Map) map.get(i)));
        }
        return new ThreadDataHandler.ThreadDataContent(set);
    }

    /**
     * Same numbered layout as hung-thread data, holding each request's asMap() form and tagged
     * LONG_RUNNING_JOBS.
     */
    private static Map marshallTERequest(TEHandler.TELongRunningRequests metrics) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        Set<TERequest> set = metrics.getRequestSet();
        int index = 0;
        for(TERequest req:set) {
            map.put(METR_TYPE + index, req.asMap());
            index ++;
        }
        map.put(NO_OF_METRICS, index);
        map.put(DATA_TYPE, LONG_RUNNING_JOBS);
        return map;
    }

    /**
     * Reads keys 1..count inclusive, matching marshallTERequest, and rebuilds each entry with
     * TERequest.getObject.
     */
    private static TEHandler.TELongRunningRequests unmarshallTERequests(Map<Integer, Object> map) {
        Set<TERequest> set = new HashSet<TERequest>();
        Integer index = (Integer) map.get(NO_OF_METRICS);
        for(int i=METR_TYPE; i<=index; i++) {
            set.add(TERequest.getObject((Map) map.get(i)));
        }
        return new TEHandler.TELongRunningRequests(set);
    }

    /**
     * compressStats runs first and rewrites the compressable entries of hisCon.voList to
     * dictionary IDs through getValueMap(); the value maps from getHistogramList() are then
     * numbered from 1, and the dictionary goes under PAY_LOAD.
     */
    private static Map marshall(HistogramDispatcher.HistogramContent hisCon) {
        Map payLoadMap = compressStats(hisCon.voList);
        Map<Integer, Object> outerMap = new HashMap<Integer, Object>();

        List<HistogramVO> voList = hisCon.getHistogramList();
        int index = 0;
        for(HistogramVO vo:voList) {
            outerMap.put(HISTOGRAM_TYPE + index++, vo.valueMap);
        }
        outerMap.put(NO_OF_METRICS, index);
        outerMap.put(DATA_TYPE, HISTOGRAM_DATA_TYPE);
        outerMap.put(PAY_LOAD, payLoadMap);
        return outerMap;
    }

    /**
     * Starts from request.asMap() and adds both summaries, then the compressed calls under 150 + n
     * and the unreturned connections right after them. Example: 3 kept calls and 2 leaked
     * connections give calls at 150-152, connections at 153-154, NO_OF_REQ 3 and NO_OF_CONN_LEAK
     * 2.
     */
    private static Map marshall(Request request) throws Exception {
        CompresssionVO vo = compressRequest(request);
        Map payLoad = vo.payLoadMap;
        int noOfCalls = 0;
        Map requestMap = request.asMap();
        requestMap.put(CALL_SUMMARY,request.getCallSummary().asMap());
        requestMap.put(DEST_SUMMARY,request.getCallSummary().getDestinationSummary());

        // noOfCalls counts only the calls compressRequest kept, which can be fewer than all remote
        // calls because it stops at the call limit; leak keys start right after that count.
        for (Map map : vo.mapList) {
            requestMap.put(CALL_PREFIX + noOfCalls++, map);
        }
        requestMap.put(NO_OF_REQ, noOfCalls);

        Map<Integer, ConnectionInfo> conMap = request.getConnectionUnReturned();
        int noOfConnectionLeaks = 0;
        for(Integer connectionId:conMap.keySet()) {
            requestMap.put(CALL_PREFIX+ noOfCalls + noOfConnectionLeaks, conMap.get(connectionId).asMap());
            noOfConnectionLeaks ++;
        }
        requestMap.put(NO_OF_CONN_LEAK, noOfConnectionLeaks);
        requestMap.put(DATA_TYPE, REQ_DATA_TYPE);
        requestMap.put(PAY_LOAD, payLoad);
        return requestMap;
    }

    /**
     * compressStats must run before the value maps are placed, so the outer map holds IDs for
     * compressable entries plus the PAY_LOAD dictionary needed to restore them.
     */
    private static Map marshall(List<StatsVO> statsList) throws Exception {
        Map payLoadMap = compressStats(statsList);
        Map<Integer, Object> outerMap = new HashMap<Integer, Object>();

        int index = 0;
        for (StatsVO stats : statsList) {
            outerMap.put(METR_TYPE + index++, stats.valueMap);
        }
        outerMap.put(PAY_LOAD, payLoadMap);
        outerMap.put(NO_OF_METRICS, index);
        outerMap.put(DATA_TYPE, PARAM_METRIC_TYPE);
        return outerMap;
    }

    /**
     * Always writes VERSION 1. compressTrackerData swaps top-level compressable fields for IDs
     * only at version 0, so at version 1 those fields keep their values, while the dictionary
     * still collects the keys and values of nested maps.
     */
    private static Map marshall(Set<TrackerData> tdSet) throws Exception {
        int version = 1;
        CompresssionVO vo = compressTrackerData(tdSet, version);
        Map payLoadMap = vo.payLoadMap;
        List<Map> mapList = vo.mapList;
        Map<Integer, Object> outerMap = new HashMap<Integer, Object>();

        int index = 0;
        for (Map map : mapList) {
            outerMap.put(TRACKER_TYPE + index++, map);
        }
        outerMap.put(PAY_LOAD, payLoadMap);
        outerMap.put(NO_OF_METRICS, index);
        outerMap.put(DATA_TYPE, TD_DATA_TYPE);
        outerMap.put(VERSION, version);
        return outerMap;
    }

    /**
     * Removes NO_OF_METRICS and PAY_LOAD from tdMap, so the caller's map is changed. A missing
     * VERSION counts as 0, the mode in which top-level compressable fields carry IDs. Records are
     * read from keys 1..n, decompressed against the reversed dictionary, then handed to
     * loadValues.
     */
    public static Set<TrackerData> unmarshallTrackerData(Map tdMap) throws Exception {
        int noOfRecords = (Integer) tdMap.remove(NO_OF_METRICS);
        int version = tdMap.get(VERSION) == null ? 0 : (Integer) tdMap.get(VERSION);
        Set<TrackerData> returnSet = new HashSet<TrackerData>();
        Map reversePayLoadMap = reverseMap((Map) tdMap.remove(PAY_LOAD));
        for (int i = 0; i < noOfRecords; i++) {
            Map oneMap = (Map) tdMap.get(TRACKER_TYPE + i);
            TrackerData data = new TrackerData();
            deCompressTrackerData(data, oneMap, reversePayLoadMap, version);
            data.loadValues(oneMap);
            returnSet.add(data);
        }
        return returnSet;
    }

    /**
     * The Request is built and loaded from its own map before the count and dictionary are
     * removed. Each call is decompressed before loadValues so it loads real values. It takes its
     * call number from its position in callArray, and its start time is made absolute before
     * setEndTime derives a missing end time from it.
     */
    private static Request unmarshallRequest(Map requestMap) throws Exception {
        Request req = (Request) createCall(requestMap);
        req.loadValues(requestMap);
        int noOfRequest = (Integer) requestMap.remove(NO_OF_REQ);
        Map payLoadMap = (Map) requestMap.remove(PAY_LOAD);

        setEndTime(req);
        for (int i = 0; i < noOfRequest; i++) {
            Map callMap = (Map) requestMap.get(CALL_PREFIX + i);
            Call call = (Call) createCall(callMap);
            deCompressCallMap(call, callMap, payLoadMap);
            call.loadValues(callMap);
            int callNo = req.callArray.add(call);
            call.setCallNo(callNo);
            // Example: request start 1000 and a call with start 20, duration 5 and end 0 give
            // start 1020 and end 1025; calling setEndTime before this line would give an end of
            // 25.
            setStartTimeForCall(req, call);
            setEndTime(call);
        }

        // A missing NO_OF_CONN_LEAK leaves the request's leak list unset; otherwise entries are
        // read right after the last call, at 150 + noOfRequest + i, matching the encoder.
        Integer noOfCon = (Integer) requestMap.remove(NO_OF_CONN_LEAK);
        if(noOfCon != null) {
            Map<Integer, ConnectionInfo> connectionUnReturned = new HashMap<Integer, ConnectionInfo>();

            for(int i=0; i<noOfCon; i++) {
                Map conMap = (Map) requestMap.get(CALL_PREFIX + noOfRequest + i);
                ConnectionInfo info = ConnectionInfo.loadValues(conMap);
                connectionUnReturned.put(info.getConnectionId(), info);
            }
            req.setConnectionUnreturned(connectionUnReturned);
        }

        // The request always receives a CallSummary, which stays empty unless both the call
        // summary and the destination summary are present.
        CallSummary summary = new CallSummary();
        if(requestMap.get(CALL_SUMMARY) != null && requestMap.get(DEST_SUMMARY) != null ) {
            summary.setSummary((Map) requestMap.get(CALL_SUMMARY));
            summary.setDestinationSummary((Map) requestMap.get(DEST_SUMMARY));
        }
        req.setCallSummary(summary);

        return req;
    }

    /**
     * Converts the MessagePack tree to Java values, then removes DATA_TYPE so decoders see only
     * counts, payload and record keys. Tags are compared by intValue because == on boxed Integer
     * objects compares identity. An unknown tag throws.
     */
    public static Object unmarshall(MapValue mapValue) throws Exception {
        Map map = asMap(mapValue);
        Integer dataType = (Integer) map.remove(DATA_TYPE);
        if (dataType.intValue() == REQ_DATA_TYPE.intValue()) {
            return unmarshallRequest(map);
        } else if (dataType.intValue() == PARAM_METRIC_TYPE.intValue()) {
            return unmarshallParamMetric(map);
        } else if (dataType.intValue() == HISTOGRAM_DATA_TYPE.intValue()) {
            return unmarshallHistogram(map);
        } else if (dataType.intValue() == TD_DATA_TYPE.intValue()) {
            Set<TrackerData> trackerDataSet = unmarshallTrackerData(map);
            TrackerDataStore.TrackerDataContent content = new TrackerDataStore.TrackerDataContent(trackerDataSet);
            return (Object) content;
        } else if (dataType.intValue() == IO_ANALYTICS.intValue()) {
            // IO analytics entries are returned as raw maps, without being turned back into
            // MIIOAnalytics objects.
            Set set = unmarshall(map);
            IOAnalyticsHandler.AnalyticsData obj = new IOAnalyticsHandler.AnalyticsData(set);
            return obj;
        } else if (dataType.intValue() == TIMESERIES_DATA.intValue()) {
            TSHandler.TSDataContent content = unmarshallTSData(map);
            return content;
        } else if (dataType.intValue() == HANGED_THREAD.intValue()) {
            ThreadDataHandler.ThreadDataContent content = unmarshallThreadData(map);
            return content;
        } else if(dataType.intValue() == QUERY.intValue()) {
           SQLObject obj = unmarshallSQLObject(map);
           return obj;
        } else if(dataType.intValue() == LONG_RUNNING_JOBS.intValue()) {
            TEHandler.TELongRunningRequests req = unmarshallTERequests(map);
            return req;
        } else if(dataType.intValue() == SOCKET_DATA.intValue()) {
            IOAnalyticsHandler.SocketData data = unmarshallSocketData(map);
            return data;
        } else if (dataType.intValue() == EVENTS.intValue()) {
            EventHandler.EventListVO data = unmarshallEventList(map);
            return data;
        } else {
        	throw new Exception("Illegal data type");
        }
    }

    private static Call createCall(Map callMap) throws Exception {
        Call callObj = ObjectMapper.createCall(callMap);
        return callObj;
    }

    /**
     * Wraps each record map in a new StatsVO, then restores values in place with deCompressStats;
     * PAY_LOAD is read but left in the map.
     */
    private static List unmarshallParamMetric(Map allmetricMap) throws Exception {
        int index = (Integer) allmetricMap.get(NO_OF_METRICS);
        List paramStatsLists = new LinkedList();
        for (int i = 0; i < index; i++) {
            Map metricMap = (Map) allmetricMap.get(METR_TYPE + i);
            StatsVO paramStats = new StatsVO();
            paramStats.valueMap = metricMap;
            paramStatsLists.add(paramStats);
        }
        deCompressStats(paramStatsLists, (Map) allmetricMap.get(PAY_LOAD));
        return paramStatsLists;
    }

    /**
     * Same steps as unmarshallParamMetric, with HistogramVO records wrapped in a HistogramContent.
     */
    private static HistogramDispatcher.HistogramContent unmarshallHistogram(Map allmetricMap) throws Exception {
        int index = (Integer) allmetricMap.get(NO_OF_METRICS);
        List histVoList = new LinkedList();
        for (int i = 0; i < index; i++) {
            Map metricMap = (Map) allmetricMap.get(HISTOGRAM_TYPE + i);
            HistogramVO histVo = new HistogramVO();
            histVo.valueMap = metricMap;
            histVoList.add(histVo);
        }
        deCompressStats(histVoList, (Map) allmetricMap.get(PAY_LOAD));
        return new HistogramDispatcher.HistogramContent(histVoList);
    }

    /**
     * Prefixes the tag's UTF-8 bytes to the data; the initial capacity leaves DATA_TYPE_LENGTH
     * bytes for the tag, and ByteArrayOutputStream grows if the tag is longer.
     */
    private static byte[] getByteArray(byte[] data, String dataType) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream(data.length + DATA_TYPE_LENGTH);
        output.write(dataType.getBytes("UTF-8"));
        output.write(data);
        return output.toByteArray();
    }

    /**
     * Goes through toString, so any port object whose text is a decimal integer works; other text
     * throws NumberFormatException.
     */
    public static Integer getPortNo(final Request req) {
        return Integer.valueOf(req.getPort().toString());
    }

    /**
     * An end time of exactly 0 counts as unset and is rebuilt as start plus duration; any nonzero
     * end time is kept.
     */
    private static void setEndTime(Call call) {
        if (call.getEndTime() == 0l) {
            call.setEndTime(call.getStartTime() + call.getDuration());
        }
    }

    /**
     * Call start times arrive relative to their request; adding the request start makes them
     * absolute, so this must run exactly once per call.
     */
    private static void setStartTimeForCall(Request request, Call call) {
        call.setStartTime(call.getStartTime() + request.getStartTime());
    }

    /**
     * Walks the remote calls in iterator order and stops at the first call whose number exceeds
     * CallSummary.MAX_CALLS, dropping it and every later call. Compressable fields of kept calls
     * are swapped for IDs from one dictionary shared by all calls, so equal values share an ID.
     * The counter starts at -33 and increments before use, so distinct values get -32, -31, and so
     * on.
     */
    private static CompresssionVO compressRequest(Request req) {
        int counter = -33;
        CompresssionVO vo = new CompresssionVO();
        Map payloadMap = new HashMap();
        Iterator iterator = req.getRemoteCalls();
        req.getCallSummary();
        while (iterator.hasNext()) {
            Call call = (Call) iterator.next();
            if (call.getCallNo() > CallSummary.MAX_CALLS) {
                break;
            }
            Map callMap = call.asMap();
            Set callSet = callMap.keySet();
            for (Object key : callSet) {
                if (call.isCompressable(key)) {
                    Object value = callMap.get(key);
                    Object payloadID = payloadMap.get(value);
                    if (payloadID == null) {
                        counter++;
                        payloadMap.put(value, counter);
                        payloadID = counter;
                    }
                    callMap.put(key, payloadID);
                }
            }
            vo.mapList.add(callMap);
        }
        vo.payLoadMap = payloadMap;
        return vo;
    }

    /**
     * Reverses the dictionary to ID → value and restores compressable fields; an ID with no entry
     * leaves the field unchanged. The reversal is redone on every call. Replacing values of
     * existing keys while iterating keySet is allowed on a HashMap because the map's structure
     * does not change.
     */
    private static void deCompressCallMap(Call call, Map callMap, Map payLoadMap) {
        payLoadMap = reverseMap(payLoadMap);
        Set set = callMap.keySet();
        Object value;
        for (Object callKey : set) {
            if (call.isCompressable(callKey)) {
                value = payLoadMap.get(callMap.get(callKey));
                if (value == null) {
                    continue;
                }
                callMap.put(callKey, value);
            }
        }
    }

    /**
     * The counter starts at 50, so the first ID handed out is 51. Every nested map value passes
     * through compressMap, which adds its keys and values to the dictionary. Top-level
     * compressable fields are swapped for IDs only when version is 0, and equal values share one
     * ID across all records.
     */
    private static CompresssionVO compressTrackerData(Set<TrackerData> tdSet, int version) {
        CompresssionVO vo = new CompresssionVO();
        Map<Object, Object> payLoadMap = new HashMap();
        AtomicInteger counter = new AtomicInteger(50);
        Object value;
        Map<Integer, Object> map;
        for (TrackerData data : tdSet) {
            map = data.asMap();
            Set<Integer> keyList = map.keySet();
            for (Integer key : keyList) {
                value = map.get(key);
                if (value instanceof Map) {
                    value = compressMap((Map) value, counter, payLoadMap);
                }
                if (version == 0 && data.isCompressable(key)) {
                    Object payLoadID = payLoadMap.get(value);
                    if (payLoadID == null) {
                        payLoadID = counter.incrementAndGet();
                        payLoadMap.put(value, payLoadID);
                    }
                    map.put(key, payLoadID);

                }
            }
            vo.mapList.add(map);
        }
        vo.payLoadMap = payLoadMap;
        return vo;
    }

    /**
     * Returns a new map whose keys and values are dictionary IDs, adding any key or value not yet
     * seen. One dictionary serves keys and values alike, so a string used as both gets a single
     * ID. Example: with the counter at 50, {"a"→"b"} becomes {51→52}.
     */
    private static Map<Object, Object> compressMap(Map<Object, Object> map, AtomicInteger count, Map<Object, Object> payLoadMap) {
        Map<Object, Object> returnMap = new HashMap<Object, Object>();
        Set<Object> set = map.keySet();
        for (Object key : set) {
            Object value = map.get(key);
            Object payLoadKeyID = payLoadMap.get(key);
            if (payLoadKeyID == null) {
                payLoadKeyID = count.incrementAndGet();
                payLoadMap.put(key, payLoadKeyID);
            }
            Object payLoadValueID = payLoadMap.get(value);
            if (payLoadValueID == null) {
                payLoadValueID = count.incrementAndGet();
                payLoadMap.put(value, payLoadValueID);
            }
            returnMap.put(payLoadKeyID, payLoadValueID);
        }
        return returnMap;
    }

    /**
     * Inverse of compressMap, given the reversed dictionary; IDs with no entry map to null.
     */
    private static Map<Object, Object> deCompressMap(Map<Object, Object> map, Map<Object, Object> payLoadReverseMap) {
        Map<Object, Object> returnMap = new HashMap<Object, Object>();
        Set<Object> set = map.keySet();
        for (Object key : set) {
            Object value = map.get(key);
            Object payLoadKeyID = payLoadReverseMap.get(key);
            Object payLoadValueID = payLoadReverseMap.get(value);
            returnMap.put(payLoadKeyID, payLoadValueID);
        }
        return returnMap;
    }

    /**
     * Builds one value → ID dictionary across all VOs, with IDs 1, 2, 3... in order of first
     * appearance, and writes each compressable entry's ID back through getValueMap(). Example:
     * values "x", "y", "x" become 1, 2, 1, with dictionary {x→1, y→2}.
     */
    private static Map compressStats(List<?> voList) {
        Map<Object, Integer> payLoadMap = new HashMap<Object, Integer>();
        int counter = 0;
        Set<Integer> statsKeySet;
        for (Object statsObj : voList) {
            CompressVO stats = (CompressVO) statsObj;
            statsKeySet = stats.getValueMap().keySet();
            for (Integer key : statsKeySet) {
                if (stats.isCompressable(key)) {
                    Object value = stats.getValueMap().get(key);
                    Integer payLoadID = payLoadMap.get(value);
                    if (payLoadID == null) {
                        counter++;
                        payLoadID = counter;
                        payLoadMap.put(value, payLoadID);
                    }
                    stats.getValueMap().put(key, payLoadID);
                }
            }
        }
        return payLoadMap;
    }

    /**
     * At version 0, compressable fields whose ID is in the reversed dictionary are restored and
     * unknown IDs are left as they are; nested map values are passed through deCompressMap.
     */
    private static void deCompressTrackerData(TrackerData data, Map<Integer, Object> valueMap, Map payLoadMap, int version) {
        CompressVO vo = (CompressVO) data;
        Set<Integer> keySet = valueMap.keySet();
        Object value;
        Object actualValue;
        for (Integer key : keySet) {
            value = valueMap.get(key);
            if (value instanceof Map) {
                value = deCompressMap((Map) value, payLoadMap);
            }
            if (version == 0 && data.isCompressable(key)) {
                actualValue = payLoadMap.get(value);
                if (actualValue != null) {
                    valueMap.put(key, actualValue);
                }
            }
        }
    }

    /**
     * Reverses the dictionary, then for each compressable key replaces the stored ID with its
     * value when the ID is known, leaving unknown IDs in place.
     */
    private static void deCompressStats(List<?> voList, Map payLoadMap) {
        payLoadMap = reverseMap(payLoadMap);
        Map<Integer, Object> statsMap;
        Object payLoadID;
        Object value;
        CompressVO compressVO;
        Set<Integer> statsKeySet;
        for (Object voObj : voList) {
            compressVO = (CompressVO) voObj;
            statsMap = compressVO.getValueMap();
            statsKeySet = statsMap.keySet();
            for (Integer key : statsKeySet) {
                payLoadID = statsMap.get(key);
                if (compressVO.isCompressable(key)) {
                    value = payLoadMap.get(payLoadID);
                    if (value != null) {
                        statsMap.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * Swaps keys and values; if two keys share a value, only one survives. The dictionaries built
     * here give each distinct value its own ID, so reversing them loses nothing.
     */
    private static Map reverseMap(Map map) {
        HashMap newMap = new HashMap();
        Set set = map.keySet();
        for (Object key : set) {
            newMap.put(map.get(key), key);
        }
        return newMap;
    }

    /**
     * Converts each MIIOAnalytics in the address-keyed map into its map form; results go into a
     * HashSet, so equal maps collapse into one.
     */
    public static Set<Map<Integer, Object>> compressMap(ConcurrentHashMap map) {
        Set<Map<Integer, Object>> payLoad = new HashSet<Map<Integer, Object>>();
        Set<String> keySet = map.keySet();
        for (String address : keySet) {
            MIIOAnalytics analytics = (MIIOAnalytics) map.get(address);
            Map<Integer, Object> localMap = MIIOAnalytics.asMap(analytics);
            payLoad.add(localMap);
        }
        return (Set<Map<Integer, Object>>) payLoad;
    }

    /**
     * Rebuilds MIIOAnalytics objects from the map forms produced by
     * compressMap(ConcurrentHashMap).
     */
    public static Set<MIIOAnalytics> decompressMap(Set<Map<Integer, Object>> set) {
        Set<MIIOAnalytics> finalSet = new HashSet<MIIOAnalytics>();
        Map<Integer, Object> localMap;
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            localMap = (Map<Integer, Object>) iterator.next();
            MIIOAnalytics analytics = (MIIOAnalytics) MIIOAnalytics.getObject(localMap);
            finalSet.add(analytics);
        }
        return finalSet;
    }

    /**
     * Numbers the set's elements 1..n in iteration order and tags them IO_ANALYTICS;
     * unmarshall(Map) reads the same range.
     */
    public static Map<Integer, Object> marshaller(Set<Map<Integer, Object>> set) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();

        Iterator iterator = set.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            map.put(METR_TYPE + index, iterator.next());
            index++;
        }
        map.put(DATA_TYPE, IO_ANALYTICS);
        map.put(NO_OF_METRICS, index);
        return map;
    }

    /**
     * Returns the entries as raw maps, reading keys 1 through the stored count inclusive, so a
     * count of 0 yields an empty set.
     */
    public static Set unmarshall(Map<Integer, Object> map) {
        Set<Map> set = new HashSet();
        int index = (Integer) map.get(NO_OF_METRICS);
        for (int i = 0 + METR_TYPE; i <= index; i++) {
            set.add((Map) map.get(i));
        }
        return set;
    }

    /**
     * Each ParamVO becomes its TSHandler.asMap form; decompressTSDataSet reverses this with
     * TSHandler.getObject.
     */
    public static Set<Map<Integer, Object>> compressTSDataSet(Set<ParamVO> set) {
        Set<Map<Integer, Object>> returnSet = new HashSet<Map<Integer, Object>>();
        for (ParamVO vo : set) {
            returnSet.add(TSHandler.asMap(vo));
        }
        return returnSet;
    }

    public static Set<ParamVO> decompressTSDataSet(Set<Map<Integer, Object>> set) throws Exception {
        Set<ParamVO> returnSet = new HashSet<ParamVO>();
        for (Map<Integer, Object> map : set) {
            returnSet.add(TSHandler.getObject(map));
        }
        return returnSet;
    }

    /**
     * Same numbered layout as the other batch encoders, tagged TIMESERIES_DATA.
     */
    public static Map<Integer, Object> marshallTSData(TSHandler.TSDataContent content) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        Set<Map<Integer, Object>> set = compressTSDataSet(content.getTsSet());
        int index = 0;
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            map.put(METR_TYPE + index, iterator.next());
            index++;
        }
        map.put(DATA_TYPE, TIMESERIES_DATA);
        map.put(NO_OF_METRICS, index);
        return map;
    }

    /**
     * Parses the count through toString, so it works whether the count arrives as Integer or Long.
     */
    public static TSHandler.TSDataContent unmarshallTSData(Map<Integer, Object> map) throws Exception {
        Set<Map<Integer, Object>> tsSet = new HashSet<Map<Integer, Object>>();
        int index = Integer.valueOf(map.get(NO_OF_METRICS).toString());
        for (int i = METR_TYPE; i <= index; i++) {
            tsSet.add((Map<Integer, Object>) map.get(i));
        }
        TSHandler.TSDataContent content = new TSHandler.TSDataContent(decompressTSDataSet(tsSet));
        return content;
    }

    /**
     * Events are converted to maps first, then numbered 1..n and tagged EVENTS.
     */
    private static Map marshallEventList(EventHandler.EventListVO metrics) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        Set<Map<Integer, Object>> set = compressEventList(metrics.getSet());
        Iterator iterator = set.iterator();
        int index = 0;
        while(iterator.hasNext()) {
            map.put(METR_TYPE + index, iterator.next());
            index ++;
        }
        map.put(DATA_TYPE, EVENTS);
        map.put(NO_OF_METRICS, index);
        return map;
    }

    private static Set<Map<Integer, Object>> compressEventList(Set<Event> set) {
        Set<Map<Integer, Object>> obj = new HashSet<Map<Integer, Object>>();
        for(Event event: set) {
            obj.add(event.asMap());
        }
        return obj;
    }

    /**
     * Reads keys 1..count inclusive and rebuilds each Event with Event.getObject.
     */
    private static EventHandler.EventListVO unmarshallEventList(Map<Integer, Object> map) {
        Set<Map<Integer, Object>> eventSet = new HashSet<Map<Integer, Object>>();
        int index = Integer.valueOf(map.get(NO_OF_METRICS).toString());
        for(int i=METR_TYPE; i<=index; i++) {
            eventSet.add((Map<Integer, Object>) map.get(i));
        }
        EventHandler.EventListVO listVO = new EventHandler.EventListVO(decompressEventList(eventSet));
        return listVO;
    }

    private static Set<Event> decompressEventList(Set<Map<Integer, Object>> eventSet) {
        Set<Event> set = new HashSet<Event>();
        for (Map<Integer, Object> eventAsMap: eventSet) {
            set.add(Event.getObject(eventAsMap));
        }
        return set;
    }

    /**
     * Reads keys 1..count inclusive and rebuilds the socket entries as MIIOAnalytics through
     * decompressMap.
     */
    private static IOAnalyticsHandler.SocketData unmarshallSocketData(Map map) {
        Set<Map<Integer, Object>> set = new HashSet<Map<Integer, Object>>();
        int index = Integer.valueOf(map.get(NO_OF_METRICS).toString());
        for(int i=METR_TYPE; i<=index; i++) {
            set.add((Map<Integer, Object>) map.get(i));
        }
        IOAnalyticsHandler.SocketData data = new IOAnalyticsHandler.SocketData(decompressMap(set));
        return data;
    }



    /**
     * Result of one compression pass: mapList holds one map per record with IDs in place of
     * compressable values, and payLoadMap is the value → ID dictionary that goes under PAY_LOAD.
     */
    static class CompresssionVO {

        List<Map> mapList = new ArrayList();
        Map<Object, Object> payLoadMap = new HashMap<Object, Object>();
    }

    /**
     * Holds a single query: NO_OF_METRICS is 1 and the query map sits at METR_TYPE + 1, which is
     * key 2, not key 1 as in the batch encoders.
     */
    private static Map<Integer, Object> marshallSQLObject(SQLObject obj) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        map.put(DATA_TYPE, QUERY);
        map.put(NO_OF_METRICS, 1);
        map.put(METR_TYPE + 1, obj.asMap());
        return map;
    }

    /**
     * Looks the query up at METR_TYPE plus the stored count; with the count of 1 written by
     * marshallSQLObject, that is key 2, where the encoder put it.
     */
    private static SQLObject unmarshallSQLObject(Map<Integer, Object> map) {
        int index = Integer.valueOf(map.get(NO_OF_METRICS).toString());
        Map<Integer, Object> sqlMap = (Map<Integer, Object>) map.get(METR_TYPE + index);
        return SQLObject.getObject(sqlMap);
    }
}
