/*
 * Holds static configuration for the agent: numeric constants, thresholds per request type, HTTP
 * ignore rules, per-queue delays and event settings. load parses the call configuration and,
 * unless already loaded and not overridden, the configuration file. isRequestEligibleToSend then
 * compares each request's values against its type's thresholds and counts the hits. addReqStats
 * later drains those atomic counters into time-series percentages and sums, resetting them for the
 * next period.
 */
package com.zoho.instrument;

import com.zoho.instrument.event.EventHandler;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class Configuration {
    public enum Constants {TRACE_LENGTH, CALL_DURATION, NO_OF_ROWS_ITERATED
                            , SQL_CALL_DURATION, HAS_HTTP, CONNECTION_CALL_DURATION, QUEUE_SIZE,
                            METRIC_GROUP_SIZE, METRIC_DATA_SIZE, MAX_METRIC_DATA_SIZE,
                            INSTRUMENT_FOR_SCHEDULES, CPU_HOGGING_THRESHOLD_WEB,
                            CPU_HOGGING_THRESHOLD_SCHEDULES, CPU_HOGGING_PERCENTAGE_FOR_SCHEDULES,
                            CPU_HOGGING_PERCENTAGE_FOR_WEB,INNER_ARRAY_SIZE,OUTER_ARRAY_SIZE,MAX_PARAMS_PER_PACKET,
                            IO_DATA_INTERVAL, STREAM_QUERY, ENABLE_MEM_MAP,TOMCAT_METRIC_POLL_INTERVAL,
                            ENABLE_HISTOGRAM
        					,TOMCAT_THREADS_USED_THRES, DISABLE_GCLISTENER, GC_DURATION_THRESHOLD,MEM_POOL_FREE_PERCENTAGE_THRESHOLD
      						,YOUNG_TO_OLD_PERCENTAGE,ENABLE_DEV_DIFF,HANGED_THREAD_THRESHOLD};
    
    /**
     * Constants absent here read as 0 through getFromConstantMap.
     */
    private static EnumMap<Constants, Integer> constantsMap = new EnumMap<Constants, Integer>(Constants.class);
    /**
     * Request type -> threshold set. Every key also gets a RequestStats entry in reqStatsHolder,
     * which isRequestEligibleToSend and addReqStats both rely on.
     */
    private static Map<Integer, Set<ConfVO>> configurationMap = new HashMap();
    private static Map<Integer, RequestStats> reqStatsHolder = new HashMap<Integer, RequestStats>();
    private static Map<String , Integer> teConf = new HashMap<String, Integer>();
    private static Map<String, EventHandler.EventConfig> eventConfigMap = new HashMap<String, EventHandler.EventConfig>();
    static {
        // Built-in event defaults. The second argument is the clear time and the third the repeat
        // frequency, so TOMCAT_THREADS_EXHAUSTED clears after 60000 ms and repeats every 300000
        // ms. addEventConfig can overwrite any of them.
        eventConfigMap.putIfAbsent("TOMCAT_THREADS_EXHAUSTED", new EventHandler.EventConfig("TOMCAT_THREADS_EXHAUSTED",60000l,300000l,true));
        eventConfigMap.putIfAbsent("LONG_RUNNING_GC", new EventHandler.EventConfig("LONG_RUNNING_GC",120000l,300000l,true));
    	eventConfigMap.putIfAbsent("NO_SERVER_TO_RUN_TE_JOBS", new EventHandler.EventConfig("NO_SERVER_TO_RUN_TE_JOBS",900000l,900000l,false));
        eventConfigMap.putIfAbsent("TE_SERVER_UNASSIGNED_FOR_THREADPOOL", new EventHandler.EventConfig("TE_SERVER_UNASSIGNED_FOR_THREADPOOL",900000l,900000l,false));
    	eventConfigMap.putIfAbsent("HANGED_THREADS", new EventHandler.EventConfig("HANGED_THREADS",120000l,3600000l,true));
    	eventConfigMap.putIfAbsent("TE_LONG_RUNNING_JOBS", new EventHandler.EventConfig("TE_LONG_RUNNING_JOBS",120000l,3600000l,true));
    }
    private static boolean isConfigurationLoaded = false;
    private static Logger logger = Logger.getLogger(Configuration.class.getName());
    /**
     * Response code -> URLs or host names to ignore; a null list for a code means every URL with
     * that code is ignored.
     */
    private static Map<Integer, ArrayList<String>> responseCodeVsIndex = null;
    
    static Map<Request.requestType,CallThresholds[]> requestTypeVsCallThresholds = new EnumMap<Request.requestType,CallThresholds[]>(Request.requestType.class);
    /**
     * Returns null for a request type with no entry.
     */
    static CallThresholds[] getThresholdsByRequestType(Request.requestType requestType){
		return requestTypeVsCallThresholds.get(requestType);
	}

    /**
     * Does nothing when there is no current request.
     */
    static void markCurrentRequestToSend(){
        Request request = InstrumentManager.getCurrentRequest();
        if(request!=null){
            request.markedToSend=true;
        }
    }
    
    /**
     * Replaces any earlier thresholds for the type and restarts its request totals with a fresh
     * RequestStats.
     */
    static void addInConfigurationMap(int request_type,Set<ConfVO> reqSet) throws Exception{

        configurationMap.put(request_type,reqSet);
        reqStatsHolder.put(request_type, new RequestStats());
    }
    
	/**
	 * Builds the threshold set from reqMap. Duration defaults to 3000 and remote calls to 50.
	 * Connection leak and failure are fixed at 0, so any value above zero counts. Memory and byte
	 * thresholds are added only when supplied.
	 */
	static void addInConfigurationMap(int request_type,Map<Integer,Long> reqMap) throws Exception{

	    Set<ConfVO> reqSet = new HashSet<ConfVO>();
		reqSet.add(new Configuration.ConfVO("Request Duration",Call.CallMarshallerUtil.CALL_DURATION,reqMap.get(Call.CallMarshallerUtil.CALL_DURATION) == null ?3000 
		        : reqMap.get(Call.CallMarshallerUtil.CALL_DURATION)));
		reqSet.add(new Configuration.ConfVO("No. of Remote Calls",Request.RequestMarshallerUtil.NO_OF_REMOTE_CALLS,reqMap.get(Request.RequestMarshallerUtil.NO_OF_REMOTE_CALLS) == null ? 50 : reqMap.get(Request.RequestMarshallerUtil.NO_OF_REMOTE_CALLS)));
		reqSet.add(new Configuration.ConfVO("Connection Leak",Request.RequestMarshallerUtil.NO_OF_CONNECTIONS_UNRETURNED,0l));
		reqSet.add(new Configuration.ConfVO("Request Failure",Call.CallMarshallerUtil.IS_FAILED,0l));
        if (reqMap.get(Request.RequestMarshallerUtil.MEMORY_ALLOCATED) != null) {
            reqSet.add(new Configuration.ConfVO("Memory Allocated",Request.RequestMarshallerUtil.MEMORY_ALLOCATED,reqMap.get(Request.RequestMarshallerUtil.MEMORY_ALLOCATED)));
        }
        if (reqMap.get(Request.RequestMarshallerUtil.BYTES_IN) != null) {
            reqSet.add(new Configuration.ConfVO("Bytes In",Request.RequestMarshallerUtil.BYTES_IN,reqMap.get(Request.RequestMarshallerUtil.BYTES_IN)));
        }
        if (reqMap.get(Request.RequestMarshallerUtil.BYTES_OUT) != null) {
            reqSet.add(new Configuration.ConfVO("Bytes Out",Request.RequestMarshallerUtil.BYTES_OUT,reqMap.get(Request.RequestMarshallerUtil.BYTES_OUT)));
        }
		addInConfigurationMap(request_type, reqSet);
	}
	static Set<ConfVO> getConfigurationForRequest(int request_type){
		return configurationMap.get(request_type);
	}
	
	/**
	 * Returns the map's live key view, so later additions show up in it.
	 */
	static Set<Integer> fetchRequestTypesConfigured(){
		return configurationMap.keySet();
	}
	
	static void addInConstantsMap(Constants constant,Integer value){
		constantsMap.put(constant, value);
	}
	
	public static void addTEConf(String queueName,int delayNotification) {
		teConf.put(queueName,delayNotification);
	}
	
	/**
	 * Returns false when no rules are set or the code is not listed, and true when the code's list
	 * is null. Otherwise it returns true only if the url or the hostName exactly equals an entry.
	 */
	public static boolean shouldUrlBeIgnored(Integer responseCode,String url,String hostName){
		if(responseCodeVsIndex==null || !responseCodeVsIndex.containsKey(responseCode)){
			return false;
		}
		ArrayList<String> ignoreUrls = responseCodeVsIndex.get(responseCode);
		if(ignoreUrls==null){
			return true;
		}
		boolean ignoreUrl = ignoreUrls.contains(url);
		if(ignoreUrl)return true;
		return ignoreUrls.contains(hostName);
	}
	
	static Integer getTEConf(String queueName) {
		Integer delayNotification = teConf.get(queueName);
		// A queue with no entry falls back to 60*60*1000 = 3,600,000 ms, one hour.
		delayNotification = (delayNotification == null ? 60*60*1000 : delayNotification);	
		return delayNotification;
	}
	
	static void setHttpIgnoreConf(Map<Integer,ArrayList<String>> map){
		responseCodeVsIndex = map;
	}
	
    /**
     * An absent constant yields 0, so an unset value and an explicit 0 look the same.
     * IO_DATA_INTERVAL, for example, treats 0 as "use the default".
     */
    public static Integer getFromConstantMap(Constants constant){
		return	constantsMap.get(constant) == null ? new Integer(0) :constantsMap.get(constant);
	}

	/**
	 * The call configuration is rescanned on every call. The file is read only if it exists and
	 * either nothing has been loaded yet or override is true. A missing file leaves the loaded
	 * flag as it was, so without an earlier load isRequestEligibleToSend keeps returning false.
	 */
	public static void load(String path, boolean overrideConfiguration) throws Exception {				
		new CallConfParser().scan();
	    File file = new File(path);
		if (file.exists()) {
	        if(isConfigurationLoaded == false || overrideConfiguration == true){
	            URL url =  file.toURL();
	            new ConfigurationScanner().scan(url);
	            isConfigurationLoaded = true;
	        }
		}
	}
	
	/**
	 * A request qualifies when any configured value is strictly greater than its threshold; for
	 * example, duration 3200 passes against 3000 but 3000 does not. Each exceeded threshold's
	 * counter is bumped, so one request can count toward several thresholds.
	 */
	static boolean isRequestEligibleToSend(Request request) throws Exception{
		boolean canBeSend = false;
	    if(isConfigurationLoaded == false) {return false;}  
        Set<ConfVO> configuredRequestMap =  getConfigurationForRequest(request.getRequestType());
	    if(configuredRequestMap == null){
	        return false;
	    }
	    Map requestMap = request.asMap();
	    for(ConfVO confVO : configuredRequestMap){    
                Long value = confVO.getValue();
	            Integer key = confVO.getKey();
                Object tempValue = requestMap.get(key);
                // Values the request map lacks are skipped rather than treated as zero.
                if(tempValue == null){  
                    continue;
                }
                // Request values may be any Number type and are widened to long before comparing.
                Long requestValue = ((Number)tempValue).longValue();
                if(requestValue > value ) {
                    confVO.addCounter();
                    canBeSend = true;
                }
        }
		// Health-check URLs of web requests return before reaching the per-type totals, although
		// the threshold counters above were already incremented for them.
		if(request.getRequestType()==Request.requestType.WEB_REQUEST.ordinal()) {
			if(request.getURL().contains("/login/servercheck.jsp") || request.getURL().contains("/_app/health") ){
				return canBeSend;			
			}
		}
	    // Never null here: the configuration-set check above passed, and addInConfigurationMap
	    // always stores a RequestStats with each set.
	    RequestStats reqStats =  reqStatsHolder.get(request.getRequestType());
	    reqStats.addCounter(canBeSend);
	    return canBeSend;        
	}
	
	/**
	 * One threshold: a display name, a key into the request map, the limit, and a count of
	 * requests that exceeded it since the last drain.
	 */
	static class ConfVO{
		
		private String name;
		private Integer key;
		private Long value;
	    private AtomicInteger counter =  new AtomicInteger(0);
		
		public ConfVO(String name,Integer key,Long value){
			this.name = name;
		    this.key = key;
		    this.value = value;
		}
		
		public Integer getKey(){
			return key;
		}
				
		public Long getValue(){
			return value;
		}
		public String getName(){
			return name;
		}
		
		public String toString(){
			return "Name:"+name+",Key:"+key+",Value:"+value;
		}
		
		void addCounter(){
		    counter.incrementAndGet();
		}
		
		/**
		 * Reads and zeroes the count in one atomic step, so increments that race with a drain are
		 * not lost.
		 */
		Integer getAndResetCounter(){
		    return counter.getAndSet(0);
		}
		
	}
	
	/**
	 * Drains the counters of each configured type, stamping all points with one timestamp. Each
	 * threshold with hits becomes a percentage point with the sent count as its base. Each type
	 * also gets sums of requests sent and of total requests.
	 */
	public static void addReqStats(){
	    Long currentTime = System.currentTimeMillis();
	    for(Integer reqType : configurationMap.keySet()){
	      RequestStats reqStats = reqStatsHolder.get(reqType);
	      Integer totalReqSentToMI = reqStats.getTotalRequestSentToMiAndReset();
	      Integer totalReqs = reqStats.getTotalRequestsAndReset();

	      // Types with no requests since the last drain are skipped. Their threshold counters are
	      // not reset here and carry over.
	      if(totalReqs == 0){
	          continue;
	      }

	      Set<ConfVO> set = configurationMap.get(reqType);
	      for(ConfVO confVo : set){
	          int confNo = confVo.getAndResetCounter();
	          if(confNo == 0) {continue;}
	          // Caps hits at the sent count; for example, 12 hits with 10 requests sent reports
	          // 10, so the value never exceeds its base.
	          confNo = confNo>totalReqSentToMI?totalReqSentToMI:confNo;
	          ParamVO vo = new ParamVO("Service-Summary",confVo.getName(),"MITrafficStats",reqType+"",currentTime,confNo);
	          vo.setScope(ParamVO.Scope.SERVICE.ordinal());
	          vo.setCount(totalReqSentToMI);
	          TimeSeries.percentage(vo);
	      }
	      ParamVO vo1 = new ParamVO("Service-Summary",reqType+"","MITrafficStat","No. of Requests sent to MI",currentTime,totalReqSentToMI);
	      vo1.setScope(ParamVO.Scope.SERVICE.ordinal());
	      TimeSeries.sum(vo1);

	      ParamVO vo2 = new ParamVO("Service-Summary",reqType+"","MITrafficStat","Total Requests",currentTime,totalReqs);
	      vo2.setScope(ParamVO.Scope.SERVICE.ordinal());
	      TimeSeries.sum(vo2);
	    }
	    
	    
	}
	/**
	 * Per request type: every evaluated request, and those that qualified for sending.
	 */
	private static class RequestStats{
	    private AtomicInteger totalRequests =  new AtomicInteger(0);
	    private AtomicInteger totalRequestsSentToMi =  new AtomicInteger(0);
	    
	    void addCounter(boolean reqSent){
	        totalRequests.incrementAndGet();
	        if(reqSent){
	          totalRequestsSentToMi.incrementAndGet();
	        }
	    }
	    
	    public Integer getTotalRequestSentToMiAndReset(){
	        return totalRequestsSentToMi.getAndSet(0);
	    }
	    
	    public Integer getTotalRequestsAndReset(){
	        return totalRequests.getAndSet(0);
	    }
	   
	}
	
	/**
	 * Overwrites any existing config for the name, including the built-in defaults.
	 */
	static void addEventConfig(String eventName,Long clearEvent,Long repeatFreq,boolean clearOnRestart){
	    eventConfigMap.put(eventName, new EventHandler.EventConfig(eventName,clearEvent, repeatFreq,clearOnRestart));
    }

    /**
     * Keeps an existing event config unchanged; only unknown names get the given values.
     */
    static void addEventConfigIfAbsent(String eventName,Long clearEvent,Long repeatFreq,boolean clearOnRestart){
		EventHandler.EventConfig eventConfig = eventConfigMap.get(eventName);
		if(eventConfig==null) {
			addEventConfig(eventName,clearEvent,repeatFreq,clearOnRestart);
		}
	}
	
	/**
	 * The name must be configured (see hasEventConfig), because the looked-up config is used
	 * without a null check; the same holds for the two getters below.
	 */
	public static Long getEventRepeatFreq(String eventName) {
		EventHandler.EventConfig eventConfig = getEventConfig(eventName);
        return eventConfig.getRepeatFreq();
    }
	
	private static EventHandler.EventConfig getEventConfig(String eventName) {
        EventHandler.EventConfig eventConfig = eventConfigMap.get(eventName);
        return eventConfig;
	}
	public static boolean hasEventConfig(String eventName) {
		return eventConfigMap.containsKey(eventName);
	}

    public static Long getEventClearTime(String eventName) {
        EventHandler.EventConfig eventConfig = getEventConfig(eventName);
        return eventConfig.getClearEventTime();
    }

	public static boolean getClearEventOnRestart(String eventName) {
        EventHandler.EventConfig eventConfig = getEventConfig(eventName);
        return eventConfig.getClearOnRestart();
    }

}
