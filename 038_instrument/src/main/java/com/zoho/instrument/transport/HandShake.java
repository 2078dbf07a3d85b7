/*
 * HandShake asks an InventoryServlet on the given domain where each metric type should be sent. It
 * sends this client's ip, port and request type as request headers and reads the answers from the
 * response headers, not from the body. Results are cached per MetricHolderType in requestConf and
 * refetched at most once every 15 seconds. A request type of "mi" fills REQUEST, QUERY, LINE,
 * HISTOGRAM, SERVERMETRICS and PACKETLOSS; "mics" fills only FEATURE_TRACKER.
 */
package com.zoho.instrument.transport;

import com.zoho.instrument.MetricHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HandShake {

	private String domain;

	/**
	 * Each value map has the keys remote-ip, remote-port and excp. LINE, HISTOGRAM and
	 * SERVERMETRICS share one map instance.
	 */
	private Map <MetricHolder.MetricHolderType , Map<String, String>> requestConf = new HashMap <MetricHolder.MetricHolderType , Map<String, String>>();

	/**
	 * Starts at 0, so the first call always fetches, because the current time minus 0 far exceeds
	 * 15000.
	 */
	private long refreshTime;

	private static int connect_timeout = 5000;

	private String requestType;
	
	private String port;
	
	private String ip;
	
	public HandShake(String domain, String type, String ip, String port) {
		this.domain 		= domain;
		this.requestType   	= type;
		this.port         	= port;
		this.ip         	= ip;
	}

	public String getUrl(){
		String mi_url = "http://" + domain + "/InventoryServlet";
		return mi_url;
	}
	
    /**
     * Synchronized on this, so concurrent callers wait and at most one fetch happens per 15-second
     * window. For example, after a fetch at t=100000, a call at t=110000 returns at once. If the
     * request throws, refreshTime is not updated, so the next call tries again right away while
     * earlier entries stay in place.
     */
    private void getConfFromMI() throws Exception {
		synchronized (this){
			if ((System.currentTimeMillis() - refreshTime) < 15000) {
				return;
			}

			String mi_url = getUrl();
			URL url = new URL(mi_url);
			InputStream in = null;
			HttpURLConnection con = null;

			try {
				con = getConnection(url);
				in = con.getInputStream();
				// With any other request type the request is still made but nothing is stored. A
				// null requestType throws NullPointerException here.
				if (requestType.equals("mi")){
					String monitoring_server_ip          = con.getHeaderField("monitoring-server-ip");
					String monitoring_server_port        = con.getHeaderField("monitoring-server-port");
					String monitoring_server_ip_timeseries          = con.getHeaderField("monitoring-server-ip-timeseries");
                    String monitoring_server_port_timeseries        = con.getHeaderField("monitoring-server-port-timeseries");
					String send_query_ip = con.getHeaderField("monitoring-server-ip-query");
					String send_query_port = con.getHeaderField("monitoring-server-port-query");
					String send_packetloss_ip = con.getHeaderField("monitoring-server-ip-packetloss");
					String send_packetloss_port = con.getHeaderField("monitoring-server-port-packetloss");
					String excMsg = con.getHeaderField("excp");

					// A missing header gives a null value. TCPClient treats a null remote-ip as
					// "not in inventory" and reports the excp text, which every map shares.
					Map<String, String> map = getPropMap(monitoring_server_ip, monitoring_server_port, excMsg);
					requestConf.put(MetricHolder.MetricHolderType.REQUEST,map);

					map = getPropMap(send_query_ip, send_query_port, excMsg);
					requestConf.put(MetricHolder.MetricHolderType.QUERY,map);

					map = getPropMap(monitoring_server_ip_timeseries, monitoring_server_port_timeseries, excMsg);
					requestConf.put(MetricHolder.MetricHolderType.LINE,map);
					requestConf.put(MetricHolder.MetricHolderType.HISTOGRAM,map);
					requestConf.put(MetricHolder.MetricHolderType.SERVERMETRICS,map);

					map = getPropMap(send_packetloss_ip, send_packetloss_port, excMsg);
					requestConf.put(MetricHolder.MetricHolderType.PACKETLOSS,map);
				} else if(requestType.equals("mics")){
					String mics_ip        = con.getHeaderField("feature-tracking-ip");
					String mics_port      = con.getHeaderField("feature-tracking-port");
					String excMsg         = con.getHeaderField("excp");

					Map<String, String> map = getPropMap(mics_ip, mics_port, excMsg);
					requestConf.put(MetricHolder.MetricHolderType.FEATURE_TRACKER, map);
				}
			} finally {
				// The input stream is closed even if reading the headers threw.
				if (in != null) {
					in.close();
				}
			}
			refreshTime = System.currentTimeMillis();
		}
    }

	/**
	 * Returns null for a type that no fetch has filled, for example FEATURE_TRACKER under "mi".
	 */
	public Map<String, String> getIpPortConf(MetricHolder.MetricHolderType type) throws Exception {
		getConfFromMI();
		return requestConf.get(type);
	}

	private Map<String, String> getPropMap(String ip, String port, String excMsg){
		Map<String, String> map = new HashMap<String, String>();
		map.put("remote-ip", ip);
		map.put("remote-port", port);
		map.put("excp", excMsg);
		return map;
	}

	/**
	 * Uses a 5-second connect timeout and a 30-second read timeout, and sends the caller's ip,
	 * port and request type as request properties.
	 */
	public HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(connect_timeout);
		con.setRequestProperty("ip",ip);
		con.setRequestProperty("port",port);
		con.setRequestProperty("requestType",requestType);
		con.setReadTimeout(30000);
		con.setDoInput(true);
		return con;
	}
}
