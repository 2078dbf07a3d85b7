/*
 * Connects the resource layer's audit callbacks to this service's audit code. audit and
 * isAuditable delegate to AuditUtil. The queue hooks reset the thread's RequestAuditInfo before
 * queued audit work and clear it afterwards. The user lookup answers only for unauthenticated
 * request URIs.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.User;
import com.zoho.accounts.internal.audit.RequestAuditInfo;
import com.zoho.resource.ResourceAuditTransferInterface;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;

public class ResourceAuditTransferInterfaceImpl implements ResourceAuditTransferInterface {
	
	private static final Logger LOGGER = Logger.getLogger(ResourceAuditTransferInterfaceImpl.class.getName());

	@Override
	public void audit(ResourceAuditTransferInterface.Args args, String zaid, String resourceType, Transferer.Method method, String appName, String restURL, boolean excludeNotification, String oldData, String newData, String columns, String zaaid, String zsoid, String orgType, JSONArray parent, String rootResourceType) throws ResourceException, JSONException {
		// rootResourceType is accepted but not passed on to AuditUtil.
		AuditUtil.addAudit(args, zaid, resourceType, method, appName, restURL, excludeNotification, oldData, newData, columns, zaaid, zsoid, orgType, parent);
	}
	
    @Override
    public boolean isAuditable(String zaid, String resourceType, Transferer.Method method) {
    	return AuditUtil.isAuditable(zaid, resourceType, method);
    }

	@Override
	public void auditQueuePreHook() {
		// Resets the thread's audit info and only then marks it final.
		RequestAuditInfo rai = RequestAuditInfo.getOrReInitThreadLocal();
		rai.reInitCurrentThreadInfo();
		rai.markFinal();
	}

	@Override
	public void auditQueuePostHook() {
		RequestAuditInfo rai = RequestAuditInfo.getOrReInitThreadLocal();
		rai.clearCurrentThreadInfo();
	}
	
	@Override
	public String[] getCurrentUserZuidAndZaid(HttpServletRequest req) {
		// Answers only for URIs that AuditUtil treats as unauthenticated, reading the user stored
		// on the thread. A null request, any other URI, or a missing user yields null.
		if(req != null && AuditUtil.isUnAuthURI(req.getRequestURI())) {
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			if(user != null) {
				return new String[]{user.getZuid(),user.getZaid()};
			}
		}
		return null;
	}

}
