/*
 * Clears cached IAM2 entries after a REST write and keeps a ticket's last access time in the
 * ticket cache. The transfer method skips cache clearing when the ignore header is "true" or the
 * resource type is the configuration table. Otherwise clearIAM2MemCache picks the added, updated
 * or deleted messages by HTTP method. clearIAM2Cache then passes each message to invokeMethod,
 * which finds a clearing handler by name and calls it by reflection. The ticket helpers at the end
 * work on their own.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.BeanProxy;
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
import com.zoho.resource.util.RESTConstants;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMTransferer implements Transferer
{
	private static final Logger LOGGER = Logger.getLogger(IAMTransferer.class.getName());
	
	/**
	 * For PUT, oldputs is read by position in step with messages, so it needs at least as many
	 * entries; the index only advances for PUT when oldputs is non-null.
	 */
	public static void clearIAM2Cache(URI uri,Method m,List<Message> messages, List<Message> oldputs){
		if(messages != null && messages.size()>0){
			int i=0;
			boolean isPut = (m == Method.PUT);
			for(Message message : messages)
			{
				Message oldput = null;
				if(isPut && oldputs!=null){
					oldput = oldputs.get(i);
					i++;
				}
				invokeMethod(uri, m, message, oldput);
			}
		}
	}

	private static void invokeMethod(URI uri, Method m, Message message, Message oldput) {
		String messageName = message.getDescriptorForType().getName();
		// For a message type named "User", the handler looked up is
		// "CacheHandler.clearCacheForUser"; a null lookup means nothing is cleared for that
		// message.
		String name = CacheHandler.class.getSimpleName()+".clearCacheFor"+messageName;
		try{
			java.lang.reflect.Method method = ExtendedDBFunctionsHandler.getHandler(name);
			if(method !=null)
			{
				// Four-parameter handlers also receive the URI. Any exception is logged at WARNING
				// and swallowed, so the remaining messages are still processed.
				if(method.getParameterCount()==4)
				{
					method.invoke(null, uri,m,message,oldput);
				}
				else
				{
					method.invoke(null, m,message,oldput);
				}

			}
		}catch(Exception e ){ LOGGER.log(Level.WARNING, "@@@@@IAMTRANSFERER: Exception in invoking / clearing iam2 memcache : ", e); }
	}

	public static void clearIAM2MemCache(URI uri, Method m) {
		if(AccountsService.isReadyToServe())
		{
			if(BeanProxy.isCacheEnabled())
			{
				LOGGER.log(Level.FINE,"IAM2Transferer ClearIAM2MemCache has been called with uri : {0} method : {1}",new Object[]{uri,m});
				// GET and any other method clear nothing.
				switch(m){
				case POST :clearIAM2Cache(uri,m,uri.getAddedMessages(),null); 
				break;
				case PUT :clearIAM2Cache(uri,m,uri.getUpdatedMessages(false),uri.getUpdatedMessages(true));
				break;
				case DELETE: clearIAM2Cache(uri,m,uri.getDeletedMessages(),null);
				}
			}
		}
	}

	public RESTRepresentation transfer(URI uri, Method method, Message representation) throws ResourceException
	{
		if(!"true".equals(uri.getHeader(RESTConstants.HTTPHeader.IGNORE_IAM2_CACHECLEARANCE)) && !uri.getResourceType().equalsIgnoreCase(AppResource.RESOURCE.CONFIGURATION.table()))
		{
			if(LOGGER.isLoggable(Level.FINE))
			{
				LOGGER.log(Level.FINE,"URI STRING IN TRANSFERER : {0}",uri.toString());
				// Prints the caller's stack trace to standard error, only when FINE logging is on.
				Thread.dumpStack();
			}
			clearIAM2MemCache(uri,method);
		}
		if(method != com.zoho.resource.Transferer.Method.GET)
		{
			IAMUtil.clearBeanProxyThreadLocal();
		}
		// Always returns null, whatever the method.
		return null;
	}

	public static void updateLastAccessTime(String tktInstance,long currentTime)
	{
		if(Util.isSmartTicketCachingEnabled())
		{
	        // The time is stored as its decimal string.
	        com.adventnet.iam.internal.Util.cacheInternalAPI.upsert(MemCacheConstants.TICKET, MemCacheConstants.getLastAccesedTimeSuffix(tktInstance),currentTime+"");
		}
	}

	public static Long getLastAccessTime(String tktInstance)
	{
        // Unlike the write and delete, this read is not gated by the smart ticket caching flag.
        return com.adventnet.iam.internal.Util.getLong(com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.TICKET,MemCacheConstants.getLastAccesedTimeSuffix(tktInstance)));
	}

	public static void clearFromMemcache(String tktInstance)
	{
		if(Util.isSmartTicketCachingEnabled())
		{
	        com.adventnet.iam.internal.Util.cacheInternalAPI.deleteCache(MemCacheConstants.TICKET,MemCacheConstants.getLastAccesedTimeSuffix(tktInstance));
		}
	}
}
