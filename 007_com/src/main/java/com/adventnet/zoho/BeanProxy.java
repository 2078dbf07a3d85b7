/*
 * Routes each reflective call on an API interface to a source and returns the result tagged with
 * where it came from. Methods that return an Iterator get a lazy MessageIterator or VOIterator.
 * Other calls may be answered from a per-thread store, or else go to invokeAPI. invokeAPI tries a
 * Cacheable bean's server or agent cache, switches to its cache implementation on a miss, and then
 * runs the call remotely through a SwitchService or locally by reflection. A local call runs
 * inside a counted transaction when the method carries EnableTransaction. Statistics are recorded
 * through the shared proxy handler at each step. equals and contains compare call arguments
 * structurally.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.VO;
import com.adventnet.iam.XMLData;
import com.adventnet.iam.internal.AccountsCacheTransaction;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.iterators.MessageIterator;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.stats.APIStats;
import com.zoho.resource.internal.AccountsTransactionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Invocation handler that serves API calls from thread local, agent/server cache, a switched remote
 * service or the implementation object, optionally inside a transaction.
 */
public class BeanProxy implements InvocationHandler {
    private static final Logger LOGGER = java.util.logging.Logger.getLogger(BeanProxy.class.getName());
    /**
     * The implementation object that calls are dispatched to. It stays null when the no-argument
     * constructor is used.
     */
    private Object restobj = null;
    public BeanProxy() {
    }
    public BeanProxy(Object restObj){
        this.restobj = restObj;
    }
    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        return invokeProxy(this.restobj, m, args, this);
    }
    
    /**
     * Static so other InvocationHandlers can share the routing. The handler passed in goes to the
     * iterators, which make their later calls through it. Every exception leaves as an
     * IAMException: used as is, unwrapped from its cause, or wrapped under Z101.
     */
    public static Object invokeProxy(Object restObj, Method m, Object[] args, InvocationHandler proxy) throws Throwable{
        Object result = null;
        try {
            if (Iterator.class.isAssignableFrom(m.getReturnType())) {
               // A non-null iterator from getIterator is returned as is; otherwise a new one is
               // built around this handler, method and arguments.
               if(m.isAnnotationPresent(MessageIterator.UseMessageIterator.class)){
                 Object iterator  = MessageIterator.getIterator(m, args);
                 if(iterator == null){
                     iterator = new MessageIterator(proxy, m, args);
                 }
                 BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.ITERATOR);
                 return iterator;
               } else {
                 Iterator<VO> iterator  = VOIterator.getIterator(proxy, m, args);
                 if(iterator == null){
                     iterator = new VOIterator(proxy, m, args);
                 }
                 BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.ITERATOR);
                 return iterator;
               }
            } else {
                // On a thread-local hit the API is not called and the value is tagged THREADLOCAL.
                // On a miss only non-null results are stored, and only when storing applies to the
                // current user, so null lookups reach the API every time.
                boolean beanProxyTL = BeanUtil.getProxyHandler().isBeanProxyThreadLocalApplicable(m, args);
                if(beanProxyTL){
                    String name = IAMUtil.getThreadLocalKeyName(m, args);
                    result = BeanUtil.getProxyHandler().getFromThreadLocal(m, args, name);
                    if(result != null){
                        BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.THREAD_HIT);
                        result = XMLData.setDataSource(result, XMLData.DataSource.THREADLOCAL);
                        return result;
                    } else {
                        BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.THREAD_MISS);
                        result = invokeAPI(restObj, m, args);
                        if(result != null && IAMProxy.isThreadLocalStoreApplicableForCurrentUser(m, args)){
                            BeanUtil.getProxyHandler().addToThreadLocal(m, args, name, result);
                        }
                        return result;
                    }
                } else {
                    result = invokeAPI(restObj, m, args);
                    return result;
                }
            }
        } catch(Exception e) {
            // Exceptions thrown by the target surface from Method.invoke as
            // InvocationTargetException, so the real IAMException is usually found as the cause.
            Throwable th = e.getCause();
            IAMException ie = null;
            if(e instanceof IAMException){
                ie = (IAMException) e;
            } else if(th != null && th instanceof IAMException){
                ie = (IAMException) th;
            } else {
                ie = new IAMException(IAMException.IAMErrorCode.Z101, e);
            }
            throw ie;
        }
    }
    
    /**
     * Picks the object that serves the call and records the outcome. The cache path runs only for
     * Cacheable beans with caching on and no cache transaction open in this thread, so reads
     * inside a transaction skip the cache objects. A cache hit returns at once tagged CACHE, even
     * when the value is null. A cache miss, or no matching cache object, switches the call target
     * to getCacheImpl(), except in read-only mode. The remote path or the local reflective path
     * then produces the result.
     */
    public static Object invokeAPI(Object restobj, Method m, Object[] args) throws Exception {
        XMLData.DataSource dataSource = null;
        Object result = null;
        Object apiImplObj = restobj;
        if(restobj instanceof Cacheable){
            if(((Cacheable)restobj).isCacheEnabled() && !AccountsCacheTransaction.isAccountsCacheTransactionInited()){
                boolean callCacheable = false;
                Cacheable cache = ((Cacheable)restobj);
                Object cobj = cache.getAgentCacheImpl();
                // The server cache replaces the agent cache whenever one is configured, except on
                // the client-portal server.
                if(!ClientPortalUtil.isClientServer() && cache.getServerCacheImpl() != null){
                    cobj = cache.getServerCacheImpl();
                }
                // A cache object is used only if it implements the interface declaring the method.
                // Otherwise the call counts as a miss, with no SERVER_MISS statistic.
                if(cobj != null && m.getDeclaringClass().isAssignableFrom(cobj.getClass())){
                    try{
                        result = m.invoke(cobj, args);
                        BeanUtil.getProxyHandler().recordStatistic(m, args, 
                                result != null ? APIStats.APIResultType.SERVER_HIT : APIStats.APIResultType.SERVER_NULL_HIT);
                        result = XMLData.setDataSource(result, XMLData.DataSource.CACHE);
                        return result;
                    } catch(Exception ex){
                        Throwable cause  = ex.getCause();
                        if(cause != null && cause instanceof IAMException) {
                            IAMException iamEx = (IAMException)cause;
                            // AGENT_CACHE_MISS_404 is the only failure treated as a miss. Every
                            // other exception is recorded and rethrown, so the implementation is
                            // not tried.
                            if(iamEx.getErrorCodeObj() ==  IAMException.IAMErrorCode.AGENT_CACHE_MISS_404){
                                callCacheable = true;
                                BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.SERVER_MISS);
                            } else {
                                BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_EXCEPTION,iamEx.getErrorCodeObj().getErrorCode());
                                throw ex;
                            }
                        }  else {
                            BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_EXCEPTION,"NON_IAM");
                            throw ex;
                        }
                    }
                } else {
                    callCacheable = true;
                }
                if(callCacheable && !Util.isReadOnlyMode()){
                    apiImplObj = ((Cacheable)restobj).getCacheImpl();
                }
            }
        }
        SwitchService switchService = null;
        // When a switch service applies, the call runs remotely against its URL, and no local
        // transaction is started. Z122 is additionally recorded as a connection failure, and every
        // exception is rethrown.
        if((switchService = BeanUtil.getProxyHandler().getSwitchRemoteService(m, args)) != null){
            try {
                result = IAMPDU.executeRemoteMethod(m, args, switchService.getURL(), null, null, 1, switchService);
                BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.REMOTE_SERVER);
                dataSource = XMLData.DataSource.REMOTE_SERVER;
            } catch(Exception e){
                if(e instanceof IAMException){
                    IAMException iamEx = (IAMException)e;
                    if(iamEx.getErrorCodeObj() == IAMException.IAMErrorCode.Z122){
                        BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_CONNECTION_FAILURE,iamEx.getInfo());
                    }
                }
                throw e;
            }
        } else {
            // Transactions nest through a counter. Only a call made when no transaction is open
            // begins one, with a 300 second timeout when the annotation gives zero or less. Every
            // annotated call increments the counter and decrements it after success. Commit and
            // cache completion happen only when isCounterReinited is true after the decrement, so
            // nested annotated calls leave the commit to the outer one.
            IAMAPIAccessHandler.EnableTransaction atomicityAnnotation = m.getAnnotation(IAMAPIAccessHandler.EnableTransaction.class);
            try{
                if(IAMUtil.isValid(atomicityAnnotation)){
                    int timeOut = atomicityAnnotation.timeOut();
                    if(timeOut <= 0){
                        timeOut = 300;
                    }
                    if(!AccountsTransactionManager.isTransactionInited()){
                        AccountsCacheTransaction.initCacheTransaction(m);
                        AccountsTransactionManager.beginNewTransaction(timeOut);
                    }
                    AccountsTransactionManager.incrementCounter();
                }
                result = m.invoke(apiImplObj, args);
                dataSource = XMLData.DataSource.SERVER;
                BeanUtil.getProxyHandler().recordStatistic(m, args, APIStats.APIResultType.SERVER_REST);
                if(IAMUtil.isValid(atomicityAnnotation)){
                    AccountsTransactionManager.decrementCounter();
                    if(AccountsTransactionManager.isCounterReinited()){
                        AccountsTransactionManager.commitTransaction();
                        AccountsCacheTransaction.handleCacheTransactionComplete();
                    }
                }
            }catch(Exception e){
                if(IAMUtil.isValid(atomicityAnnotation)){
                    // reinitCounter runs before the rollback. Enclosing annotated calls that then
                    // fail see isCounterReinited as true and do not roll back a second time.
                    if(!AccountsTransactionManager.isCounterReinited()){
                        AccountsTransactionManager.reinitCounter();
                        AccountsTransactionManager.rollbackTransaction();
                        AccountsCacheTransaction.handleAccountsCacheTransactionRollback();
                    }
                }
                if(e instanceof IAMException){
                    IAMException iamEx = (IAMException)e;
                    BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_REST_EXCEPTION,iamEx.getErrorCodeObj().getErrorCode());
                } else {
                    BeanUtil.getProxyHandler().recordStatisticWithMessage(m, args, APIStats.APIResultType.SERVER_REST_EXCEPTION,"NON_IAM");
                }
                throw e;
            }
        }
        // Tags results from the remote and local paths with REMOTE_SERVER or SERVER. Cache and
        // thread-local hits return earlier with their own tags.
        result = XMLData.setDataSource(result, dataSource);
        return result;
    }
    
    /**
     * Reads the shared proxy handler's setting, so every Cacheable instance reports the same
     * value.
     */
    public static boolean isCacheEnabled(){
        return BeanUtil.getProxyHandler().isCacheEnabled();
    }
    /**
     * Joins the arguments, each prefixed by ":". For example, args {5, "a"} give ":5:a", and null
     * args give an empty string.
     */
    public static void printMethodInfo(String label, Method m, Object args[]){
        String str = "";
        if(args != null){
            for(Object o : args ){
                str = str + ":" + o;
            }
        }
        LOGGER.log(Level.INFO,"{0} ==== {1} # {2}", new Object[]{label, m, str});
        
    }
    
    /**
     * Two nulls are equal, and exactly one null is unequal, with a warning. Integers, longs,
     * booleans and strings use equals. XMLData uses its own equals. Object arrays and collections
     * are compared without regard to order through contains, recursing into equals for each
     * element. Anything else uses Object.equals.
     */
    public static boolean equals(Object arg1, Object arg2) throws Exception{
        if (arg1 == null && arg2 == null) {
            return true;
        } else if (arg1 != null && arg2 != null) {
            String type = arg1.getClass().getName();
            if(int.class.getName().equals(type) || Integer.class.getName().equals(type) ||
               long.class.getName().equals(type) || Long.class.getName().equals(type) || 
               boolean.class.getName().equals(type) || Boolean.class.getName().equals(type)) {
                return arg1.equals(arg2);
            } else if(String.class.getName().equals(type)) {
                return arg1.equals(arg2);
            } else if(arg1 instanceof XMLData){
                return ((XMLData)arg1).equals((XMLData) arg2);
            } else if(arg1.getClass().isArray()){
                Object values1[] = (Object[]) arg1;
                Object values2[] = (Object[]) arg2;
                return contains(Arrays.asList(values1), Arrays.asList(values2));
            } else if (arg1 instanceof Collection) {
                return contains(new ArrayList((Collection) arg1), new ArrayList((Collection) arg2));
            } else {
                return arg1.equals(arg2);
            }
        } else{
            LOGGER.log(Level.WARNING, "Either of the two arguments in equals method is null {0}, {1}", new Object[]{arg1, arg2});
            return false;
        }
    }
    
    // Order-independent comparison; lists larger than 10 elements are only compared by size
    private static boolean contains(List list1, List list2) throws Exception{
        if(list1.size() != list2.size()){
            return false;
        } 
        if(list1.size() > 10){
            return true;
        }
        // Holds the list2 indexes already paired, so duplicates must each find their own partner.
        // Example: [a,a,b] against [a,b,b] pairs a with index 0. The second a then finds index 1
        // is b, index 2 is b and index 0 is taken, so the result is false.
        List<Integer> matchedIndexList = new ArrayList<Integer>(list1.size());
        for(int i=0;i<list1.size();i++){
            boolean matched = false;
            for(int j=0;j< list2.size();j++){
                // The search starts at the same index and wraps around, so lists in the same order
                // match on the first probe. For size 3 and i=2, k runs 2, 0, 1.
                int k = ((i + j) % list1.size());
                if(!matchedIndexList.contains(k)){
                    if(equals(list1.get(i), list2.get(k))){
                        matched = true;
                        matchedIndexList.add(k);
                        break;
                    }
                }
            }
         if(!matched){
            return false;
         }
        }
        return true;
    }
}
