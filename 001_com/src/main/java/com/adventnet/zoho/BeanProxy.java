/*
 * Routes calls made on dynamic proxies of API interfaces to a backing implementation object. It
 * chooses between iterator wrappers, a per-thread result cache, an agent cache, a regular cache, a
 * remote switch service and plain reflection. invoke is the InvocationHandler entry point and
 * hands non-iterator calls to the static invokeAPI, which other handlers can also call. Each
 * successful path records an APIStats result type through BeanUtil.getProxyHandler, so that
 * handler must be set before calls arrive. The static equals and contains helpers compare values,
 * treating arrays and collections without regard to order.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.VO;
import com.adventnet.iam.XMLData;
import com.adventnet.iam.iterators.MessageIterator;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.stats.APIStats;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BeanProxy implements InvocationHandler {

	private static final Logger LOGGER = Logger.getLogger(BeanProxy.class.getName());
	
	/**
	 * The implementation object that calls are forwarded to; the no-argument constructor leaves it
	 * null.
	 */
	private Object restobj;

    public BeanProxy() {

    }

    public BeanProxy(Object restObj) {
        this.restobj = restObj;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        Object result = null;

        try {
            // A method whose return type is an Iterator is answered with an iterator object built
            // from this handler, the method and its args, not with a direct call.
            if (Iterator.class.isAssignableFrom(m.getReturnType())) {
                if(m.isAnnotationPresent(MessageIterator.UseMessageIterator.class))
                {
                    // An iterator already returned by getIterator for this method and these args
                    // is reused, and only a null result causes a new one to be built.
                    Object iter = MessageIterator.getIterator(m,args);
                    if(iter == null) {
                    iter = new MessageIterator(this, m, args);
                    }
                    BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.ITERATOR);
                    return iter;
                }

                Iterator<VO> iter = VOIterator.getIterator(this, m, args);
                if(iter == null) {
                    iter = new VOIterator(this, m, args);
                }
                BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.ITERATOR);
                return iter;
            }
            // The ProxyHandler decides per call whether thread-local caching applies. The key from
            // getThreadLocalKeyName ties a cached value to the return type, the method name and
            // the argument values.
            boolean beanProxyTL =  BeanUtil.getProxyHandler().isBeanProxyThreadLocalApplicable(m, args);
            if (beanProxyTL) {
                String name = getThreadLocalKeyName(m, args);
                result = BeanUtil.getProxyHandler().getFromThreadLocal(m, args, name);
                if (result != null) {
                    BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.THREAD_HIT);
                    return result;
                }
                BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.THREAD_MISS);
                result = invokeAPI(restobj, m, args);
                // Null results are not stored, so a method that returns null is invoked again on
                // every call in the same thread.
                if(result != null) {
                    BeanUtil.getProxyHandler().addToThreadLocal(m, args, name, result);
                }
                return result;
            }
            result = invokeAPI(restobj, m, args);
            return result;
        } catch(Exception e) {
            // Reflection wraps exceptions thrown by the target, so the cause is also checked for
            // an IAMException. Anything else is wrapped in a new Z101 IAMException, which means
            // every Exception leaves invoke as an IAMException.
            Throwable th = e.getCause();
            IAMException ie = null;
            if(e instanceof IAMException) {
                ie=(IAMException)e;
            } else if(th != null && th instanceof IAMException) {
                ie=(IAMException)th;
            } else {
                ie = new IAMException(IAMException.IAMErrorCode.Z101, e);
            }
            throw ie;
        }
    }

    /**
     * Picks the target object first. When restobj is Cacheable with caching enabled, it uses the
     * agent cache implementation if that implements the method's declaring interface, and
     * otherwise the regular cache implementation. Independently of that choice, a switch remote
     * service supplied by the handler takes precedence over reflective invocation on the chosen
     * target.
     */
    public static Object invokeAPI(Object restobj, Method m, Object[] args) throws Exception {

        Object result = null;
        Object apiImplObj = restobj;
        if(restobj instanceof Cacheable && ((Cacheable)restobj).isCacheEnabled()) {
            boolean callCacheable = false;
            Object cobj = ((Cacheable)restobj).getAgentCacheImpl();
            if(cobj != null && m.getDeclaringClass().isAssignableFrom(cobj.getClass())) {
                try {

					// A successful agent-cache call returns at once. A null result still counts as
					// a hit (SERVER_NULL_HIT) and is not retried anywhere else.
					result = m.invoke(cobj, args);
					BeanUtil.getProxyHandler().recordStatistic(m, args, (result!=null)?APIStats.APIResultType.SERVER_HIT:APIStats.APIResultType.SERVER_NULL_HIT);
                    return result;
                } catch(Exception ex) {
                    // m.invoke wraps thrown exceptions, so only the cause is examined. An
                    // AGENT_CACHE_MISS_404 IAMException is the only case that falls through to
                    // getCacheImpl; every other exception is recorded and rethrown.
                    Throwable cause = ex.getCause();
                    if(cause != null && cause instanceof IAMException) {
                        IAMException iamEx = (IAMException)cause;
                        if(iamEx.getErrorCodeObj() == IAMException.IAMErrorCode.AGENT_CACHE_MISS_404) {
                            // agent cache miss: fall back to the regular cache implementation
                            callCacheable = true;
							BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.SERVER_MISS);
                        } else {
							BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_EXCEPTION, iamEx.getErrorCodeObj().getErrorCode());
                            throw ex;
                        }
                    } else {
						BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_EXCEPTION, "NON_IAM");
                        throw ex;
                    }
                }
            } else {
                // With no usable agent cache, meaning it is null or does not implement the
                // declaring interface, the regular cache implementation is used.
                callCacheable = true;
            }
            if(callCacheable) {
                apiImplObj = ((Cacheable)restobj).getCacheImpl();
            }
        }
        SwitchService switchService = null;
        // When a switch service is returned, the call goes to its URL through IAMPDU and the
        // target chosen above is ignored.
        if((switchService = BeanUtil.getProxyHandler().getSwitchRemoteService(m, args)) != null) {
            try {
                result=IAMPDU.executeRemoteMethod(m, args, switchService.getURL(), null, null, 1,switchService);

                BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.REMOTE_SERVER);
            } catch(Exception e) {
                if(e instanceof IAMException) {
                    IAMException iamEx = (IAMException)e;
                    // Only Z122 errors are recorded, as a connection failure carrying the
                    // exception info; other exceptions are rethrown without a statistic here.
                    if(iamEx.getErrorCodeObj() == IAMException.IAMErrorCode.Z122) {
                        BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_CONNECTION_FAILURE, iamEx.getInfo());
                    }
                }
                throw e;
            }
        } else {
            try {
                result = m.invoke(apiImplObj, args);
                BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.SERVER_REST);
            } catch(Exception e) {
                // The statistic carries the IAM error code when e itself is an IAMException and
                // "NON_IAM" otherwise. The exception is then rethrown unchanged.
                if(e instanceof IAMException) {
                    IAMException iamEx = (IAMException)e;
                    BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_REST_EXCEPTION, iamEx.getErrorCodeObj().getErrorCode());
                }
                else
                {
                    BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_REST_EXCEPTION, "NON_IAM");
                }
                throw e;
            }
        }
        return result;
    }

    /**
     * The key concatenates the return type's toString, the method name and, for each arg, its
     * simple class name (omitted for null) followed by String.valueOf. For example, get(Long 5)
     * returning String gives "class java.lang.StringgetLong5".
     */
    private static String getThreadLocalKeyName(Method m, Object[] args) {

        StringBuilder sb = new StringBuilder();
        sb.append(m.getReturnType());
        sb.append(m.getName());

        if (args != null) {
            for(Object arg :args){
                if (arg != null) {
                    sb.append(arg.getClass().getSimpleName());
                }
                sb.append(String.valueOf(arg));
            }
        }
        return sb.toString();
    }

    public static boolean isCacheEnabled() {
        return BeanUtil.getProxyHandler().isCacheEnabled();
    }

    /**
     * Builds ":a:b" from the args, with ":null" for null entries, and logs it at INFO next to the
     * label and the method.
     */
    public static void printMethodInfo(String label,Method m,Object[] args) {
        String str = "";
        if(args != null) {
            for(Object o : args) {
                str+=":"+o;
            }
        }
        LOGGER.log(Level.INFO,"{0} ==== {1} # {2}", new Object[]{label, m, str});
    }

    /**
     * Two nulls are equal, and exactly one null logs a warning and returns false. XMLData uses its
     * own equals, object arrays and collections are compared as lists through contains, and
     * everything else uses arg1.equals.
     */
    public static boolean equals(Object arg1, Object arg2) throws Exception {
        if(arg1 == null && arg2 == null) {
            return true;
        }
        if(arg1!=null&&arg2!=null) {
            String type = arg1.getClass().getName();
            if(int.class.getName().equals(type) || Integer.class.getName().equals(type) || long.class.getName().equals(type) || Long.class.getName().equals(type)|| boolean.class.getName().equals(type) || Boolean.class.getName().equals(type)) {
                return arg1.equals(arg2);
            } else if(String.class.getName().equals(type)) {
                return arg1.equals(arg2);
            } else if(arg1 instanceof XMLData) {
                return ((XMLData)arg1).equals((XMLData)arg2);
            } else {
                if(arg1.getClass().isArray()) {
                    // Both arguments are cast to Object[], so each must be an array of references;
                    // a primitive array throws ClassCastException.
                    Object[] values1 = (Object[])(Object[])arg1;
                    Object[] values2 = (Object[])(Object[])arg2;
                    List values1list = Arrays.asList(values1);
                    List values2List = Arrays.asList(values2);
                    return contains(values1list,values2List);
                } else if(arg1 instanceof Collection) {
                    List list1 = new ArrayList((Collection)arg1);
                    List list2 = new ArrayList((Collection)arg2);
                    return contains(list1,list2);
                } else {
                    return arg1.equals(arg2);
                }
            }
        } else {
            LOGGER.log(Level.WARNING,"Either of the two arguments in equals method is null {0}, {1}", new Object[]{arg1, arg2});
            return false;
        }
    }

    /**
     * Matches each element of list1 to an unused equal element of list2, scanning from the same
     * index and wrapping around. For [a,b] against [b,a]: i=0 tries k=0 (b, no match), then k=1
     * (a, match); i=1 skips the used k=1 and matches b at k=0, so the result is true. Each list2
     * index is used once, so duplicates must occur equally often.
     */
    private static boolean contains(List list1, List list2) throws Exception {
        if(list1.size() != list2.size()) {
            return false;
        }
        // Lists longer than ten elements count as equal once their sizes match, and the quadratic
        // element scan is skipped.
        if(list1.size() > 10) {
            return true;
        }
        int len = list1.size();
        List<Integer> matchedIndexList = new ArrayList<Integer>(len);
        for(int i=0;i<len;i++) {
            boolean matched = false;
            for(int j=0;j<len;j++) {
                int k = (i+j)%len;
                if(matchedIndexList.contains(k)) {
                    continue;
                }
                if(equals(list1.get(i),list2.get(k))) {
                    matched = true;
                    matchedIndexList.add(k);
                    break;
                }
            }
            if(matched == false) {
                return false;
            }
        }
        return true;
    }

}
