/*
 * Hooks into REST transfers so that each write to a non-configuration resource clears the matching
 * in-memory cache entries. It does this by reflectively calling
 * CacheHandler.clearCacheFor<ResourceName> once per affected message. Non-GET transfers also reset
 * the bean proxy thread-local. transfer always returns null. Two static helpers write and delete a
 * ticket's last-access time in the ticket cache when smart ticket caching is on.
 */
package com.zoho.iam2.rest;

import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.ProxyHandlerImpl;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.handler.CacheHandler;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.util.Util;
import com.zoho.protobuf.Message;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.ExtendedDBFunctionsHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMTransferer implements Transferer {
	
	private static final Logger LOGGER = Logger.getLogger(IAMTransferer.class.getName());

	/**
	 * Pairs each message with the old message at the same index, only for PUT, so oldPutMessages
	 * must be at least as long as messages in that case. Null or empty message lists do nothing.
	 */
	public static void clearIAM2Cache(URI uri, Method method, List<Message> messages, List<Message> oldPutMessages)
	{
	    if(messages!=null && messages.size() > 0)
        {
    	    int i=0;
    	    boolean isPut = method==Method.PUT;
    	    for(Message message : messages)
    	    {
    	        Message oldPutMessage = isPut && oldPutMessages!=null ? oldPutMessages.get(i) : null;
    	        i++;
    	        invokeMethod(method, message, oldPutMessage);
    	    }
        }
	}
	
	/**
	 * Builds the handler name from the message's proto type name, so a "CacheCluster" message
	 * resolves "CacheHandler.clearCacheForCacheCluster". It invokes that handler statically with
	 * (method, message, oldPutMessage). When no handler is registered nothing happens. Exceptions
	 * are only logged, so a failed cache clear never fails the write.
	 */
	private static void invokeMethod(Method method, Message message, Message oldPutMessage)
	{
	    String resourceName = message.getDescriptorForType().getName();
	    String methodName = CacheHandler.class.getSimpleName()+".clearCacheFor"+resourceName;
	    try
        {
            java.lang.reflect.Method methodObj = ExtendedDBFunctionsHandler.getHandler(methodName);
            if(methodObj!=null)
            {
                methodObj.invoke(null, method, message, oldPutMessage);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@@IAMTRANSFERER: Exception in invoking / clearing iam2 memcache : ",e);
        }
	}
	
	
	/**
	 * Runs only once the service is ready to serve and bean caching is enabled. POST clears by
	 * added messages, DELETE by deleted messages, and PUT by the new updated messages (false)
	 * paired with the old ones (true). GET clears nothing.
	 */
	public static void clearIAM2MemCache(URI uri, Method method){
        if(AccountsService.isReadyToServe() && BeanProxy.isCacheEnabled()){
            LOGGER.log(Level.FINE, "IAM2Transferer ClearIAM2MemCache has been called with uri : {0} method : {1}", new Object[]{uri, method});        
            switch (method) {
                case POST:
                    clearIAM2Cache(uri, method, uri.getAddedMessages(), null);
                break;
                case PUT:
                    clearIAM2Cache(uri, method, uri.getUpdatedMessages(false), uri.getUpdatedMessages(true));
                break;
                case DELETE:
                    clearIAM2Cache(uri, method, uri.getDeletedMessages(), null);
                default:
                    break;
            }
        }
    }

    @Override
    public RESTRepresentation transfer(URI uri, Method method, Message representation) throws ResourceException
    {
        // Configuration resources are skipped here.
        if(!uri.getResourceType().equalsIgnoreCase(AppResource.RESOURCE.CONFIGURATION.table()))
        {
            if(LOGGER.isLoggable(Level.FINE))
            {
                LOGGER.log(Level.FINE, "URI STRING IN TRANSFERER : {0}", uri.toString());
                // At FINE level the call stack is dumped to show which code triggered the write.
                Thread.dumpStack();
            }
            clearIAM2MemCache(uri, method);
        }

        if( method != Method.GET ){
            ProxyHandlerImpl.clearBeanProxyThreadLocal();
        }
        return null;
    }

    /**
     * Stores the time as a string under the ticket's last-access key, and only when smart ticket
     * caching is enabled.
     */
    public static void updateLastAccessTime(String resourceInstance,long lastAccesedsTime)
        {
            if(Util.isSmartTicketCachingEnabled())
            {
            		com.adventnet.iam.internal.Util.cacheInternalAPI.upsert(MemCacheConstants.TICKET, MemCacheConstants.getLastAccesedTimeSuffix(resourceInstance), lastAccesedsTime+"" );
            }
        }
        /**
         * Removes the same last-access key that updateLastAccessTime writes.
         */
        public static void clearFromMemcache(String resourceInstance)
        {
            if(Util.isSmartTicketCachingEnabled())
            {
            		com.adventnet.iam.internal.Util.cacheInternalAPI.deleteCache(MemCacheConstants.TICKET, MemCacheConstants.getLastAccesedTimeSuffix(resourceInstance)   );
               
            }
        }

}
