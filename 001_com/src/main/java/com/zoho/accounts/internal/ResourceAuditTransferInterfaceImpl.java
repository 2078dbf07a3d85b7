/*
 * Connects the resource layer's audit hook to AuditUtil. Both methods pass their arguments through
 * unchanged, so AuditUtil decides what is recorded and whether a zaid, resource type and method
 * pair is auditable.
 */
package com.zoho.accounts.internal;

import com.zoho.resource.ResourceAuditTransferInterface;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;

import java.util.logging.Logger;

import org.json.JSONException;

public class ResourceAuditTransferInterfaceImpl implements ResourceAuditTransferInterface
{
	private static final Logger LOGGER = Logger.getLogger(ResourceAuditTransferInterfaceImpl.class.getName());

 
	@Override
	public void audit(ResourceAuditTransferInterface.Args args,String zaid,String resourceType,Transferer.Method method,String appName,String restURL,boolean excludeNotification,String oldData,String newData) throws ResourceException,JSONException
	{
		AuditUtil.addAudit(args,zaid, resourceType, method, appName, restURL, excludeNotification, oldData ,newData);
	}

	@Override
	public boolean isAuditable(String zaid,String resourceType,Transferer.Method method)
	{
		return AuditUtil.isAuditable(zaid, resourceType, method);
	}
 
 }
