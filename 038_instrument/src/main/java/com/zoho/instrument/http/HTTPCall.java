/*
 * Records one outbound HTTP request as a Call: the URL without its query, host and port, bytes
 * received and sent, status, timeouts, chunking, content length and connect time. Stream wrappers
 * add byte counts, set the status and complete the call. asMap and loadValues carry the fields in
 * a map keyed by the small integers in HTTPMarshallerUtil. getDestination builds the destination
 * key from host, port and, for internal hosts, a short path prefix.
 */
package com.zoho.instrument.http;

import com.zoho.instrument.ArrayWrapper;
import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.InstrumentUtil;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;

import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * HTTPCall class is a type of {@link Call} which will track the number of bytes received and transmitted,
 * time consumed, etc for an HTTP request.
 */
public class HTTPCall extends Call
{

	/**
	 * Keys whose values may be compressed: the inherited payload keys plus the URL key, which the
	 * static block below adds; isCompressable checks membership in this set.
	 */
	private static Set<Integer>payLoadParams=new HashSet<Integer>(Call.payLoadEntries);
	private static Logger logger=Logger.getLogger(HTTPCall.class.getName()); 
	String hostName;
	String url;
	int port;
	int rx;
	int tx;
	int readTimeout;
	int connectionTimeout;
	int status;
	int chunkSize;
	/**
	 * -1 marks an unknown length; updateValuesInArray counts a call in slot 9 only while this
	 * stays at or below -1 and chunkSize is not positive.
	 */
	int contentLength=-1;
	boolean isChunked;
	private URL urlObject;
	long connectTime;
	
	static
	{
		payLoadParams.add(HTTPMarshallerUtil.URL);
	}
	
	public HTTPCall()
	{
		super();
		this.setCallType(ObjectMapper.getCodeForClass(HTTPCall.class));
		super.addToDestSummary=false;
	}
	
	/**
	 * Host and port come from the URL object, and getPort gives -1 when the URL names no port;
	 * setURL strips the query and adds to the current request's data size.
	 */
	public static HTTPCall newInstance(URL url)
	{
		String _url=url.toString();
		HTTPCall call=new HTTPCall();
		call.urlObject=url;
		call.setURL(_url);
		call.hostName = url.getHost();
		call.port = url.getPort();
		call.addToDestSummary=false;
		return call;
	}
	
	public int getRX()
	{
		return this.rx;
	}
	
	public URL getURLObject()
	{
		return this.urlObject;
	}
	
	public void addRX(int rx)
	{
		int oldRx=getRX();
		this.rx=oldRx+rx;
	}
	
	public int getTX()
	{
		return this.tx;
	}
	
	public void addTX(int tx)
	{
		int oldTx=getTX();
		this.tx=tx+oldTx;
	}
	
	public int getReadTimeout()
	{
		return this.readTimeout;
	}
	
	public int getConnectionTimeout()
	{
		return this.connectionTimeout;
	}
	
	public void setReadTimeout(int timeout)
	{
		this.readTimeout=timeout;
	}
	
	public void setConnectionTimeout(int timeout)
	{
		this.connectionTimeout=timeout;
	}
	
	public String getURL()
	{
		return url;
	}
	
	public void setURLAndHost(String url) throws Exception
	{
		setURL(url);
		setHost(url);
	}
	
	public void setHost(String url) throws Exception
	{
		URL urlObject = new URL(url);
		hostName = urlObject.getHost();
		port = urlObject.getPort();
	}
	
	public void setURL(String url)
	{
		this.url=url.split("[?]", 2)[0];
		Request req=InstrumentManager.getCurrentRequest();
		if(req==null)
		{
			return;
		}
		req.currentDataSize+=this.url.length();
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void setStatus(int status)
	{
		this.status=status;
	}
	
	public boolean isChunked()
	{
		return isChunked;
	}
	
	public void setChunked(boolean isChunked)
	{
		this.isChunked=isChunked;
	}
	
	public int getContentLength()
	{
		return contentLength;
	}
	
	public void setChunkSize(int chunkSize)
	{
		this.chunkSize=chunkSize;
	}
	
	public int getChunkSize()
	{
		return chunkSize;
	}
	
	public void setConnectTime(long time)
	{
		this.connectTime=time;
	}
	
	public long getConnectTime()
	{
		return this.connectTime;
	}
	
	public void setContentLength(int contentLength)
	{
		this.contentLength=contentLength;
	}
	
	@Override
	public boolean isCompressable(Object key)
	{
		return payLoadParams.contains(key);
	}
	
	public String toString()
	{
		return "URL : "+getURL()+" Transferred: "+getTX()+" bytes"+" Received: "+getRX()+" bytes Completed: "+getISCompleted()+" status : "+getStatus();
	}
	
	@Override
	protected String getDestination()
	{
		if(url==null || hostName==null)
		{
			return null;
		}
		String param=hostName;
		if(InstrumentUtil.checkIsIP(param))
		{
			param=param+":"+port;
			return param;
		}
		boolean isInternalCall=Handler.isInternalCall(hostName);
		String[] urlSplit=url.split(hostName);
		if(isInternalCall && urlSplit.length>1)
		{
			param+=getURLPattern(urlSplit[1]);
		}
		return param;
	}
	
	/**
	 * Returns the text up to and including the second '/' found after index 0, after dropping any
	 * query. "/api/v1/users" gives "/api/v1/"; "/a" finds none and gives "/"; an empty string
	 * gives "". HTTPConnectionCall passes URLs that still carry their query.
	 */
	static String getURLPattern(String urlPattern)
	{
		urlPattern=urlPattern.split("[?]")[0];
		if(urlPattern.length()==0)
		{
			return "";
		}
		int endIndex=0;
		for(int i=0;i<2;i++)
		{	
			int index=urlPattern.indexOf("/",endIndex+1);
			if(index==-1)
			{
				break;
			}
			endIndex=index;
		}
		return urlPattern.substring(0,endIndex+1);
	}
	
	/**
	 * When Configuration says this status, URL and host should be ignored, the call completes as
	 * if no error occurred; otherwise the throwable is recorded. The stream wrappers set the
	 * status just before calling this.
	 */
	public void complete(Throwable th)
	{
		boolean ignoreFailure = Configuration.shouldUrlBeIgnored(this.status, this.getURL(), this.hostName);
		if(ignoreFailure)
		{
			complete();
		}
		else
		{
			super.complete(th);
		}
	}
	
	/**
	 * Slots 0-2 keep maxima of received bytes, sent bytes and duration, slots 3-5 their sums, slot
	 * 6 the call count, slot 7 failures and slot 8 successes.
	 */
	protected void updateValuesInArray(ArrayWrapper stats)
	{
		stats.setMax(0, this.getRx());
		stats.setMax(1, this.getTx());
		stats.setMax(2, this.getDuration());
		stats.add(3, this.getRx());
		stats.add(4, this.getTx());
		stats.add(5, this.getDuration());
		stats.add(6, 1);
		stats.add(7, this.getISFailed());
		stats.add(8, this.getISFailed()==1?0:1);
		if(this.chunkSize <= 0 && this.contentLength <= -1) {
		stats.add(9, 1);
		//calls whose content length is unknown are counted separately
		}
	}
	
	@Override
	public Map<Object, Object> asMap()
	{
		Map<Object , Object> map=super.asMap();
		map.put(HTTPMarshallerUtil.RX, this.getRX());
		map.put(HTTPMarshallerUtil.TX, this.getTX());
		map.put(HTTPMarshallerUtil.STATUS, this.getStatus());
		map.put(HTTPMarshallerUtil.URL, this.getURL());
		map.put(HTTPMarshallerUtil.READ_TIME_OUT, this.getReadTimeout());
		map.put(HTTPMarshallerUtil.CONNECTION_TIME_OUT, this.getConnectionTimeout());
		map.put(HTTPMarshallerUtil.IS_CHUNKED, this.isChunked());
		map.put(HTTPMarshallerUtil.CONTENT_LENGTH, this.getContentLength());
		map.put(HTTPMarshallerUtil.CHUNK_SIZE, this.getChunkSize());
		map.put(HTTPMarshallerUtil.CONNECT_TIME, this.getConnectTime());
		return map;
	}
	
	/**
	 * Class used to optimize memory when {@link HTTPCall} is pushed to server.
	 */
	static class HTTPMarshallerUtil
	{
		static final Integer RX = 1;
		static final Integer TX = 2;
		static final Integer STATUS = 3;
		static final Integer URL = 4;
		static final Integer READ_TIME_OUT=5;
		static final Integer CONNECTION_TIME_OUT=6;
		static final Integer IS_CHUNKED=7;
		static final Integer CONTENT_LENGTH=8;
		static final Integer CHUNK_SIZE=9;
		static final Integer CONNECT_TIME=10;
	}
	
	/**
	 * TX and RX are added to the current counts rather than replacing them. Missing values fall
	 * back to -1, false or 0; hostName and port are not restored.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void loadValues(Map map)
	{
		super.loadValues(map);
		this.addTX(getAsInt(map,HTTPMarshallerUtil.TX,0));
		this.addRX(getAsInt(map,HTTPMarshallerUtil.RX,0));
		this.setStatus(getAsInt(map,HTTPMarshallerUtil.STATUS,-1));
		this.setURL((String) (map.get(HTTPMarshallerUtil.URL)));
		this.setReadTimeout(getAsInt(map, HTTPMarshallerUtil.READ_TIME_OUT,-1));
		this.setConnectionTimeout(getAsInt(map, HTTPMarshallerUtil.CONNECTION_TIME_OUT, -1));
		this.setChunked(getAsBoolean(map, HTTPMarshallerUtil.IS_CHUNKED, false));
		this.setContentLength(getAsInt(map,HTTPMarshallerUtil.CONTENT_LENGTH,-1));
		this.setChunkSize(getAsInt(map,HTTPMarshallerUtil.CHUNK_SIZE,-1));
		this.setConnectTime(getAsLong(map, HTTPMarshallerUtil.CONNECT_TIME, -1));
	}
}
