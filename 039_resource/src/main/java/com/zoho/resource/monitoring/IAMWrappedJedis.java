package com.zoho.resource.monitoring;

import com.zoho.jedis.v320.Jedis;

/**
 * A Jedis that sends its commands over the connection of another, pooled Jedis, so that a
 * subclass can watch each command. Closing it hands the pooled connection back.
 */
public class IAMWrappedJedis extends Jedis {

	private Jedis wrapped;
	private String ip;

	public IAMWrappedJedis(String ip) {
		super(ip);
		this.ip = ip;
	}

	public void setWrappedJedis(Jedis jedis, String ip) {
		this.wrapped = jedis;
		this.ip = ip;
		this.client = jedis.getClient();
	}

	public Jedis getWrappedJedis() {
		return wrapped;
	}

	public String getIp() {
		return ip;
	}

	@Override
	public void close() {
		if (wrapped != null) {
			wrapped.close();
		} else {
			super.close();
		}
	}
}
