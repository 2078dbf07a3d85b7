/*
 * Routes each call on a dynamic proxy to a bean looked up by name, picking the client-portal
 * variant or the default bean at call time.
 */
package com.zoho.accounts.onpremise;

import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.BeanUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OnPremBeanProxy implements InvocationHandler {
	
	String beanName = null;
	Object bean;
	Object clientBean;
	
	public OnPremBeanProxy() {
		
	}
	public OnPremBeanProxy(String beanname) {
		this.beanName = beanname;
		bean = BeanUtil.lookup(beanname);
		clientBean = BeanUtil.lookup("client_p_"+beanname);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object restBean = null;
		// Checked on every call; on a client server the default bean is used when no client bean
		// was found.
		if(ClientPortalUtil.isClientServer()){
			restBean = clientBean!=null?clientBean:bean;	
		}else {
			restBean = bean;
		}
		return BeanProxy.invokeProxy( restBean, method, args, this);
	}

}
