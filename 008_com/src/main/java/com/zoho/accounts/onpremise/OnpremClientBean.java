/*
 * Client-portal bean proxy built with a zaid that it passes to its superclass. invokeAPI logs each
 * call at INFO and picks the method's REST bean with the client-portal prefix. It then delegates
 * through BeanProxy.invokeProxy with itself as the handler.
 */
package com.zoho.accounts.onpremise;

import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.BeanUtil;
import com.adventnet.zoho.ClientPortalBeanProxy;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OnpremClientBean extends ClientPortalBeanProxy
{
	public static final Logger LOGGER = Logger.getLogger(OnpremClientBean.class.getName());
	
	public OnpremClientBean(String zaid)
	{
		super(zaid);
	}

	public Object invokeAPI(Method method, Object[] args) throws Throwable
	{
		LOGGER.log(Level.INFO,"Invoked via OnpremClientBean");
		Object restBean = BeanUtil.getRestBean(method, OnPremProxyApiUtil.CLIENT_PORTAL_PREFIX, false);
		return BeanProxy.invokeProxy(restBean, method, args, this);
	}

}
