/*
 * Collects per-URL metrics for one time window and acts as a Delayed element that becomes due 65
 * seconds after the window, or after the current rounded minute if that is earlier. It then
 * serializes itself as a table of distinct destinations followed by one record per URL that refers
 * to those destinations by short id.
 */
package com.zoho.instrument;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

class ServerMetrics implements Delayed, MetricsSerializer{

	private ConcurrentHashMap<String, URLMetrics> urlMap = new ConcurrentHashMap<String, URLMetrics>();
	private long timeWindow ;
	private long delay ;
	private static Logger logger = Logger.getLogger(ServerMetrics.class.getName());
	
	public void setDelayTime(long timeWindow)
	{
		this.timeWindow = timeWindow ;
		long currentTime = DateUtil.getRoundOffMinute(System.currentTimeMillis());
		// Example: for a window of 60000 with the rounded current minute at 180000, the delay
		// target is 125000, which is already due. For a window at or after the current minute, the
		// target is the current minute plus 65000.
		delay = currentTime > this.timeWindow ? this.timeWindow + 65000L : currentTime + 65000L;
	}

	public long getDelay(TimeUnit unit)
	{
		long diff = delay - System.currentTimeMillis(); 
		return unit.convert(diff, TimeUnit.MILLISECONDS);
	}

	public int compareTo(Delayed obj)
	{
		ServerMetrics object = (ServerMetrics) obj;
		// The long difference is cast to int for ordering.
		return (int)(delay - object.delay);
	}
	/**
	 * If two threads race to create the same URL, putIfAbsent keeps the first one, and the loser
	 * returns the winner's object so all callers share one URLMetrics per URL.
	 */
	public URLMetrics addInUrlMap(String url, String sourceIp, int reqType)
	{
		URLMetrics oldUrlMetrics= urlMap.get(url);
		if(oldUrlMetrics == null)
		{
			URLMetrics newUrlMetrics =  new URLMetrics(url, sourceIp, reqType);
			oldUrlMetrics= urlMap.putIfAbsent(url, newUrlMetrics);
			oldUrlMetrics = oldUrlMetrics == null ? newUrlMetrics : oldUrlMetrics ;
		
		}
		return oldUrlMetrics ; 
	}
	
	
	public ConcurrentHashMap<String, URLMetrics> getUrlMap()
	{
		return urlMap;
	}
	
	public Long getTimeWindow()
	{
		return timeWindow;
	}
	
	
	/**
	 * Writes the object type tag and then format version 2.
	 */
	public void writeObjTypeAndVersion(DataOutputStream dout) throws Exception{
		dout.writeShort(MarshallerV1.SERVERMETRICS.shortValue());
		dout.writeShort(2);
	}
	/**
	 * Layout: window as long, destination count as short, then for each destination its id, IP as
	 * UTF and call type, then the URL count as short and each URL's record. Ids are assigned 0, 1,
	 * 2, ... in set iteration order, and destVsId lets each URL write those ids instead of
	 * repeating the destinations.
	 */
	public void write(DataOutputStream dout) throws Exception
	{
		HashSet<Destination> destSet = new HashSet<Destination>();
		HashMap<Destination, Short> destVsId = new HashMap<Destination, Short>();
		ConcurrentHashMap<String, URLMetrics> urlMap = getUrlMap();
		for(String url : urlMap.keySet())
		{
			destSet.addAll(urlMap.get(url).getDestinations());
		}
		Iterator<Destination> itr = destSet.iterator();
		short destId = 0;

		dout.writeLong(getTimeWindow());
		dout.writeShort(((short)destSet.size()));
		while(itr.hasNext())
		{
			Destination destination = itr.next();
			destVsId.put(destination,destId);
			dout.writeShort(destId);
			destId++;
			dout.writeUTF(destination.getIp());
			dout.writeShort(destination.getCallType());
		}
		short urlCount = (short) urlMap.mappingCount();
		dout.writeShort(urlCount);
		for(String url : urlMap.keySet())
		{
			urlMap.get(url).writeToStream(dout, destVsId);
		}
	}
}
