/*
 * Wraps one DNS lookup as a Call that holds the looked-up name, or the dotted address for reverse
 * lookups, plus a reverse-lookup flag. It converts to and from an integer-keyed map through asMap
 * and loadValues. Each name stored through setDomain is added to the current request's data-size
 * tally. The destination is reported as internal or external based on the stored name.
 */
package com.zoho.instrument.dns;

import com.zoho.instrument.Call;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;
import com.zoho.instrument.http.Handler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DNSCall extends Call{
	String domain;
	boolean isReverseLookup;
	private static Pattern internal = Pattern.compile(".*\\.(local)?vendor\\.example");
	/**
	 * Starts from the inherited payload keys and gains the domain key in the static block below,
	 * so isCompressable accepts the domain entry as well.
	 */
	private static Set<Integer> payLoadParams = new HashSet<Integer>(payLoadEntries);
	
	static {
		payLoadParams.add(DNSMarshallerUtil.DOMAIN);
	}
	
	public DNSCall(){
		setCallType(ObjectMapper.getCodeForClass(DNSCall.class));
	}
	
	public static DNSCall newInstance(){
		DNSCall call = new DNSCall();
		return call;
	}
	
	public void setDomain(String name){
		this.domain = name;
		// The size tally is only kept while a request is active; with no current request the name
		// is stored but not counted.
		Request req = InstrumentManager.getCurrentRequest();
		if(req == null){
			return;
		}
		req.currentDataSize = req.currentDataSize + name.length();
	}
	
	public void setReverseLookup(boolean bool){
		isReverseLookup = bool;
	}
	
	public boolean isReverseLookup(){
		return isReverseLookup;
	}
	
	public String getDomain(){
		return domain;
	}
	
	public void setIP(byte [] address){
		StringBuilder builder = new StringBuilder();
		if(address.length==0){
			return;
		}
		appendInBuilder(address[0],builder);
		for(int i=1;i <address.length;i++){
			builder.append(".");
			appendInBuilder(address[i],builder);
		}
		String ip = builder.toString();
		setDomain(ip);
	}
	private void appendInBuilder(byte b, StringBuilder builder) {
		// Masking undoes Java's signed bytes, so a stored -64 is written as 192 instead of -64.
		int i = b & 0xFF;
		builder.append(i);
	}

	@Override
	public boolean isCompressable(Object key) {
		return payLoadParams.contains(key);
	}
	
	public String toString(){
		return "domain name is : "+ getDomain() +" time taken is : "+ getDuration();
	}

	@Override
	public String getDestination() {
		if(Handler.isInternalCall(domain)){
			return "Internal";
		}else{
			return "External";
		}
	}
	
	static class DNSMarshallerUtil{
		/**
		 * Integer keys used in the asMap and loadValues maps; both methods must use the same key
		 * for each field.
		 */
		static final Integer DOMAIN = 1;
		static final Integer IS_REVERSE_LOOKUP = 2;
	}
	
	public void loadValues(Map map) {
		super.loadValues(map);
		this.setDomain((String) map.get(DNSMarshallerUtil.DOMAIN));
		this.setReverseLookup(getAsBoolean(map, DNSMarshallerUtil.IS_REVERSE_LOOKUP, false));
	}
	
	public Map<Object, Object> asMap() {
		Map<Object, Object> map = super.asMap();
		map.put(DNSMarshallerUtil.DOMAIN, this.getDomain());
		map.put(DNSMarshallerUtil.IS_REVERSE_LOOKUP, this.isReverseLookup());
		return map;
	}
}
