/*
 * Marks a pending device token as verified for the signed-in user and binds it to a user or an
 * organization. The token and the OAuth client are taken from thread-local storage under the keys
 * "devToken" and "client", so they must be placed there before this handler runs. The request body
 * supplies "app_id" and "zid". The token is first updated with its verified status and owner; an
 * application-based org-info record is then added when app_id is valid. The audit is best-effort,
 * and resource failures are mapped to REST errors by Util.getICRESTException.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall.handlers.verify;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthDeviceTokenOrgInfoURI;
import com.zoho.accounts.OAuthResource.OAuthDeviceTokenURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class VerifyInstallInternalVerifyResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(VerifyInstallInternalVerifyResource.class.getName());

	@SuppressWarnings("boxing")
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		OAuthDeviceToken devTok = (OAuthDeviceToken) ThreadLocalObjects.getThreadLocal("devToken");
		String app_id=(String) resourceObject.get("app_id");
		String zid  =(String) resourceObject.get("zid");
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		// The client's zid holds the numeric org type. It is parsed before the try block, so a
		// non-numeric value is not turned into a REST error.
		int org_type = Integer.parseInt(client.getZid());
		try{
			
			OAuthAppInterface sanityChecker = client.getClassImpl();
    		// The app-specific check runs only when the client provides an implementation;
    		// otherwise the body parameters go unchecked here.
    		if(sanityChecker != null){
    			sanityChecker.validateRequestParamsForTokenAssociation(org_type, zid, user.getZuid(), app_id);
    		}
    		OAuthDeviceToken.Builder licBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.newBuilder()
    		.setVerificationStatus(AccountsInternalConst.DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus());
    		OrgType oType = null;
    		// User-type clients bind the token to the signed-in user's zuid and ignore the zid in
    		// the body. All other clients bind it to the body's zid.
    		if(client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_USER.getType()) {
    			licBuilder.setZidType(ZIDType.USER.getZidTypeAsInt());
    			licBuilder.setUserZid(user.getZuid());
    		}
    		else {
    			oType = OrgType.valueOf(org_type, true, true, true);
    			// The org type decides the zid type: app-account org types give APPACCOUNT, and
    			// all others give SERVICEORG.
    			ZIDType zidType = oType.isAppAccountType() ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
    			licBuilder.setZidType(zidType.getZidTypeAsInt());
    			licBuilder.setUserZid(zid);
    		}
    		OAuthDeviceTokenURI accURI = OAuthResource.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), 
    				devTok.getParent().getClientId(), devTok.getDeviceToken());
    		// The PUT updates the existing token, found by app group, client id and device token,
    		// with the verified status, zid type and owner zid.
    		accURI.PUT(licBuilder.build());
    		if(IAMUtil.isValid(app_id)) {
    			// The org type is reused when the else branch already resolved it; for user-type
    			// clients it is resolved here.
    			oType = oType != null ? oType : OrgType.valueOf(org_type, true, true, true);
    			OAuthDeviceTokenOrgInfo orgInfo = OAuthDeviceTokenOrgInfo.newBuilder()
    																	 .setZid(app_id)
    																	 .setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt())
    																	 .setServiceName(oType.getServiceName())
    																	 .build();
    			OAuthDeviceTokenOrgInfoURI orgInfoURI = OAuthResource.getOAuthDeviceTokenOrgInfoURI(devTok.getParent().getOauthAppGroupId(), 
    					devTok.getParent().getClientId(), devTok.getDeviceToken());
    			orgInfoURI.POST(orgInfo);
    		}
    		try {
				// The audited org is the body's zid unless org_type is -1, in which case the
				// user's zaid is used.
				OAuth2Util.auditOAuth(OAuth2Util.getClientFromClientID(client.getClientId()), IAMUtil.getCurrentUser().getZuid(), org_type != -1 ? zid : IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentRequest().getRemoteAddr(),
						devTok.getDeviceToken(), null, IAMUtil.getCurrentRequest().getHeader("User-Agent"), OAuthAuditOpeation.UPDATE_VERIFY,
						System.currentTimeMillis(), null, false);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while auditing device token verification", e);
			}
		
		}catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while updating device token", e);
			throw Util.getICRESTException(e);
		}
		
		// The reply carries only the status; the caller gets no token data back from this step.
		return  new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("status","verified")));	
		
	}
}
