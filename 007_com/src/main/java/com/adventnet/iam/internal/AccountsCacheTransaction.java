package com.adventnet.iam.internal;

import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.resource.internal.AccountsTransactionManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to hold Cache transaction specific data like Cache Keys and Cache Operation in ThreadLocal
 *   and sync with the CacheKetStats thread if there are any cache transaction.
 */
public class AccountsCacheTransaction
{
	
	private static final Logger LOGGER = Logger.getLogger(AccountsCacheTransaction.class.getName());
	
	private static final ThreadLocal<AccountsCacheTransaction> THREAD_LOCAL_INSTANCE = new ThreadLocal<>();

    private HashMap<String, Long>redisCacheKeys = null;
    private boolean isCacheTransaction = false;


    private AccountsCacheTransaction() {}

    private static AccountsCacheTransaction getInstance()
    {
    	return THREAD_LOCAL_INSTANCE.get();
    }
    
    /**
     * This method will create a single instance of CacheTransaction and will be used throughout the entire transactional context
     * @param method : The APIAccess method that helps to identify whether if the API writes any {@link IAMAPIAccessHandler.EnableCacheTransaction}
     *   annotation -- Then cache key stats will be enabled 
     */
    public static void initCacheTransaction(Method method)
    {
        // Any instance already on this thread is replaced, so keys it collected are discarded.
        if (THREAD_LOCAL_INSTANCE.get() != null)
        {
            THREAD_LOCAL_INSTANCE.remove();
        }
        AccountsCacheTransaction instance = new AccountsCacheTransaction();
        if(method.isAnnotationPresent(IAMAPIAccessHandler.EnableCacheTransaction.class))
        { // **Caution : When DB Txn is nested with CacheTxn Then its essential to have EnableCacheTransaction annotation for both the caller and callee**
            instance.isCacheTransaction = true;
        }

        THREAD_LOCAL_INSTANCE.set(instance);
    }

    public static void initCacheTransactionForSchedular()
    {
        // Unlike initCacheTransaction, an existing instance is kept along with its keys and flag.
        if (THREAD_LOCAL_INSTANCE.get() != null)
        {
            return;
        }
        AccountsCacheTransaction instance = new AccountsCacheTransaction();
        instance.isCacheTransaction = true;
        THREAD_LOCAL_INSTANCE.set(instance);
    }


    private HashMap<String, Long> getTransactionCacheKeyMap()
    {
        if(redisCacheKeys == null)
        {
            redisCacheKeys = new HashMap<>();
        }
        return redisCacheKeys;
    }

    // Boolean value to find whether the current transaction is a cacheTransaction

    private boolean isCacheTransaction()
    {
        return isCacheTransaction;
    }

    // Counts GETs per cache suffix once the suffix has been registered by an UNLINK
    private void addMemcacheConstantKey(MemCacheKey cacheKey, MemCacheConstants.Operation operation)
    {
        // Keys without a suffix share the single "NULL_SUFFIX" bucket.
        String cacheSuffix = cacheKey.getSuffix()!=null ? cacheKey.getSuffix().name() : "NULL_SUFFIX";
        HashMap<String, Long>redisCacheKeys = getTransactionCacheKeyMap();
        // A suffix is tracked only after an UNLINK registers it with a count of 0, so GETs made
        // before that are never counted. For example, GET, UNLINK, GET, GET on one suffix leaves
        // it at 2.
        if(redisCacheKeys.containsKey(cacheSuffix))
        {
            if(operation == MemCacheConstants.Operation.GET)
            {
                redisCacheKeys.put(cacheSuffix, redisCacheKeys.get(cacheSuffix)+1);
            }
        }
        else
        {
            if(operation == MemCacheConstants.Operation.UNLINK)
            {
                redisCacheKeys.put(cacheSuffix, 0L);
            }
        }
    }


	private void onComplete()
    {
        try
        {
            LOGGER.log(Level.FINE,"Transaction CacheKeyStats thread local has been called");
            HashMap<String, Long>keys = getTransactionCacheKeyMap();
            if(!keys.isEmpty())
            {
                 // Drops suffixes that were unlinked but never read afterwards, so only suffixes
                 // read after an UNLINK get logged.
                 keys.entrySet().removeIf(i -> i.getValue() != null && i.getValue() == 0);
                if(!keys.isEmpty())
                {
                    LOGGER.log(Level.INFO, "threadlocal cache keys :: - {0}",keys);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception occured while clearing cacheKeys thread local ",e);
        }


    }
	
    public static void addCacheKeyToStatsThread(MemCacheKey cacheKey, MemCacheConstants.Operation operation)
    {
    	AccountsCacheTransaction instance = getInstance();
    	// With no instance on this thread, stats are silently skipped.
    	if(instance == null)
    		return;
        instance.addMemcacheConstantKey(cacheKey, operation);
    }
    

    public static void addMultiCacheKeysToStatsThread(MemCacheKey[] keys, MemCacheConstants.Operation operation)
    {
    	AccountsCacheTransaction instance = getInstance();
    	if(instance == null)
    		return;
        for (MemCacheKey cacheKey : keys) {
            instance.addMemcacheConstantKey(cacheKey, operation);
        }
    }
    

    public static void handleCacheTransactionComplete()
    {
    	AccountsCacheTransaction instance = getInstance();
    	if(instance == null)
    		return;
        // Cache transactions hand off to CacheInternalUtil; the others only log their counts here.
        if(instance.isCacheTransaction())
        {
            CacheInternalUtil.syncThreadLocalCacheKeys();
        }
        else
        {
        	instance.onComplete();
        }
        // Cleared in both branches, so later add calls on this thread do nothing until the next
        // init.
        clearCacheStatsInstance();
    }
    
    public static void handleAccountsCacheTransactionRollback()
    {
        clearCacheStatsInstance();
    }
    
    public static void clearCacheStatsInstance()
    {
        // Sets null instead of removing the entry; getInstance then returns null either way.
        THREAD_LOCAL_INSTANCE.set(null);
    }
    
    public static boolean isAccountsCacheTransactionInited()
    {
    	// True only when a DB transaction is bound to this thread and the instance is flagged as a
    	// cache transaction.
    	return AccountsTransactionManager.isTransactionAssociatedToTheCurrentThread() && 
    		       (getInstance()!=null && getInstance().isCacheTransaction());
    }

}
