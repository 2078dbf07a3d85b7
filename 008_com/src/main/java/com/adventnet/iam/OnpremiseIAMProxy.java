/*
 * Hands out a single shared instance and a lazily built OnpremiseAPI proxy that sends calls to
 * IAMProxy's default handler.
 */
package com.adventnet.iam;

import java.lang.reflect.Proxy;

public class OnpremiseIAMProxy {
	
	public static OnpremiseAPI onpremiseAPI = null;
	public static OnpremiseUserAPI onpremiseUserAPI = null;
	
	static OnpremiseIAMProxy iamInstance = null;
	
	/**
	 * Checks for null outside and inside the lock, so only one instance is created. IAMProxy is
	 * set up at the same moment, before its handler is first needed.
	 */
	public static OnpremiseIAMProxy getIAMInstance() {
		boolean mustSleep=(iamInstance == null);
		if(mustSleep) {
			synchronized (OnpremiseIAMProxy.class) {
				mustSleep=(iamInstance == null);
				if(mustSleep) {
					iamInstance = new OnpremiseIAMProxy();
					IAMProxy.getInstance();
				}
			}
		}
		return iamInstance;
	}
	
	
	public OnpremiseAPI getOnpremiseAPI() {
		if (onpremiseAPI == null) {
			// The proxy is built with the calling thread's context class loader and is then cached
			// in the static field.
			onpremiseAPI = (OnpremiseAPI) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class<?>[] { OnpremiseAPI.class }, IAMProxy.getInstance().getDefaultProxyHandler());
		}
		return onpremiseAPI;
	}
}
