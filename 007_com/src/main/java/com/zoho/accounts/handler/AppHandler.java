/*
 * Handler hooks for app resources. They make sure an Admin role exists, keep or generate an app
 * code, derive a method id and a hashed public key on the incoming row, and clear cached
 * allowed-method state. Each one reads from the HandlerInfo row, column value or data object.
 */
package com.zoho.accounts.handler;

import static com.zoho.accounts.AppResource.RESOURCE;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMApp;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.internal.HandlerInfo;

public class AppHandler {
	
	/**
	 * Creates a role named "Admin" with the ADMIN role type only when the GET returns null, so
	 * repeated calls do not add duplicates.
	 */
	public static void addAdminRole(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject aDO = (AccountsDataObject) handlerInfo.getDataObject();
		IAMApp iamApp = aDO.getIAMApp();
		AppResourceProto.App.Role role = AppResource.getRoleURI(iamApp.getAppName(), "Admin").GET();
		if(role == null) {
			AppResourceProto.App.Role.Builder roleBuilder = AppResourceProto.App.Role.newBuilder().setRoleName("Admin").setRoleType(AppServiceMember.UserRole.ADMIN.getRoleInt());
			AppResource.getRoleURI(iamApp.getAppName()).POST(roleBuilder.build());
		}
	}
	
	/**
	 * Keeps a valid supplied column value; otherwise a new app code is generated.
	 */
	public static Object setAppCode(HandlerInfo handlerInfo) throws Exception {
		Object appCode = null;
		if(Util.isValid(handlerInfo.getColumnValue())) {
			appCode = (String) handlerInfo.getColumnValue();
		}
		else {
			appCode = MailUtil.Generator.AppCode.generate();
		}
		return appCode;
	}

	public static Row hashMethodName(HandlerInfo handlerInfo) throws Exception {

		Row row = handlerInfo.getRow();
		String methodName=(String)row.get(RESOURCE.APPALLOWEDMETHODS.METHOD_NAME.column());
		if(methodName != null) {
			// The method id is the Base64 SHA-512 of the method name, passed through
			// computeAutoPermaLink; a null name leaves the row unchanged.
			String methodId = CodecUtil.sha512UsingBase64(methodName);
			row.set(RESOURCE.APPALLOWEDMETHODS.METHOD_ID.column(), AccountsUtil.computeAutoPermaLink(methodId));
		}
		return row;
	}
	
	public static void clearAppAllowedMethodsCache(HandlerInfo handlerInfo) throws Exception {

		// Unboxing means a null IS_ALLOWED throws NullPointerException; only rows with IS_ALLOWED
		// true go on to clear the cache.
		boolean isAPIAllowed = (Boolean)handlerInfo.getRow().get(RESOURCE.APPALLOWEDMETHODS.IS_ALLOWED.column());

		if(!isAPIAllowed) {
			return;
		}
		AccountsDataObject aDO = (AccountsDataObject) handlerInfo.getDataObject();
		IAMApp iamApp = aDO.getIAMApp();

		String appName = iamApp.getAppName();
		String method_name=(String)handlerInfo.getRow().get(RESOURCE.APPALLOWEDMETHODS.METHOD_NAME.column());
		
		if(IAMUtil.isValid(method_name) && IAMUtil.isValid(appName)) {
	    	MemCacheKey mk = MemCacheConstants.getAppAllowedMethodState(appName,method_name);
	    	// The AUDIT cache entry for this app and method is cleared only when a valid value is
	    	// stored under that key.
	    	String data = MemCacheUtil.get(MemCacheConstants.AUDIT, mk);
	    	if(IAMUtil.isValid(data)) {
	    		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, mk);
	    	}
		}
	}

	public static Row hashPublicKey(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		// The hash is recomputed only when PUBLIC_KEY was modified in this operation, and it is
		// stored as SHA-512 hex in HASHED_PUBLIC_KEY.
		if (handlerInfo.isColumnModifiedInRowObject(RESOURCE.APPKEYSTORE.PUBLIC_KEY.column())) {
			String publicKey = (String) row.get(RESOURCE.APPKEYSTORE.PUBLIC_KEY.column());
			if (IAMUtil.isValid(publicKey)) {
				String publicHashKey = CodecUtil.sha512Hex(publicKey);
				row.set(RESOURCE.APPKEYSTORE.HASHED_PUBLIC_KEY.column(), publicHashKey);
			}
		}
		return row;
	}
	
}
