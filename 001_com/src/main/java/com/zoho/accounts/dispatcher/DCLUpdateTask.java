/*
 * Sends a request to the configured DL server to either clear or populate the entry for one
 * resource type and identifier, as a background task. The constructor stores the mode and target,
 * and also captures the current request id from the logging thread local. runTask hands straight
 * to updateDCL. updateDCL builds the URL and signs it, then calls CSUtil.connectAndDelete for
 * CLEAR or CSUtil.connectAndPost with the persist body for POPULATE. Exceptions are logged and not
 * propagated.
 */
package com.zoho.accounts.dispatcher;

import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.resource.task.TaskRunnable;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCLUpdateTask extends TaskRunnable
{
	private static final Logger LOGGER = Logger.getLogger(HandlerUtil.class.getName());
	public enum Mode {POPULATE,CLEAR};
	Mode myMode = null;
	String resourceType = null;
	String identifier = null;
	String rsreq = null;
	public DCLUpdateTask(Mode mode, String resource,String id) 
	{
		myMode = mode;
		resourceType = resource;
		identifier = id;
		// Captured at construction, so the id sent later belongs to the thread that created the
		// task, not to whichever thread runs it.
		rsreq = LogsRequestThreadlocal.getRequestID(); 
	}
	
	
	@Override
	public void runTask() {
		updateDCL();
	}

	public void updateDCL()
	{
		try
		{
			// The URL ends with "?" so that query parameters can follow, each ending in "&" except
			// rsreq, which both branches append last, e.g. base +
			// "user/123?iscsignature=S&rsreq=R".
			String url = GeoDCHandler.getDLServerURL()+resourceType+"/"+identifier+"?";
			// The same signature goes into the header and, when enabled, into the query string.
			String iscSignature =SecurityUtil.sign(); 
			Map<String,String> headers = new HashMap<>(); 
			headers.put("ZS-SystemAuthorization","SystemAuth "+iscSignature);
			if(Util.isParamIscSignatureEnabled())
		    {
		    	url+= "iscsignature="+iscSignature+"&";
		    }
			// A null mode matches neither branch, so no request is sent.
			if(myMode==DCLUpdateTask.Mode.CLEAR)
			{
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("debug.delete.mobile","false")))
				{
					LOGGER.log(Level.INFO,"inside clear cache task scheduler for "+resourceType+"/"+identifier);
				}
				CSUtil.connectAndDelete(url+"rsreq="+rsreq,GeoDCHandler.getDLServerTimeout(),headers);
			}
			else if(myMode==DCLUpdateTask.Mode.POPULATE)
			{
				CSUtil.connectAndPost(url+"rsreq="+rsreq, GeoDCHandler.getDLServerTimeout(), GeoDCHandler.getPersistPostBody(),null,
						headers,"application/json");
			}
		}
		catch(Exception e)
		{
			// Only logged with the target, so a failed update does not propagate to the task
			// runner.
			LOGGER.log(Level.WARNING,"exception during DCL cache clearance for "+resourceType+","+identifier,e);
		}
	}
	
	@Override
	public String toString()
	{
		return myMode+" : "+resourceType+" : "+identifier;
	}
	
	public String getResourceType()
	{
		return resourceType;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
}
