/*
 * Accumulates statistics for one URL, request type and source IP. It keeps request counters in a
 * StatsArray, a response-time histogram in 100 ms buckets, counts per call type and issue id, and
 * a StatsArray per destination. modifyUrlParameters takes a finished request and
 * modifyDestParameters takes each outgoing call. Per-key counters are created with get followed by
 * putIfAbsent, so concurrent callers end up sharing one counter. writeToStream serialises
 * everything in a fixed order.
 */
package com.zoho.instrument;

import java.io.DataOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;
import java.util.logging.Logger;

public class URLMetrics {
	
	// url     => request to metric being computed
	// sourceIp => server ip from which this request at a particular site was received.
	private String url;
	//url type
	private int requestType;
	private String sourceIp = "";
	/**
	 * Its slots are addressed by the UrlConst indices.
	 */
	private StatsArray urlData = new StatsArray(3, 2, 1);
	
	// count of each type of issue of URL	
	private ConcurrentHashMap<Issue, LongAdder> issueVsCount = new ConcurrentHashMap<Issue, LongAdder>();
	
	// histogram for a particular URL
	private ConcurrentHashMap<Short, LongAdder> histogramMap = new ConcurrentHashMap<Short, LongAdder>();
	
	// Destination applications      => Stats
	private ConcurrentHashMap<Destination, StatsArray> destStats = new ConcurrentHashMap<Destination, StatsArray>();
	
	private static Logger logger = Logger.getLogger(URLMetrics.class.getName());
	
	
	public URLMetrics(String url, String sourceIp, int reqType ){
		this.url = url;
		this.sourceIp = sourceIp;
		this.requestType = reqType;
	}
	
	public void modifyUrlParameters(Request request)
	{
		modifyUrlData(request);
		modifyHistogramMap(request);
		
		Collection<IssueArray> collectionOfIssueArrays = request.raiseIssue();
		modifyIssueFreqMap(collectionOfIssueArrays);
	}
	
	public void modifyDestParameters(Call call, Destination destination, boolean isNewDest)
	{
		StatsArray array = addInDestStatsMap(destination);
		modifyDestData(array, call, isNewDest);
	}
	
	private void modifyUrlData(Request request)
	{
		urlData.add(UrlConst.TOTAL_REQUESTS,  1L);
        boolean isSecurityFailure = request.isSecurityFailure();
        // A security failure is counted only in its own counter and not as a failed request, so
        // the two counters never overlap.
        if(request.getISFailed() == 1 && !isSecurityFailure) //ONLY UNHANDLED EXCEPTION - MUST CHECK FOR UNHANDLED EXCEPTION HERE
        {
        	urlData.add(UrlConst.FAILED_REQUESTS, 1L);
        }
        
        if(isSecurityFailure) //SECURITY FAIL REQUEST
        {
        	urlData.add(UrlConst.SECURITY_FAILED_REQUEST, 1L);
        }
        urlData.add(UrlConst.RX,  request.getBytesIn());
        urlData.add(UrlConst.TX, request.getBytesOut());
        urlData.add(UrlConst.RESPONSE_TIME, request.getDuration());
	}
	
	private void modifyHistogramMap(Request request)
	{
		long newResponseTime = request.getDuration();
		// Each bucket spans 100 ms, so 250 ms goes to bucket 2 and 99 ms to bucket 0. Durations of
		// 3,276,800 ms or more exceed the short range and wrap.
		short timeWindow = (short)(newResponseTime / 100);
		LongAdder oldOccurances = histogramMap.get(timeWindow);
		if(oldOccurances==null)
		{
			LongAdder newOccurances = new LongAdder();
			oldOccurances = histogramMap.putIfAbsent(timeWindow, newOccurances);
			// If another thread inserted first, its adder is used so that no increment is lost.
			oldOccurances = (oldOccurances==null) ? newOccurances : oldOccurances;
		}
		oldOccurances.add(1L);
	}
	
	private void modifyIssueFreqMap(Collection<IssueArray> collectionOfIssueArrays)
	{
		for(IssueArray issueArray: collectionOfIssueArrays)
		{
			short callType = issueArray.getCallTypeOfIssues();
			short[] issues = issueArray.getIssues(); 
			// Only the first getTotalIssues entries of the issues array are read.
			for(int i=0; i<issueArray.getTotalIssues(); i++)
			{
				Issue issueObj =  new Issue(callType, issues[i]); 
				LongAdder oldOccurances = issueVsCount.get(issueObj);
				if(oldOccurances==null)
				{
					LongAdder newOccurances = new LongAdder();
					oldOccurances = issueVsCount.putIfAbsent(issueObj, newOccurances);
					oldOccurances = (oldOccurances==null) ? newOccurances : oldOccurances;
				}
				oldOccurances.add(1L);
			}
		}
	}
	
	private StatsArray addInDestStatsMap(Destination destination)
	{
		StatsArray oldArray = destStats.get(destination);
		
		if(oldArray==null)
		{
			StatsArray newArray = new StatsArray(3,2,1);
			oldArray = destStats.putIfAbsent(destination,  newArray);
			oldArray = (oldArray==null) ? newArray : oldArray;
		}
		return oldArray;
	}
	
	private void modifyDestData(StatsArray array, Call call, boolean isNewDest)
	{
		// TOTAL_REQUESTS counts a request once per destination, when the caller flags it as new.
		// TOTAL_CALLS counts every call.
		if(isNewDest)
		{
			array.add(DestConst.TOTAL_REQUESTS, 1L);
		}
		array.add(DestConst.TOTAL_CALLS, 1L);
		if(call.getISFailed()==1)
		{
			array.add(DestConst.FAILED_CALLS, 1L);
		}
		array.add(DestConst.RX, call.getRx());
		array.add(DestConst.TX, call.getTx());
		array.add(DestConst.CALL_RESPONSE_TIME, call.getDuration());
	}
	
	public ConcurrentHashMap.KeySetView<Destination , StatsArray> getDestinations()
	{
		return destStats.keySet();
	}
	
	/**
	 * Slot indices into each destination's StatsArray.
	 */
	public static class DestConst
	{
		static final Integer TOTAL_REQUESTS = 0;
		static final Integer TOTAL_CALLS = 1;
		static final Integer FAILED_CALLS  = 2;
		static final Integer RX = 3;
		static final Integer TX = 4;
		static final Integer CALL_RESPONSE_TIME = 5;
	}
	
	static class UrlConst
	{
		static final Integer TOTAL_REQUESTS = 0;
		static final Integer FAILED_REQUESTS =1;
		static final Integer SECURITY_FAILED_REQUEST = 2;
		static final Integer RX = 3;
		static final Integer TX = 4;
		static final Integer RESPONSE_TIME = 5;
	}
	
	public void writeToStream(DataOutputStream  dout, HashMap<Destination, Short> destVsId) throws Exception
	{
		dout.writeUTF(this.url);
		dout.writeInt(this.requestType);
		dout.writeUTF(this.sourceIp);
		
		urlData.writeToStream(dout);
		
		// The write order is url, type, ip, URL stats, then issue triples, histogram pairs, and
		// destination id with its stats. Counts and values are narrowed to short.
		short issueCount = (short)issueVsCount.mappingCount();
		dout.writeShort(issueCount);
		for(Issue issue : issueVsCount.keySet()) {
			dout.writeShort(issue.getCallType());
			dout.writeShort(issue.getIssueId());
			short value = (short)issueVsCount.get(issue).longValue();
			dout.writeShort(value);
		}
		
		short count = (short)histogramMap.mappingCount();
		dout.writeShort(count);
		for(short k : histogramMap.keySet())
		{
			dout.writeShort(k);
			short value = (short)histogramMap.get(k).longValue();
			dout.writeShort(value);
		}
		
		
		
		short destStatsCount = (short)destStats.mappingCount();
		dout.writeShort(destStatsCount);
		
		for(Destination destination : destStats.keySet()) {
			
			// destVsId must hold every destination, because unboxing a missing id throws
			// NullPointerException.
			dout.writeShort(destVsId.get(destination));
			
			destStats.get(destination).writeToStream(dout);
		}
	}
	
	public String getUrl(){
		return url;
	}
}
