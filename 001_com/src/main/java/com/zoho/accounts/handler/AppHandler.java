/*
 * Record handlers for app resources. They ensure an app has an Admin role, supply an app code,
 * derive a stored id for allowed-method signatures, and drop the cached state of a changed
 * signature.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.RESOURCE;
import com.zoho.accounts.AppResourceProto.App.Role;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMApp;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.internal.HandlerInfo;

public class AppHandler {
    
    public static void addAdminRole(HandlerInfo handlerInfo) throws Exception{
        
        AccountsDataObject aDO = (AccountsDataObject) handlerInfo.getDataObject();
        
        IAMApp iamApp = aDO.getIAMApp();
        
        // Looks the role up by app name and the fixed name "Admin", and posts it only when
        // missing, so a repeated call adds no second Admin role.
        Role rARole = AppResource.getRoleURI(iamApp.getAppName(), "Admin").GET();
         if(rARole == null){
            
             AppResource.getRoleURI(iamApp.getAppName()).POST(Role.newBuilder()
                     .setRoleName("Admin")
                     .setRoleType(AppServiceMember.UserRole.ADMIN.getRoleInt())
                     .build());
         }

        
    }
    
    public static Object setAppCode(HandlerInfo handlerInfo)throws Exception
    {
        String appCode;
        // A caller-supplied code is kept as is; otherwise a new one is generated.
        if(Util.isValid(handlerInfo.getColumnValue()))
        {
            appCode = (String)handlerInfo.getColumnValue();
        }
        else{
            appCode = MailUtil.Generator.AppCode.generate();
        }
        
        return appCode;
    }

	/**
	 * Hashes the method signature of an allowed method and stores the
	 * derived id in the METHOD_ID column.
	 */
	public static Row hashMethodName(HandlerInfo handlerInfo) throws Exception {

		Row row = handlerInfo.getRow();

		String value = (String) row.get(RESOURCE.APPALLOWEDMETHODS.METHOD_NAME.column());

		// A null METHOD_NAME leaves the row unchanged.
		if (value != null) {
			// The id is the Base64 SHA-512 of the signature, passed through computeAutoPermaLink.
			// Equal signatures therefore produce the same hash before that step.
			String hashValue = CodecUtil.sha512UsingBase64(value);	
			row.set(RESOURCE.APPALLOWEDMETHODS.METHOD_ID.column(),AccountsUtil.computeAutoPermaLink(hashValue));
		}
		return row;
	}

	/**
	 * Clear the MEMCACHE when the AppAlloweds signatures has been update
	 */
	public static void clearAppAllowedMethodsCache(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject aDO = (AccountsDataObject) handlerInfo.getDataObject();
		String serviceName = aDO.getIAMApp().getAppName();
		String methodSignature = (String) handlerInfo.getRow().get(RESOURCE.APPALLOWEDMETHODS.METHOD_NAME.column());

		// Both the app name and the signature are needed to build the cache key; if either is
		// missing, nothing is cleared.
		if (IAMUtil.isValid(methodSignature) && IAMUtil.isValid(serviceName)) {
            MemCacheKey mk = MemCacheConstants.getAppAllowedMethodState(serviceName, methodSignature);
            String data = MemCacheUtil.get(MemCacheConstants.AUDIT, mk);
            // The entry in the AUDIT cache is cleared only when a value is found for the key.
            if (IAMUtil.isValid(data)) {
                MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, mk);
			}
		}
	}
}
