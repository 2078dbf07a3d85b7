/*
 * Buffers time-series samples per metric holder, rounding each sample's time down to the start of
 * its local minute and merging equal ParamVOs by their policy. A static timer starts when the
 * class loads and runs every 60 seconds. On each run it takes, for every registered holder, the
 * entries from minutes that have already ended, wraps them in a TSDataContent and passes it to
 * that holder's addMetrics. The same timer also runs ManagementMetrics. asMap and getObject
 * convert a ParamVO to and from an integer-keyed map.
 */
package com.zoho.instrument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TSHandler {
	
	private static Logger logger = Logger.getLogger(TSHandler.class.getName());
	/**
	 * getInstance fills this with putIfAbsent, so each holder ends up with a single handler that
	 * every caller shares.
	 */
	private static ConcurrentHashMap<MetricHolder, TSHandler> metricMap = new ConcurrentHashMap<>(); 					//MetricHolder vs TSHandler
	/**
	 * Maps each ParamVO to itself, so an incoming equal sample can find the stored instance and
	 * merge its value into it.
	 */
	private ConcurrentHashMap<ParamVO, ParamVO> tsMap = new ConcurrentHashMap<>(); 										//tsMap for storing ParamVO objects that will get added in TimeSeries.
	private static Timer timer = null;
	
	static
	{
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				if(!metricMap.isEmpty())
				{
					for(MetricHolder holder:metricMap.keySet())
					{
						TSHandler handler = metricMap.get(holder);
						Set<ParamVO> set = handler.getSet();
						
						// getSet has already removed these entries from tsMap, so if addMetrics
						// throws, the drained set is only logged and not put back. Other holders
						// are still processed.
						if(!set.isEmpty()) {
							TSDataContent content = new TSDataContent(set);
							try {
								holder.addMetrics(content);
							} catch (Exception e) {
								logger.log(Level.SEVERE, "Exception while sending TimeSeries metrics"+e);
							}
						}
					}
				}
			}			
		};
		
		timer = new Timer();
		// The first run is immediate, and later runs follow every 60,000 ms.
		timer.schedule(task, 0, 60000);
		// A configured value of 0 falls back to 5,000 ms. ManagementMetrics first runs after one
		// minute.
		long tomcatMetricPollInterval = (Configuration.getFromConstantMap(Configuration.Constants.TOMCAT_METRIC_POLL_INTERVAL).intValue() == 0) ? 5000 : Configuration.getFromConstantMap(Configuration.Constants.TOMCAT_METRIC_POLL_INTERVAL).intValue();
		timer.schedule(new ManagementMetrics(), 60000, tomcatMetricPollInterval);
	}
	
	/**
	 * Floors the current time to its local-minute boundary and returns it in epoch millis. For
	 * example, offset 19,800,000 and now 1,000,030,000 give 1,019,830,000, which floors to
	 * 1,019,820,000; subtracting the offset gives 1,000,020,000.
	 */
	private static long getLastRoundOffMinute()
	{
		long time  = System.currentTimeMillis();
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		time = ((time + offset) / (60 * 1000) ) * 60 * 1000  - (offset);
		return time;
	}
	
	/**
	 * Returns the time left until 65 s past the start of the current minute. Because now lies
	 * within that minute, the result falls in the range (5,000, 65,000] ms.
	 */
	private static long getDelayTime()
	{
		return getLastRoundOffMinute() + 65000 - System.currentTimeMillis();
	}
	
	private TSHandler()
	{
	}
	
	/**
	 * Returns null when the type has no holder. If two threads race, the handler that putIfAbsent
	 * stored first wins and the other new instance is dropped.
	 */
	static TSHandler getInstance(MetricHolder.MetricHolderType type)
	{
		MetricHolder holder = MetricHolder.getHolder(type);
		if(holder==null)
		{
			return null;
		}
		TSHandler newHandler = new TSHandler();
		TSHandler handler = metricMap.putIfAbsent(holder, newHandler);
		if(handler!=null)
		{
			return handler;
		}
		return newHandler;
	}
	
	private Set<ParamVO> getSet()
	{
		Set<ParamVO> set = new HashSet<>();
		for(ParamVO vo : tsMap.keySet())
		{
			// Only entries from minutes strictly before the current one are taken, so the current
			// minute keeps accumulating.
			if(vo.getTime() < getLastRoundOffMinute()) //if the paramVO object corresponds to the last minute
			{
				set.add(tsMap.remove(vo));			   //remove that minute's paramVo object and add it to set
			}
		}
		return set;
	}
	
	/**
	 * Changes the caller's vo in place, rounding its time to the local-minute start so that
	 * samples from the same minute can collide in tsMap.
	 */
	void addParamValue(ParamVO vo)
	{
		long time = vo.getTime();
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		time = ((time + offset) / (60 * 1000) ) * 60 * 1000  - (offset);
		vo.setTime(time);
		
		// The first sample for a key is stored as is. Later ones are merged into it: MAX and MIN
		// keep the extreme value, and any other policy adds the value together with its count.
		ParamVO vo1 = tsMap.putIfAbsent(vo, vo);
		if(vo1!=null)
		{
			if(vo1.policy == ParamVO.Policy.MAX)
			{
				vo1.maxOfValue(vo.getValue());
			}
			else if(vo1.policy == ParamVO.Policy.MIN)
			{
				vo1.minOfValue(vo.getValue());
			}
			else
			{
				vo1.addValue(vo.getValue(),vo.getCount());
			}
		}
	}
	
	public static Map<Integer, Object> asMap(ParamVO vo)
	{
		Map<Integer, Object> map = new HashMap<>();
		map.put(TimeSeriesMarshallerUtil.MODULE_NAME, vo.getModuleName());
		map.put(TimeSeriesMarshallerUtil.PARAM_NAME, vo.getParam());
		map.put(TimeSeriesMarshallerUtil.ENTITY, vo.getEntity());
		map.put(TimeSeriesMarshallerUtil.CATEGORY, vo.getCategory());
		map.put(TimeSeriesMarshallerUtil.TIME, vo.getTime());
		map.put(TimeSeriesMarshallerUtil.VALUE, vo.getValue());
		map.put(TimeSeriesMarshallerUtil.COUNT, vo.getCount());
		map.put(TimeSeriesMarshallerUtil.POLICY, vo.getPolicy());
		map.put(TimeSeriesMarshallerUtil.ADDINSERVICESUMMARY, vo.getAddInServiceSummary());
		map.put(TimeSeriesMarshallerUtil.SCOPE, vo.getScope());
		return map;
	}
	
	/**
	 * Keys that are missing default to null, 0 or false. Values are parsed from toString, so a
	 * non-numeric string throws NumberFormatException.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static ParamVO getObject(Map map) throws Exception
	{
		ParamVO vo = new ParamVO( (map.get(TimeSeriesMarshallerUtil.MODULE_NAME)==null)? null : map.get(TimeSeriesMarshallerUtil.MODULE_NAME).toString(),
				(map.get(TimeSeriesMarshallerUtil.PARAM_NAME)==null)? null : map.get(TimeSeriesMarshallerUtil.PARAM_NAME).toString(),
				(map.get(TimeSeriesMarshallerUtil.ENTITY)==null)? null : map.get(TimeSeriesMarshallerUtil.ENTITY).toString(),
				(map.get(TimeSeriesMarshallerUtil.CATEGORY)==null)? null : map.get(TimeSeriesMarshallerUtil.CATEGORY).toString(),
				(map.get(TimeSeriesMarshallerUtil.TIME)==null)? 0 : Long.valueOf(map.get(TimeSeriesMarshallerUtil.TIME).toString()),
				(map.get(TimeSeriesMarshallerUtil.VALUE)==null)? 0 : Double.valueOf(map.get(TimeSeriesMarshallerUtil.VALUE).toString())
				);
		
		vo.setCount((map.get(TimeSeriesMarshallerUtil.COUNT) == null) ? 0 : Integer.valueOf(map.get(TimeSeriesMarshallerUtil.COUNT).toString()));
		vo.setPolicy((map.get(TimeSeriesMarshallerUtil.POLICY) == null) ? 0 : Integer.valueOf(map.get(TimeSeriesMarshallerUtil.POLICY).toString()));
		vo.setAddInServiceSummary((map.get(TimeSeriesMarshallerUtil.ADDINSERVICESUMMARY) == null) ? false : Boolean.valueOf(map.get(TimeSeriesMarshallerUtil.ADDINSERVICESUMMARY).toString()));
		vo.setScope((map.get(TimeSeriesMarshallerUtil.SCOPE) == null) ? 0 : Integer.valueOf(map.get(TimeSeriesMarshallerUtil.SCOPE).toString()));
		return vo;
	}
	
	/**
	 * asMap and getObject both use these keys, so the two stay in step.
	 */
	static class TimeSeriesMarshallerUtil {
		
		private static final Integer MODULE_NAME  = 1;
		private static final Integer PARAM_NAME   = 2;
		private static final Integer ENTITY = 3;
		private static final Integer CATEGORY = 4;
		private static final Integer TIME     = 5;
		private static final Integer VALUE    = 6;
		private static final Integer COUNT	  = 7;
		private static final Integer POLICY = 8;
		private static final Integer ADDINSERVICESUMMARY = 9;
		private static final Integer SCOPE = 10;
	}	
	
	/**
	 * The timer builds this with port left at its default of 0.
	 */
	public static class TSDataContent
	{
		private Set<ParamVO> tsSet;
		private int port = 0;
		public TSDataContent(Set<ParamVO> set) {
			tsSet=set;
		}
		public Set<ParamVO> getTsSet() {
			return tsSet;
		}
		public void setTsSet(Set<ParamVO> tsSet) {
			this.tsSet = tsSet;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
		
	}

	public static Timer getTimer()
	{
		return timer;
	}
}
