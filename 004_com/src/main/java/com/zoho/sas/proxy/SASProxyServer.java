package com.zoho.sas.proxy;

import java.net.Proxy;

/**
 * One of the two proxy servers of SASProxySelector: its address, whether it is the one in use, and
 * how often and when it last failed.
 */
class SASProxyServer {

	private Proxy proxy = Proxy.NO_PROXY;
	private boolean actingProxy;
	private int failCount;
	private long failureTime;

	Proxy getProxy() {
		return proxy;
	}

	void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	boolean isActingProxy() {
		return actingProxy;
	}

	void setActingProxy(boolean actingProxy) {
		this.actingProxy = actingProxy;
	}

	int getFailCount() {
		return failCount;
	}

	void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	long getFailureTime() {
		return failureTime;
	}

	void setFailureTime(long failureTime) {
		this.failureTime = failureTime;
	}
}
