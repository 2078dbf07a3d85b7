/*
 * Records a connection made to an HTTP URL as its own Call, keeping the full URL with any query,
 * plus the host and port. start stamps the time, complete checks the call against the configured
 * connection-duration threshold, and asMap and loadValues carry only the URL beyond the base
 * fields.
 */
package com.zoho.instrument.http;

import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.InstrumentUtil;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;

import java.net.URL;
import java.util.Map;

/**
 * HTTPConnectionCall class is a type of {@link Call} which records the connection to an HTTP URL.
 * On completion it is checked against the configured connection call duration threshold.
 */
public class HTTPConnectionCall extends Call 
{
	
	private String url;
	private String hostName;
	private int port;
	
	public HTTPConnectionCall()
	{
		super();
		this.setCallType(ObjectMapper.getCodeForClass(HTTPConnectionCall.class));
	}
	
	/**
	 * Stores the wall-clock start, and when a request is active also sets the start as an offset
	 * from that request's start time.
	 */
	@Override
	public void start()
	{
		Request req=InstrumentManager.getCurrentRequest();
		this.startTime=System.currentTimeMillis();
		if(req!=null)
		{
			this.setStartTime(startTime-req.getStartTime());
		}
	}
	
	public static HTTPConnectionCall newInstance(URL url)
	{
		HTTPConnectionCall connectionCall=new HTTPConnectionCall();
		connectionCall.setURL(url.toString());
		connectionCall.hostName = url.getHost();
		connectionCall.port = url.getPort();
		connectionCall.addToDestSummary=false;
		return connectionCall;
	}
	
	public void setURL(String url)
	{
		this.url=url;
	}
	
	public String getURL()
	{
		return url;
	}
	
	/**
	 * The threshold is CONNECTION_CALL_DURATION from the constant map, or 0 when absent, applied
	 * after the base completion.
	 */
	public void complete()
	{
		super.complete();
    	int thresholdDuration= Configuration.getFromConstantMap(Configuration.Constants.CONNECTION_CALL_DURATION)==null? 0 : Configuration.getFromConstantMap(Configuration.Constants.CONNECTION_CALL_DURATION).intValue() ;
    	checkAndInstrument(thresholdDuration);
	}
	/**
	 * Class used to optimize memory when {@link HTTPConnectionCall} is pushed to server.
	 */
	static class HTTPConnectionCallMarshallerUtil
	{
		private static final Integer URL = 1;
	}
	public Map<Object, Object> asMap()
	{
		Map map = super.asMap();
		map.put(HTTPConnectionCallMarshallerUtil.URL, this.getURL());
		return map;
	}
	
	/**
	 * Unlike HTTPCall, an IP host gets :port and then may still get the path prefix if it is
	 * internal.
	 */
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
		}
		boolean isInternalCall=Handler.isInternalCall(hostName);
		String[] urlSplit=url.split(hostName);
		if(isInternalCall && urlSplit.length>1)
		{
			param+=HTTPCall.getURLPattern(urlSplit[1]);
		}
		return param;
	}
	/**
	 * A missing URL becomes "unknown"; hostName is not restored, so getDestination returns null
	 * for loaded calls.
	 */
	@SuppressWarnings("rawtypes")
	public void loadValues(Map map)
	{
		super.loadValues(map);
		this.setURL((map.get(HTTPConnectionCallMarshallerUtil.URL)==null)?"unknown":map.get(HTTPConnectionCallMarshallerUtil.URL).toString());
	}
}
