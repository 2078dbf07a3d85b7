/*
 * Dynamic-proxy handler that forwards each interface call to a REST bean chosen from the called
 * Method. It adds the client-portal prefix when ClientPortalUtil reports a client server.
 */
package com.zoho.accounts.onpremise;

import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.BeanUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnPremBeanProxy implements InvocationHandler{

	String beanName=null;
	
	public OnPremBeanProxy(){}
	
	public OnPremBeanProxy(String beanname)
	{
		this.beanName=beanname;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)throws Throwable 
	{
		Object restBean=null;
		// Checked on every call rather than at construction, so the routing follows the server's
		// current mode.
		if(ClientPortalUtil.isClientServer()){
			restBean = BeanUtil.getRestBean(method,OnPremProxyApiUtil.CLIENT_PORTAL_PREFIX, false);
		}else{
			restBean = BeanUtil.getRestBean(method);
		}
		return BeanProxy.invokeProxy(restBean, method, args, this);
	}

}
