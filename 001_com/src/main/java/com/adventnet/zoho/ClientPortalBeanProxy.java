/*
 * Runs each proxied call with the client-portal thread-local switched to the portal id given at
 * construction. The call goes to the bean registered for the method through BeanProxy.invokeAPI,
 * bypassing BeanProxy.invoke's iterator and thread-local handling. The previous ZAAID, or the
 * previous ZAID when the ZAAID is null, is restored in finally even if the call throws.
 */
package com.adventnet.zoho;

import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ClientPortalBeanProxy implements InvocationHandler {
	
	private String portalId;
	private String oldZaid;
	private String oldZaaid;
	
	
	public ClientPortalBeanProxy(String zaid) {
		this.portalId = zaid;
	}
	
	@Override
	public Object invoke(Object proxy, Method m, Object[] args)throws Throwable {
		
			 oldZaid = ClientPortalUtil.getCurrentZAID();
			 oldZaaid = ClientPortalUtil.getCurrentZAAID();
		try {
			ClientPortalUtil.updateClientPortalThreadLocal(portalId);
			return invokeAPI(m,args);
		}
		finally {
			if(oldZaaid != null)
				ClientPortalUtil.updateClientPortalThreadLocal(oldZaaid);
			else
				ClientPortalUtil.updateClientPortalThreadLocal(oldZaid);
		}
			
	}
	
		public Object invokeAPI(Method m, Object[] args) throws Throwable{
		Object restBean = BeanUtil.getRestBean(m);
		return BeanProxy.invokeAPI(restBean,m,args);
		
	}

}
