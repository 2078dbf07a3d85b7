/*
 * Declares the hooks BeanProxy calls into: thread-local reuse of results keyed per method and
 * arguments, a cache flag, API statistics, an XML event stream switch, and handlers before and
 * after an invocation. It also chooses a switch remote service. Implementations receive the
 * reflected Method and its argument array.
 */
package com.adventnet.zoho;

import com.adventnet.iam.SwitchService;
import com.zoho.accounts.stats.APIStats;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface to pluggin custom implementations in BeanProxy module
 */
public interface ProxyHandler {
	
	public boolean isBeanProxyThreadLocalApplicable(Method method, Object[] args);
	
	public Object getFromThreadLocal(Method method, Object[] args, String key);
	
	public void addToThreadLocal(Method method, Object[] args, String key, Object value);
	
	public boolean isCacheEnabled();
	
	public void recordStatisticWithMessage(Method method, Object[] args, APIStats.APIResultType resultType, String exceptionMsg);
	
	public void recordStatistic(Method method, Object[] args, APIStats.APIResultType resultType);
	
	public boolean isXMLEventStreamEnabled();

	/**
	 * The pre-handler may throw to stop an invocation; the post-handler also receives the result.
	 */
	public void invokerPreHandler(HttpServletRequest request, Object[] args, Method method, String operation, String apiName) throws Exception;
	
	public void invokerPostHandler(HttpServletRequest request, Object[] args, Method method, String operation, String apiName, Object result);

	public SwitchService getSwitchRemoteService(Method method, Object[] args);
}
